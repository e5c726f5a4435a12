/*
 * Runs the delayed relayout that OrientationLayoutListener schedules, reaching the view through
 * that listener. The size is updated first, then the position is saved, and only then does
 * relayoutForOrientation use the new orientation.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.res.Configuration;

/**
 * Refreshes the view layout after an orientation change.
 */
final class OrientationRefreshTask implements Runnable {

    private OrientationLayoutListener layoutListener;

    private final Configuration configuration;

    OrientationRefreshTask( OrientationLayoutListener listener, Configuration newConfig ) {
        layoutListener = listener;
        this.configuration = newConfig;
    }

    @Override
    public void run() {
        layoutListener.view.updateViewSize();

        layoutListener.view.saveCurrentPosition();

        layoutListener.view.relayoutForOrientation( this.configuration.orientation );
    }
}
