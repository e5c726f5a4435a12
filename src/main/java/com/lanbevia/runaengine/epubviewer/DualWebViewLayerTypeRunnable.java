/*
 * Brings the main and sub web views of a BDBePubView to one layer type when run, skipping a view
 * that is null or already at that type.
 */
package com.lanbevia.runaengine.epubviewer;

final class DualWebViewLayerTypeRunnable implements Runnable
{
    private BDBePubView view;
    private final int layerType;

    // instance constructor
    // ==============================================================================================
    DualWebViewLayerTypeRunnable(BDBePubView view, int layerType)
    {
        super();
        this.view = view;
        this.layerType = layerType;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // setLayerType is called only when the type differs, so running this again for a view
        // already at the target type does nothing, and each call passes a null paint.
        if ((view.mainWebView != null) && (view.mainWebView.getLayerType() != layerType))
            view.mainWebView.setLayerType(layerType, null);

        if ((view.subWebView != null) && (view.subWebView.getLayerType() != layerType))
            view.subWebView.setLayerType(layerType, null);
    }
}
