package udk.android.reader.pdf;

/**
 * Work on this document's information dictionary.
 */
public class DocInfoService {

	/**
	 * The document this service works on, set once in the constructor.
	 */
	private PDF pdf;

	public DocInfoService(PDF pdf) {
		this.pdf = pdf;
	}

	public PDF getPdf() {
		return pdf;
	}
}
