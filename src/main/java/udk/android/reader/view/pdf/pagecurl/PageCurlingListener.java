/*
 * Callbacks for a page fold starting and ending, and for loading starting and ending.
 */
package udk.android.reader.view.pdf.pagecurl;

public interface PageCurlingListener {

	void onPageFoldingStarted(PageCurlingEvent event);

	void onPageFoldingEnded(PageCurlingEvent event);

	void onNeedLoadingStart();

	void onNeedLoadingEnd();
}
