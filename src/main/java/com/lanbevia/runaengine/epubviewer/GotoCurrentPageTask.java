/*
 * Runnable that tells the epub view to go to the page captured at construction. It is skipped when
 * there is no epub view or when multimedia is enabled on the script helper.
 */
package com.lanbevia.runaengine.epubviewer;

final class GotoCurrentPageTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final int page;

	GotoCurrentPageTask(BDBePubScriptHelper scriptHelper, int page) {
        this.scriptHelper = scriptHelper;
		this.page = page;
    }

    @Override
    public final void run() {
		if (scriptHelper.epubView != null && !scriptHelper.isMultimediaEnabled) {
			scriptHelper.epubView.GotoCurrentPage(page);
		}
    }
}
