/*
 * Runnable that runs RunaEngine.HtmlCtrl.PauseMultimedia in the web view through a javascript:
 * URL, passing the media index captured at construction.
 */
package com.lanbevia.runaengine.epubviewer;

final class PauseMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final int mediaIndex;

	PauseMultimediaTask(BDBePubScriptHelper scriptHelper, int index) {
        this.scriptHelper = scriptHelper;
		mediaIndex = index;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PauseMultimedia("+mediaIndex+");");
    }
}
