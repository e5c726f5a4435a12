/*
 * Reports the end of a search to the BDBePubView's listener when run, and does nothing if no
 * listener is set.
 */
package com.lanbevia.runaengine.epubviewer;

/**
 *
 * This implements java.lang.Runnable.
 *
 */
final class SearchEndRunnable implements Runnable
{
    private BDBePubView view;

    // instance constructor
    // ==============================================================================================
    SearchEndRunnable(BDBePubView view)
    {
        super();
        this.view = view;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // The listener is read when run executes, so a listener set or cleared after posting is
        // the one that counts.
        if(view.mListener != null)
            view.mListener.OnSearchEnd();
    }
}
