// Stand-in for the Android support library's tree document file, kept under the shrunk name
// that Storage calls. It asks the document provider through the ContentResolver.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract.Document;

public class c extends a {

	private final Context context;
	private final Uri uri;

	public c(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * Writable when the app holds write permission on the URI and the provider's flags allow a
	 * change: a folder that takes new documents, or a document that can be written or deleted.
	 */
	@Override
	public boolean a() {
		if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		String mimeType = null;
		int flags = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				mimeType = cursor.getString(0);
				flags = cursor.getInt(1);
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (mimeType == null || mimeType.isEmpty()) {
			return false;
		}
		if ((flags & Document.FLAG_SUPPORTS_DELETE) != 0) {
			return true;
		}
		if (Document.MIME_TYPE_DIR.equals(mimeType)) {
			return (flags & Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
		}
		return (flags & Document.FLAG_SUPPORTS_WRITE) != 0;
	}
}
