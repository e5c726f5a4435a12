/*
 * One-time auth number response. authNo is an int, while the identifiers are strings.
 */
package com.garvirio.crema.lunar.sync.connection.response;

public class ResGetOneTimeAuthNumber extends ResBaseObject {
	public int authNo;
	public String userNo;
	
	public String storeId;

	public String userId;
}
