package com.lanbevia.runaengine.epubviewer;

/**
 * Forces a redraw of the active WebView on the next frame.
 */
final class InvalidateWebViewTask implements Runnable {
    
    private BDBePubView view;
    
    InvalidateWebViewTask(BDBePubView view) {
        this.view = view;
    }
    
    @Override
    public void run() {
        // This only delegates, so it can be posted to a handler.
        view.invalidateWebView();
    }
}
