/*
 * Common shape of EPUB fragment identifiers: a PAGE, RANGE or CFI type plus the spine index and
 * item id of their content document.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.android.ebook.EBookFragmentIdentifier;

public interface EpubFrgId extends EBookFragmentIdentifier {
    public static enum Type {
        PAGE, RANGE, CFI
    };

    Type getType();

    String getItemId();

    int getSpineIndex();
}
