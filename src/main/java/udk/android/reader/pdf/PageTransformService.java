package udk.android.reader.pdf;

/**
 * Work on turning and cutting this document's pages (LibConfiguration.USE_PAGE_TRANSFORM).
 */
public class PageTransformService {

	private PDF pdf;

	public PageTransformService(PDF pdf) {
		this.pdf = pdf;
	}

	public PDF getPdf() {
		return pdf;
	}
}
