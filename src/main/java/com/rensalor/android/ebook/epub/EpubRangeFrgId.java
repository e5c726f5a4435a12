/*
 * EPUB identifier that adds start and end indices to the spine position.
 */
package com.rensalor.android.ebook.epub;

public interface EpubRangeFrgId extends EpubFrgId {
    int getStartIndex();

    int getEndIndex();
}
