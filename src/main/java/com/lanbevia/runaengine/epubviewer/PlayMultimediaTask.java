/*
 * Runnable that runs RunaEngine.HtmlCtrl.PlayMultimedia in the web view through a javascript: URL,
 * passing the media index captured at construction.
 */
package com.lanbevia.runaengine.epubviewer;

final class PlayMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final int mediaIndex;

	PlayMultimediaTask(BDBePubScriptHelper scriptHelper, int index) {
        this.scriptHelper = scriptHelper;
		mediaIndex = index;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PlayMultimedia("+mediaIndex+");");
    }
}
