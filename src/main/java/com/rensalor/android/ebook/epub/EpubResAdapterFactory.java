/*
 * Chooses an adapter for a book: EpubPublicationImpl instances get an EpubResourceAdapterImpl,
 * while other books and the File overload return null.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.ebook.EBook;
import com.rensalor.ebook.epub.impl.EpubPublicationImpl;

import java.io.File;

public class EpubResAdapterFactory {
	public static EpubResourceAdapter createAdapter(EBook eBook) {
		if (eBook instanceof EpubPublicationImpl) {
			return new EpubResourceAdapterImpl((EpubPublicationImpl) eBook);
		}
		return null;
	}

	public static EpubResourceAdapter createAdapter(File ePub) {
		return null;
	}
}
