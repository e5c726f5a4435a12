/*
 * Getters over one EPUB publication: the book, its package path and document, resource items by
 * index or item id, navigation info and the global rendition.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.ebook.EBook;
import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.spec.PackageDocument;

public interface EpubResourceAdapter {

	EBook getEBook();

	String getPackagePath();

	PackageDocument getPackageDocument();

	int getResCount();

	EpubResourceItem getResItem(int index);

	EpubResourceItem getResItem(String itemId);

    NavInfo getNavInfo();

    Rendition getGlobalRendition();
}
