/*
 * Passes search progress to the BDBePubView's listener when run, together with the search parser's
 * current result.
 */
package com.lanbevia.runaengine.epubviewer;

final class SearchStatusRunnable implements Runnable
{
    private BDBePubView view;

    private final int index;
    private final int total;

    // instance constructor
    // ==============================================================================================
    SearchStatusRunnable(BDBePubView view, int index, int total)
    {
        super();
        this.view = view;
        // index is zero-based; run reports index + 1, so index 0 of total 5 is sent as 1 of 5.
        this.index = index;
        this.total = total;
    }

    // java.lang.Runnable method
    // ==============================================================================================
    @Override
    public final void run()
    {
        // mResult is read when run executes, not when the runnable is built.
        if(view.mListener != null)
            view.mListener.OnSearchStatus(index + 1, total, view.searchParser.mResult);
    }
}
