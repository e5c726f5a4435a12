/*
 * Receives sentences with their page numbers, then a finish notice.
 */
package com.rensalor.android.ebook;

public interface SentenceIterateListener
{
    void onSentenceReady(String sentence, int pageNo);
    void onSentenceIterateFinished();
}
