/*
 * Runnable that runs the page script's RunaEngine.HtmlCtrl.PauseAllMultimedia in the web view
 * through a javascript: URL, with the fixed argument 2.
 */
package com.lanbevia.runaengine.epubviewer;

final class PauseAllMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
    PauseAllMultimediaTask(BDBePubScriptHelper scriptHelper) {
        this.scriptHelper = scriptHelper;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PauseAllMultimedia("+2+");");
    }
}
