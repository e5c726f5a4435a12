/*
 * Page-change callbacks that report which fragments became ready or were left, as arrays so
 * several can arrive at once, and when either end of the book is reached.
 */
package com.rensalor.android.ebook;

public interface PageNavigationEventListener
{
    void onPageReady(EBookFragmentIdentifier[] frgIds);
    void onLeavePage(EBookFragmentIdentifier[] frgIds);
    void onFirstPageHit();
    void onLastPageHit();
}
