// Stand-in for the Android support library's storage state helper, kept under the shrunk name
// that Storage calls. It does the work through the Android API that it wraps.
package android.support.v4.os;

import android.os.Environment;

import java.io.File;

public class b {

	/** The state (Environment.MEDIA_*) of the storage volume that holds the file. */
	public static String a(File file) {
		return Environment.getExternalStorageState(file);
	}
}
