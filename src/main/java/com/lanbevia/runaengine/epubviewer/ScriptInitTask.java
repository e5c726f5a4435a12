package com.lanbevia.runaengine.epubviewer;

/**
 * Initializes the web view's script helper with its layout parameters.
 */
final class ScriptInitTask implements Runnable {
    
    private BDBWebView webView;
    
    ScriptInitTask(BDBWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public void run() {
        // The helper may be null. In that case initialisation is skipped instead of failing.
        if (webView.mScriptHelper != null) {
            // Apply layout parameters
            webView.mScriptHelper.Init(webView.mContentWidth,
                                       webView.mContentHeight,
                                       webView.mParentView.mUseDoublePage,
                                       webView.dm.scaledDensity );
        }
    }
}
