package com.rensalor.android.ebook;

/**
 * Searches for a keyword with a case-sensitivity flag and a scope string, jumps to one match item,
 * or stops the search.
 */
public interface TextSearcher
{
    void findTextAll(String keyword, boolean isCaseSensitive, String scope);
    void moveToFindTextMatchItem(FindTextMatchItem item);
    void stopFindText();
}
