/*
 * A standalone CremaJsonObject with userNo, userNm, auth_token, a success flag and message. It
 * does not extend ResEbook.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResEbookLogin extends CremaJsonObject {
	public Integer userNo;
	public String userNm;
	public String auth_token;
	public boolean success;
	public String message;
}
