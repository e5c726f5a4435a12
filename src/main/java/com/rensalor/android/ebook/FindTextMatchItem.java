/*
 * One search hit: the keyword, the sentence containing it, its page and fragment, and a sequence
 * number.
 */
package com.rensalor.android.ebook;

public interface FindTextMatchItem
{
    String getKeyword();
    String getIncludingSentence();
    int getPageNo();
    EBookFragmentIdentifier getFrgId();
    int getSequence();
}
