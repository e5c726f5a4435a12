/*
 * Shows a short Toast with a fixed message in the BDBePubView's activity when run.
 */
package com.lanbevia.runaengine.epubviewer;

import android.widget.Toast;

final class SelectionLimitToastRunnable implements Runnable
{
    private BDBePubView view;

    // instance constructor
    // ==============================================================================================
    SelectionLimitToastRunnable(BDBePubView view)
    {
        super();
        this.view = view;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // Toast.makeText and show need a thread with a Looper, such as the main thread, so this
        // should run there.
        Toast.makeText(view.activity, "1000\uc790\uae4c\uc9c0 \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
    }
}
