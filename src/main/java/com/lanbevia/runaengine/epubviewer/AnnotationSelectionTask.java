/*
 * Runnable that adds a bookmark item through the epub view, combining an offset computed when it
 * runs with the action index, text path, text context, x position and CFI captured at
 * construction.
 */
package com.lanbevia.runaengine.epubviewer;

final class AnnotationSelectionTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
    private final int posx;
	private final String pos_cfi;
    private final String text_path;
    private final String text_context;
    private final int actionIndex;


	AnnotationSelectionTask(BDBePubScriptHelper scriptHelper, int actionIndex, String text_path, String text_context, int posx, String pos_cfi) {
        this.scriptHelper = scriptHelper;
        this.actionIndex = actionIndex;
        this.text_path = text_path;
        this.text_context = text_context;
        this.posx = posx;
        this.pos_cfi = pos_cfi;
    }

    @Override
    public final void run() {
		if (scriptHelper.webView != null && scriptHelper.webViewHelper != null) {
			// spineIndex and currentPage are read from the helper when the task runs, not when it
			// was built, so a page change in between is reflected. The value is whatever
			// getOffsetForPage returns for that spine and page.
			int totalPage = scriptHelper.webViewHelper.getOffsetForPage(scriptHelper.spineIndex, scriptHelper.currentPage);
			if (scriptHelper.epubView != null) {
				scriptHelper.epubView.addBookmarkItem(actionIndex, totalPage,
					text_path, text_context, posx, pos_cfi);
			}
        }
    }
}
