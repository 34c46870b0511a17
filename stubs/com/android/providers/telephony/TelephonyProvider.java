// Stand-in for the phone's telephony provider (content://telephony/...), which is part of
// Android and which Robolectric does not hold. It keeps the rows inserted into it, by path, and
// answers queries with them.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TelephonyProvider extends ContentProvider {

	private final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> rowsOf(Uri uri) {
		List<ContentValues> list = rows.get(uri.getPath());
		if (list == null) {
			list = new ArrayList<ContentValues>();
			rows.put(uri.getPath(), list);
		}
		return list;
	}

	/**
	 * Selection, its arguments and sort order are ignored in this stub, and every row stored under
	 * the exact path comes back. Android's telephony provider instead applies them to its SQLite
	 * tables.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> list = rowsOf(uri);
		Set<String> columns = new LinkedHashSet<String>();
		if (projection != null) {
			for (String column : projection) {
				columns.add(column);
			}
		} else {
			for (ContentValues row : list) {
				columns.addAll(row.keySet());
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[columns.size()]));
		for (ContentValues row : list) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			for (String column : columns) {
				builder.add(row.get(column));
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> list = rowsOf(uri);
		list.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, list.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("not used by the add-on");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("not used by the add-on");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
