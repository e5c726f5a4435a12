/*
 * Runnable that, with both views present and multimedia off, first sends the ready-content
 * callback through the epub view and then calls bdbWebViewMoveDidFinishLoad for the helper's web
 * view.
 */
package com.lanbevia.runaengine.epubviewer;

final class ReadyContentTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
    ReadyContentTask(BDBePubScriptHelper scriptHelper) {
        this.scriptHelper = scriptHelper;
    }

    @Override
    public final void run() {
		if (scriptHelper.webView != null && scriptHelper.epubView != null && !scriptHelper.isMultimediaEnabled) {
			scriptHelper.epubView.sendOnReadyContentCallback();
			scriptHelper.epubView.bdbWebViewMoveDidFinishLoad(scriptHelper.webView);
		}
    }
}
