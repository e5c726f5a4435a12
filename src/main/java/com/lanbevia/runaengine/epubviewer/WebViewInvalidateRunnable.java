/*
 * Asks one BDBWebView to redraw when run; the BDBePubView passed to the constructor is not kept.
 */
package com.lanbevia.runaengine.epubviewer;

final class WebViewInvalidateRunnable implements Runnable
{
    private final BDBWebView webView;

    // instance constructor
    // ==============================================================================================
    WebViewInvalidateRunnable(BDBePubView view, BDBWebView webView)
    {
        super();
        this.webView = webView;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // postInvalidate queues the redraw for the view's UI thread, so this works from any
        // thread.
        webView.postInvalidate();
    }
}
