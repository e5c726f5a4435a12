/*
 * Moves through the book by page number, fragment identifier, table-of-contents item or history,
 * and each move returns a boolean. Paired can-move checks cover next, previous, backward and
 * forward. It also converts between page numbers and fragment identifiers, and finds the TOC item
 * for either one.
 */
package com.rensalor.android.ebook;

import com.rensalor.ebook.EBookTocItem;

public interface PageNavigator
{
    //
    // page navigation
    //
    boolean moveToPage(int newPageNo);
    boolean moveToPage(EBookFragmentIdentifier page);
    boolean moveToNextPage();
    boolean moveToPrevPage();
    boolean moveToFirstPage();
    boolean moveToLastPage();
    boolean canMoveToNextPage();
    boolean canMoveToPrevPage();
    PageNavigationInfo getPageNavigationInfo();
    int getPageNo(EBookFragmentIdentifier frgId);
    /**
     * The reverse of getPageNo: it goes from a page number back to a fragment identifier.
     */
    EBookFragmentIdentifier getPageFragmentId(int pageNo);

    //
    // toc navigation
    //
    EBookTocItem getTocItem(int pageNo);
    EBookTocItem getTocItem(EBookFragmentIdentifier frgId);
    boolean moveToTocItem(EBookTocItem tocItem);

    //
    // history operations
    //
    boolean moveToHistoryBackward();
    boolean moveToHistoryForward();
    boolean canMoveToHistoryBackward();
    boolean canMoveToHistoryForward();
}
