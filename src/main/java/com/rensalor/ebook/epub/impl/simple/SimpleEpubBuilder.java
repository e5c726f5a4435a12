/*
 * Creates an EPUB EBook from a file or directory by loading its package document and wrapping it.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.EBook;
import com.rensalor.ebook.EBookBuilder;
import com.rensalor.ebook.epub.impl.EpubPublicationImpl;
import com.rensalor.ebook.epub.spec.PackageDocument;

import java.io.File;

class SimpleEpubBuilder implements EBookBuilder {

	/**
	 * Private, so no other class can construct it with new.
	 */
	private SimpleEpubBuilder() {}
	
	@Override
	public EBook.EBookType[] getEBookType() {
		EBook.EBookType[] types = { EBook.EBookType.EPUB };
		return types;
	}
	
	
	@Override
	public boolean isProper(File epub) {
		return ( SimplePackageDocLoader.isEpubDir(epub) || SimplePackageDocLoader.isEpubFile(epub) );
	}
	
	@Override
	public EBook build(File file) {			
		PackageDocument pkgDoc  = SimplePackageDocLoader.getInstance().load(file);
		// A package document that fails to load gives null instead of a book.
		return (pkgDoc == null) ? null : new EpubPublicationImpl(pkgDoc);
	}
	
	
}
/* EOF */
