/*
 * Marker type for identifiers in CFI form; it adds nothing to EpubFrgId.
 */
package com.rensalor.android.ebook.epub;

public interface EpubCfi extends EpubFrgId {
}
