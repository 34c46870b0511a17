// Stand-in for the Android support library's document file, kept under the shrunk name that
// Storage calls: only the member that it uses.
package android.support.v4.b;

public abstract class a {

	/** Whether the document can be written. */
	public abstract boolean a();
}
