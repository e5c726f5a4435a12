package udk.android.reader.pdf;

/**
 * Text work on this document's pages (kept for the PDF's own text calls).
 */
public class TextService {

	private PDF pdf;

	public TextService(PDF pdf) {
		this.pdf = pdf;
	}

	public PDF getPdf() {
		return pdf;
	}
}
