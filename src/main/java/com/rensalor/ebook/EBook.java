/*
 * Read-only description of an electronic book: its format, identifier, metadata strings, cover
 * image reference and root table-of-contents entry.
 */
package com.rensalor.ebook;

public interface EBook {

	public EBookType getType();

	public EBookIdentifier getIdentifier();

	public String getTitle();

	public String getSubject();

	public String getCreator();

	public String getPublisher();

	public String getCreated();

	public String getModified();

	public String getDescription();

	public String getCoverImage();

	public EBookTocItem getTableOfContents();

	public enum EBookType {
		EPUB, PDF
	}
}
