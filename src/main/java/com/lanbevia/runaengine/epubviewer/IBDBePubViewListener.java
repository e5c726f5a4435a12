package com.lanbevia.runaengine.epubviewer;

import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

import java.util.List;

/**
 * Internal listener for ePub view events
 * 
 *
 */
public interface IBDBePubViewListener {
	/**
	 * Callback function for ePub data is ready
	 * 
	 * @param bLoad - true/false
	 */
	public void OnReadyContent(boolean bLoad, String filePath);

	/**
	 * Callback function for changed page
	 * 
	 * @param page	current page #
	 * @param totalPage	total pages
	 */
	public void OnPageChanged(int page, int totalPage);

	/**
	 * Callback function for get the information of current page - CFI
	 * 
	 * @param pos	The information about CFI
	 */
	public void OnCurrentEpubPosition(BDBePubPosition pos);

	/**
	 * Callback function for going to page by link
	 * 
	 * @param cfi	CFI
	 * @param anchor	searching anchor - segment
	 */
	public void OnGotoPage(String cfi, String anchor);

	/**
	 * Callback function for ePub file can be started - totally 3 status in a sequence (start, status, end)
	 */
	public void OnPageCalcStart();

	/**
	 * Callback function for ePub file can be started - totally 3 status in a sequence (start, status, end)
	 * 
	 * @param current	current value
	 * @param total	total value
	 */
	public void OnPageCalcStatus(int current, int total);
	
	/**
	 * Callback function for ePub file can be end - totally 3 status in a sequence (start, status, end)
	 * 
	 * @param totalPages	total pages
	 * @param paragraphTotal	total paragraphs
	 */
	public void OnPageCalcEnd(int totalPages, int paragraphTotal);
	
	/**
	 * Reports a page change in dual page layout with the page index, the spine index and the page
	 * sequence inside that spine.
	 */
	public void OnDualPageChanged(int pageIndex, int spineIndex, int pageSequence);

	/**
	 * Callback function for show menus
	 */
	public void OnShowMenu();

	/**
	 * Callback function for selection options
	 * 
	 * @param selectable 	Find the word then no need to search dictionary / wiki
	 */
	public void onSelection(boolean selectable);

	/**
	 * Callback function for selection data occurred
	 * 
	 * @param selMenuType	menu type were selected
	 * @param pageIndex	spine index
	 * @param startNo	start cfi
	 * @param endNo	end cfi
	 * @param spineId	spine id
	 * @param startPage	page sequence number of start cursor
	 * @param startText	text of start
	 * @param endPage	page sequence number of end cursor
	 * @param endText	text of end
	 * @param posx	selection poisition x
	 * @param posy	selection position y
	 * @param startLine	start line number
	 * @param endLine	end line number
	 */
	public void OnSelectionData(BDBePubMenuType selMenuType, int pageIndex, String startNo, String endNo, String spineId, int startPage, String startText, int endPage, String endText, int posx, int posy, int startLine, int endLine);

	/**
	 * Callback function when selected image
	 * 
	 * @param imgSrcUrl
	 */
	public void OnSelectImage(String imgSrcUrl);

	/**
	 * Callback function when BDBePubAnchor was fired
	 * 
	 * @param targetAnchor	anchor data
	 * @param bMappedTarget	Determine whether it is mapped on an actual segment
	 */
	public void OnAnchorFired(BDBePubAnchor targetAnchor, boolean bMappedTarget);

	/**
	 * Callback function for creating annotation item
	 * 
	 * @param status	1 - success, 0 - fail
	 * @param anno	annotation item
	 */
	public void OnAnnotationCreated(int status, BDBePubAnnotationItem anno);

	/**
	 * Callback function for getting annotation data
	 * 
	 * @param anno	annotation data
	 */
	public void OnAnnotationData(BDBePubAnnotationItem anno);

	/**
	 * Callback function for deleting annotation data
	 * 
	 * @param status	1 - success, 0 - fail
	 * @param cfi	annotation CFI
	 */
	public void OnAnnotationDeleted(int status, String cfi);

	/**
	 * Callback function for selected item which already annotated
	 * 
	 * @param selMenuType	menu type
	 * @param cfi	annotation cfi
	 * @param posx	selection position x
	 * @param posy	selection position y
	 * @param selectedText	selected text
	 */
	public void OnAnnotationSelected(BDBePubMenuType selMenuType, String cfi, int posx, int posy, String selectedText);
	
	/**
	 * Call back for reporting type
	 * @param spineId	link of spineitem
	 * @param sourceText	The text that user typed
	 * @param correctedText	The corrected text by user
	 */
	public void OnTypingErrorReportMenuSelected(String spineId, String sourceText, String correctedText);
	
	
	/**
	 * Callback function for started multimedia
	 * 
	 * @param item	multimedia item
	 */
	public void OnStartMultiMedia(BDBePubMultimediaItem item);

	/**
	 * Callback function for ended multimedia
	 * 
	 * @param item	multimedia item
	 */
	public void OnEndedMultiMedia(BDBePubMultimediaItem item);
	
	/**
	 * Callback function for paused multimedia
	 * 
	 * @param item	multimedia item
	 */
	public void OnPausedMultiMedia(BDBePubMultimediaItem item);
	
	/**
	 * Get file function when there is no file in directory of books.
	 */
	public void OnFileError();
	
	/**
	 * Get the sentence for TTS
	 * @param text	sentence for TTS
	 */
	public void OnGetSentenceForTTS(String text);
	
	/**
	 * Get end page sign
	 * @param prev	whether just before page is end
	 * @param next	whether just after page is end
	 */
	public void OnEndPageForTTS(boolean prev, boolean next);

	/**
	 * Prepare content for viewer
	 * 
	 */
	public void OnPrepareContent();
	
	/**
	 * Reports an XPath that could not be converted to a CFI.
	 */
	public void OnXPathToCfiError(String xPath);
	
	/**
	 * Search callbacks arrive as start, then any number of status updates, then end.
	 */
	public void OnSearchStart();
	
	public void OnSearchStatus(int status, int total, Object object);
	
	public void OnSearchEnd();
	
	/**
	 * Reports a link the user followed that should be opened outside the book.
	 */
	public void OnStartBrowseWithLink(String link);
	
	/**
	 * Scroll mode callbacks for reaching the top or bottom of the current spine item.
	 */
	public void onPreviousPageOnScroll();

	public void onNextPageOnScroll();
	
	/**
	 * Reports the multimedia items whose play state should be checked; the list element type is
	 * not fixed here.
	 */
	public void onCheckPlayStateMedia(List mlist);
	public void onChangedBrightness(float brightness);

	/**
	 * bCycle tells whether the move wrapped past the start or end of the book.
	 */
	public void OnNextPage(boolean bCycle);
	public void OnPreviousPage(boolean bCycle);

	/**
	 * Bookmark callbacks report whether the current page has a bookmark and, if so, its item.
	 */
	public void OnBookmarkExist(boolean bExist);
	public void OnGetBookmarkInfo(BDBePubAnnotationItem info);

	/**
	 * Called as the playback position of a multimedia item advances.
	 */
	public void OnMultimediaTimeUpdate(BDBePubMultimediaItem item);

	/**
	 * Delivers the CFI of the last reading position.
	 */
	public void OnGetLastCfi(String cfi);
}
