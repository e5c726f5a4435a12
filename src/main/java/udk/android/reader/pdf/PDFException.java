package udk.android.reader.pdf;

/**
 * A document operation that failed.
 */
public class PDFException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike PDFError, so callers must catch or declare it.
	 */
	public PDFException(String message) {
		super(message);
	}
}
