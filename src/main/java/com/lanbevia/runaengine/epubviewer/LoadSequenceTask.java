/*
 * Runnable that moves to the position held in the script helper's loadSequence, or else starts at
 * page 1. Outside multimedia mode it then marks loading done, resets TTS state, clears the stored
 * targets and notifies the epub view.
 */
package com.lanbevia.runaengine.epubviewer;

final class LoadSequenceTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;

    LoadSequenceTask(BDBePubScriptHelper scriptHelper) {
        this.scriptHelper = scriptHelper;
    }

    @Override
    public final void run() {
		// Returns before any navigation when the page count is zero or negative.
		if (scriptHelper.totalPages <= 0) {
			return;
		}
		if (scriptHelper.totalPages <= 0) {
			return;
		}
		
		
		// In page-index mode the target page is held in selectionCount.
		if (scriptHelper.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX) {
			scriptHelper.webView.setNeedToMove(false);
			scriptHelper.GotoPage(scriptHelper.selectionCount);
		} else if (scriptHelper.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT) {
            // currentPage is refreshed by updateCurrentPageFromPercent before GotoPage reads it,
            // so this order matters.
            BDBePubScriptHelper.updateCurrentPageFromPercent(scriptHelper);
			scriptHelper.webView.setNeedToMove(false);
			scriptHelper.GotoPage(scriptHelper.currentPage);
		} else if (scriptHelper.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR) {
			scriptHelper.webView.setNeedToMove(false);
			scriptHelper.GotoPageByAnchor(scriptHelper.spineHref);
		} else if (scriptHelper.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI) {
			scriptHelper.webView.setNeedToMove(false);
			scriptHelper.epubView.GotoPageByCfi(scriptHelper.spineIndex +"",
					scriptHelper.currentCfi);
		} else {
			// With no stored target, reading starts at page 1 and setNeedToMove receives true,
			// unlike the targeted branches.
			scriptHelper.currentPage = 1;
			scriptHelper.webView.setNeedToMove(true);
		}

		if (scriptHelper.isMultimediaEnabled) {
			scriptHelper.KeywordSearch();
		} else {
			// Resetting the stored targets to empty and NONE keeps a later load from reusing them.
			scriptHelper.isInitialized = true;
			scriptHelper.webView.bLoaded = true;
			BDBePubScriptHelper.clearTtsInitialized(scriptHelper, false);

			// 전에 만들어놓았던 페이지 index, anchor, cfi 값 모두 초기화 해줌.
			scriptHelper.spineHref = "";
			scriptHelper.currentCfi = "";
			scriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
			scriptHelper.selectionCount = 0;
			if (scriptHelper.epubView != null)
				scriptHelper.epubView.onWebViewLoaded(scriptHelper.webView);
		}
	}
}
