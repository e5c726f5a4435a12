/*
 * EPUB identifier that adds a page rate to the spine position.
 */
package com.rensalor.android.ebook.epub;

public interface EpubPageFrgId extends EpubFrgId {
    float getPageRate();
}
