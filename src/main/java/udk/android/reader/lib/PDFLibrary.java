package udk.android.reader.lib;

/**
 * The PDF library as a whole: its name and version. Its resources (the empty document template
 * udk/android/reader/pdf/empty.pdf) are read through this class.
 */
public class PDFLibrary {

	/**
	 * NAME identifies the library and VERSION is its version string.
	 */
	public static final String NAME = "udk.android.reader";
	public static final String VERSION = "1.0";
}
