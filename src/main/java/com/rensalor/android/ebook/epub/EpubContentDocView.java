/*
 * Declares no members; implementing it only marks a type as this kind.
 */
package com.rensalor.android.ebook.epub;

public interface EpubContentDocView {
}
