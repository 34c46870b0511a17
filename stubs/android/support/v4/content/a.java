// Stand-in for the Android support library's context helper, kept under the shrunk name that
// Storage calls. It does the work through the Android API that it wraps.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class a {

	/** The app's OBB folders, one on each shared storage (Android/obb/<package>). */
	public static File[] b(Context context) {
		return context.getObbDirs();
	}
}
