package com.lanbevia.runaengine.epubviewer;

/**
 * Resets the selection mode and updates continuous selection
 * on the given web view.
 */
final class SelectionResetTask implements Runnable {
    
    private BDBePubView view;
    private final BDBWebView webView;
    
    SelectionResetTask(BDBePubView view, BDBWebView webView) {
        this.view = view;
        this.webView = webView;
    }
    
    @Override
    public final void run() {
        // Reset global selection state
        view.selectionMode = 0;
        
        boolean isDualMainPage = view.isSubWebViewExist()
                && webView == view.mainWebView;
        webView.mScriptHelper.SetSelectionContinuously(isDualMainPage);
    }
}
