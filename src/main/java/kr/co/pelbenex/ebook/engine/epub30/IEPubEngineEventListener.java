/*
 * Callbacks through which the engine tells its host about page calculation, text search,
 * selection, page updates, annotation and bookmark changes, page loading and hitting the first or
 * last page of a section. The interface is declared without public, so only types in this package
 * can implement or refer to it. Apart from the marker lists, every argument is a primitive, a
 * String or a String array.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import java.util.List;

interface IEPubEngineEventListener {
	/**
	 * Sentinel for a page total that is not known; as the largest int it cannot equal a real page
	 * count and compares above every page number.
	 */
	public static final int TOTAL_PAGE_UNKNOWN = Integer.MAX_VALUE;

	public void onPrePageCalculation();
	public void onPostPageCalculation(int currentPage, int contentWidth, int viewWidth, float zoom);
	public void onTextSearchStart(String search);
	public void onTextSearchResultUpdate(String jsonResultString);
	public void onTextSearchDone(String jsonResultString);
	public void onUpdateSelection(int x, int y, int num, int numList, int status);
	public void onUpdatePage(int curPage, int horzScroll, int vertScroll, float zoom, String pagerCfi);
	public void onAnnotationUpdated(String sectionId, List<IAnnotationMarker> annoList);
	public void onBookmarkUpdated(String sectionId, List<IBookmarkMarker> bookmarkList);
	public void onAnnotationSelected(String annotationId, String sectionId, String annotationText, String memoText,
			boolean isHighlightOnly, int x, int y, int width, int height);
	public void onMemoIconSelected(String annotationId, String sectionId,
			int x, int y, int width, int height);
	public void onAnnotationDeleted(String ltId, String sId);
	/**
	 * A final modifier on an interface parameter binds nothing; implementations may declare the
	 * parameter with or without it.
	 */
	public void onAnnotationModified(
			String annoId, final String cfi, String memo_data, boolean bHighlightOnly);
	public void onBookmarkAdded(String bookmarkID, String sectionId, int pageNum, int elementPosition);
	public void onAnnotationAdded(String annoID, String sectionId, int pageNum, int elementPosition, final String selectedText, String memo_data
			, boolean bhighlightOnly, int color);
	public void onBookmarksRemoved(String sectionId, String[] elementPosition);
	public void unsupportingBookType(int typeCode);
	public void showBookmark(boolean bShowBookmark);
	public void onCancelSelection();
	public void notifyAnnotationToolbarPosition(boolean existingHighlight,  
			int posLeft, int posTop, int posRight, int posBottom, String hrefPageItem,
			int currentPageIndex);
	public void onPageLoadingStarted(String href);
	public void onPageLoadingFinished(String href, boolean result);
	public void onEtextClicked(String sectionId, int pageNum);
	public void onFirstPageHit(String sectionId);
	public void onLastPageHit(String sectionId);
}
