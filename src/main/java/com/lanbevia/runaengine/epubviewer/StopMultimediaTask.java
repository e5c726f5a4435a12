/*
 * Runnable that runs RunaEngine.HtmlCtrl.StopMultimedia in the web view through a javascript: URL,
 * passing the media index captured at construction.
 */
package com.lanbevia.runaengine.epubviewer;

final class StopMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final int mediaIndex;

	StopMultimediaTask(BDBePubScriptHelper scriptHelper, int index) {
        this.scriptHelper = scriptHelper;
		mediaIndex = index;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.StopMultimedia("+mediaIndex+");");
    }
}
