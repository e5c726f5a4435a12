/*
 * Progress callbacks for page loading and for pagination, each with a start call and a finish call
 * carrying a boolean. Pagination also reports its progress as a current value out of a maximum.
 */
package com.rensalor.android.ebook;

public interface EBookLoadingEventListener
{
    void onPageLoadingStarted();
    void onPageLoadingFinished(boolean isCancelled);
    void onPaginationStarted();
    void onPaginationProgressUpdated(int maxProgress, int currentProgress);
    void onPaginationFinished(boolean isCancelled);
}
