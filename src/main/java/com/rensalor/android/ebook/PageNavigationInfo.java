/*
 * Page state: whether pagination is done, the page count, and the first, last, current and
 * latest-read page numbers.
 */
package com.rensalor.android.ebook;

public interface PageNavigationInfo
{
    boolean isPaginated();
    int getPageCount();
    int getFirstPageNo();
    int getLastPageNo();
    int getCurrentPageNo();
    int getLatestReadPageNo();
}
