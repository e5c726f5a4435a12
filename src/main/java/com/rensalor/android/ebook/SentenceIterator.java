package com.rensalor.android.ebook;

/**
 * Sentence-by-sentence reading: set a limit, start, request each next sentence, and stop.
 */
public interface SentenceIterator
{
    void setSentenceIterateLimit(int limit);
    void startSentenceIteration();
    void requestNextSentence();
    void stopSentenceIteration();
}
