/*
 * Waits for one layout pass after a configuration change, then either schedules a relayout or
 * reports the content ready. It removes itself first so it fires once; if the root size or
 * orientation changed, an OrientationRefreshTask runs 500 ms later, otherwise the ready callback
 * is sent at once.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;

/**
 * Handles orientation changes before notifying the listener.
 */
final class OrientationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Configuration configuration;

    BDBePubView view;

    OrientationLayoutListener(BDBePubView view, Configuration newConfig) {
        this.view = view;
        this.configuration = newConfig;
    }

    @Override
    public void onGlobalLayout() {
        BDBePubView.removeGlobalLayoutListener( view, this );

        if (BDBePubView.isRootSizeChanged( view ) || BDBePubView.isOrientationChanged( view, this.configuration.orientation )) {
            // Schedule relayout after settling
            view.uiHandler.postDelayed(new OrientationRefreshTask(this, configuration), 500L);
        } else {
            view.sendOnReadyContentCallback();
        }
    }
}
