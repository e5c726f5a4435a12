package com.soltetor.viewer.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Answer of ebookid_return.asp: the store's e-book id of a library goods id.
 */
public class ResEbookReturn extends CremaJsonObject {

	/**
	 * The store's e-book id, kept as text as the answer gives it.
	 */
	public String ebookid;
}
