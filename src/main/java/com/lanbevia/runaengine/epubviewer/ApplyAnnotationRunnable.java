/*
 * Opens the selection dialog for a text range in one web view. It converts the given rectangle
 * into dialog coordinates and decides whether the selection may continue onto the next page.
 * Before the dialog is shown, that web view is marked as the selection view and the page id is
 * stored as the helper's pending URL.
 */
package com.lanbevia.runaengine.epubviewer;

final class ApplyAnnotationRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;
	private final String pageId;
	private final boolean checkPage;
	private final String startXPath;
	private final String endXPath;
	private final String selectedText;
	private final int spineIndex;
	private final String annotationId;
	private final int xOffset;
	private final int left;
	private final int top;
	private final int width;
	private final int height;

	ApplyAnnotationRunnable(final BDBePubScriptHelper helper, final String pageId, final boolean checkPage,
			final String startXPath, final String endXPath, final String selectedText, final int spineIndex,
			final String annotationId, final int xOffset, final int left, final int top, final int width,
			final int height) {
		super();

		this.scriptHelper = helper;
		this.pageId = pageId;
		this.checkPage = checkPage;
		this.startXPath = startXPath;
		this.endXPath = endXPath;
		this.selectedText = selectedText;
		this.spineIndex = spineIndex;
		this.annotationId = annotationId;
		this.xOffset = xOffset;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.webView != null && this.scriptHelper.epubView != null) {
			this.scriptHelper.epubView.selectionWebView = this.scriptHelper.webView;
			this.scriptHelper.pendingUrl = this.pageId;
			// Subtracted from top below, so the dialog is placed relative to the visible area
			// rather than the whole scrolled document.
			final int scrollY = this.scriptHelper.webView.getScrollY();
			int xPos = 0;
			if (this.scriptHelper.epubView.webViewHelper != null
					&& this.scriptHelper.epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE
					&& this.scriptHelper.epubView.isSubWebViewExist() == true) {
				// 이중 페이지 보기인 경우에는 페이지 노드에 따라서 x 좌표를 조정해주어야 함
				if (this.scriptHelper.epubView.isSubWebView(this.scriptHelper.webView) == true) {
					// In double-page mode the shift is half the content width: the sub view adds
					// it back and the other view subtracts it. Example: with contentWidth 1000 and
					// left 700, the main view gets 200 and the sub view gets 1200.
					xPos = -(this.scriptHelper.epubView.contentWidth / 2);
				} else {
					xPos = this.scriptHelper.epubView.contentWidth / 2;
				}
			}

			boolean checkPg = this.checkPage;
			if (this.checkPage) {
				int nextPage = this.scriptHelper.currentPage;
				// Without a webViewHelper the page mode is treated as single page.
				if (this.scriptHelper.epubView.webViewHelper != null
						&& this.scriptHelper.epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
					// 2쪽 보기인 경우에는 2페이지를 시도함
					nextPage += 2;
				} else {
					nextPage += 1;
				}
				// Continuing is allowed only if the next step fits: with currentPage 9, totalPages
				// 10 and double-page mode, 11 exceeds 10, so checkPg becomes false.
				if (nextPage > this.scriptHelper.totalPages) {
					checkPg = false;
				}
			}

			boolean selCheckPg = checkPg;
			// The dialog's continue flag also requires selectionContinuously to be set on the
			// viewer.
			if (this.scriptHelper.epubView.selectionContinuously != true) {
				selCheckPg = false;
			}
			this.scriptHelper.epubView.showSelectionDialog(this.scriptHelper.webView, this.scriptHelper.listener,
					this.startXPath, this.endXPath, this.selectedText, this.spineIndex, this.annotationId,
					this.xOffset, this.pageId, this.left - xPos, this.top - scrollY, this.width, this.height, false,
					selCheckPg);
		}
	}
}
