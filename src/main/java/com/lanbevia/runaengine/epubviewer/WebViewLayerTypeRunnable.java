/*
 * Sets one BDBWebView to a given layer type when run; the BDBePubView passed to the constructor is
 * not stored.
 */
package com.lanbevia.runaengine.epubviewer;

/**
 * This implements java.lang.Runnable.
 */
final class WebViewLayerTypeRunnable implements Runnable
{
    private final BDBWebView webView;
    private final int layerType;

    // instance constructor
    // ==============================================================================================
    WebViewLayerTypeRunnable(BDBePubView view, BDBWebView webView, int layerType)
    {
        super();
        this.webView = webView;
        this.layerType = layerType;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // The web view is dereferenced without a null check, so it must be non-null when run
        // executes; an unchanged type skips setLayerType.
        if (webView.getLayerType() != layerType)
            webView.setLayerType(layerType, null);
    }
}
