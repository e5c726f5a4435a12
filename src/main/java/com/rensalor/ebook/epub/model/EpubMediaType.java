package com.rensalor.ebook.epub.model;

/**
 * Holds no state: the constructor discards both type and subtype.
 */
public class EpubMediaType {

	public EpubMediaType(String type, String subtype) {
	}
	

}
