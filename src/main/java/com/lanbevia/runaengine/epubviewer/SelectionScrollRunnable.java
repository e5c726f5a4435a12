/*
 * In scroll mode, scrolls the main web view down just enough for the end selection handle's bottom
 * to fit within the root height.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * This implements java.lang.Runnable.
 *
 */
final class SelectionScrollRunnable implements Runnable
{
    private BDBePubView view;

    // instance constructor
    // ==============================================================================================
    SelectionScrollRunnable(BDBePubView view)
    {
        super();
        this.view = view;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void run()
    {
        // Example: handle y 1900, height 60 and rootHeight 1920 put the bottom at 1960, so the
        // view scrolls by 40; a bottom at exactly 1920 or above scrolls nothing.
        int y = (int) view.mEndHandle.getY();
        if ((view.mUseScrollMode) && (y + view.mEndHandle.getHeight() > view.rootHeight))
            view.mainWebView.scrollBy(0, y + view.mEndHandle.getHeight() - view.rootHeight);
    }
}
