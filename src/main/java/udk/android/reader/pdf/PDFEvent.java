package udk.android.reader.pdf;

/**
 * A document event: the page count, the page before and now, and whether the page or the zoom
 * changed.
 */
public class PDFEvent {

	public int numPages;
	public int prevPage;
	public int page;
	public boolean pageEvented;
	public boolean zoomEvented;
}
