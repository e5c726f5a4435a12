/*
 * Runnable that runs RunaEngine.HtmlCtrl.PlayTimeMultimedia(index, time) in the web view. The
 * double is concatenated with Java's default formatting, so 3 becomes 3.0 and 12.5 stays 12.5.
 */
package com.lanbevia.runaengine.epubviewer;

final class PlayTimeMultimediaTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
    private final int mediaIndex ;
    private final double time ;

    PlayTimeMultimediaTask(BDBePubScriptHelper scriptHelper, int index, double time) {
        this.scriptHelper = scriptHelper;
        mediaIndex = index;
        this.time = time;
    }

    @Override
    public final void run() {
    	scriptHelper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PlayTimeMultimedia("+mediaIndex+","+time+");");
    }
}
