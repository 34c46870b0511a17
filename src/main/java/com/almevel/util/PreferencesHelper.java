package com.almevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The add-on's shared preferences, with the editor that callers write through.
 */
public final class PreferencesHelper {

	private final SharedPreferences preferences;
	/**
	 * All callers share this one editor; writes reach storage only after a commit or apply on it.
	 */
	public final SharedPreferences.Editor editor;

	@SuppressWarnings("deprecation")
	public PreferencesHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	/**
	 * Reads back a list stored as a JSON array string; an empty list when there is none.
	 */
	public List<String> getStringList(String key) throws JSONException {
		List<String> list = new ArrayList<String>();
		// A missing key reads as "[]", giving an empty list; a stored string that is not a JSON
		// array throws JSONException.
		JSONArray array = new JSONArray(preferences.getString(key, "[]"));
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
