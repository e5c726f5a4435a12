package udk.android.reader.pdf;

/**
 * A step of a document search: the keyword, the page just searched and how many pages have
 * matched so far.
 */
public class TextSearchEvent {

	public String keyword;
	public int page;
	/**
	 * Pages matched so far, not pages searched.
	 */
	public int searchedCountTotal;
}
