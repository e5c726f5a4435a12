/*
 * Adds data and fileNm strings to the success, message and token fields of ResEbook.
 */
package com.quavolio.ebook.fourth.response;

public class ResEbookGetFile extends ResEbook {
	public String data;
	public String fileNm;
}
