package com.lanbevia.runaengine.epubviewer;

/**
 * Checks if scroll position reached top or bottom and triggers page navigation callback
 */
final class ScrollEdgeCheckTask implements Runnable {

    private BDBWebView webView;

    ScrollEdgeCheckTask(BDBWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // A scroll of 0 is the top. The bottom is reached when scrollY is within 5 px of the
        // scaled content height minus the view height.
        if (webView.getScrollY() == 0) {
            webView.mListener.onPreviousPageOnScroll();
        } else if (webView.getScrollY() >= webView.getContentHeight() * webView.mScriptHelper.scale - webView.mContentHeight - 5) {
            webView.mListener.onNextPageOnScroll();
        }
    }
}
