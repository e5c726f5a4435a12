package udk.android.reader.pdf;

/**
 * Hears a document search; the events come on the search thread.
 */
public interface TextSearchListener {

	void onTextSearchStarted(TextSearchEvent event);

	void onTextSearchedInPage(TextSearchEvent event);

	void onTextSearchFinished(TextSearchEvent event);

	/**
	 * Fired on the thread that calls disposeSearch.
	 */
	void onTextSearchDisposed(TextSearchEvent event);
}
