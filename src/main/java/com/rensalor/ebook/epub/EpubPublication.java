/*
 * EBook view of an EPUB publication that adds the book's language.
 */
package com.rensalor.ebook.epub;

import com.rensalor.ebook.EBook;

public interface EpubPublication extends EBook {

	public String getLanguage();

}
