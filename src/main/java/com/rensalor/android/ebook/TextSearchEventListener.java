package com.rensalor.android.ebook;

/**
 * Delivers the search hits for a keyword as arrays, then a finish notice with a boolean flag.
 */
public interface TextSearchEventListener
{
    void onTextFound(String keyword, FindTextMatchItem[] foundItems);
    void onFindTextFinished(String keyword, boolean isCancelled);
}
