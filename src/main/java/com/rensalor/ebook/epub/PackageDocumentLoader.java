/*
 * Reads an EPUB package document from a source file.
 */
package com.rensalor.ebook.epub;

import com.rensalor.ebook.epub.spec.PackageDocument;

import java.io.File;

public interface PackageDocumentLoader {

	public PackageDocument load(File src);

}
