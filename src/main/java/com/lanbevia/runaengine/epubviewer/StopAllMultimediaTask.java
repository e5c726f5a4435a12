/*
 * Runnable that runs RunaEngine.HtmlCtrl.StopAllMultimedia in the web view through a javascript:
 * URL, with the fixed argument 2.
 */
package com.lanbevia.runaengine.epubviewer;

final class StopAllMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
    StopAllMultimediaTask(BDBePubScriptHelper scriptHelper) {
        this.scriptHelper = scriptHelper;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.StopAllMultimedia("+2+");");
    }
}
