package udk.android.reader.pdf;

/**
 * A document operation that cannot go on (no document open, an engine failure).
 */
public class PDFError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PDFError(String message) {
		super(message);
	}

	/**
	 * A new instance on each call, so each carries its own stack trace.
	 */
	public static PDFError NOT_OPENED() {
		return new PDFError("pdf not opened");
	}
}
