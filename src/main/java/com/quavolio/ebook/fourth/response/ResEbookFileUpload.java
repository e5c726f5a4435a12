/*
 * Adds a single fileName string to the fields inherited from ResEbook.
 */
package com.quavolio.ebook.fourth.response;

public class ResEbookFileUpload extends ResEbook {
	public String fileName;
}
