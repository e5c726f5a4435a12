package com.soltetor.viewer.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;

/**
 * Request of the product API's GetContentsText: the full text of a library e-book, named by its
 * store, library and EPUB id, for sending it to another device.
 */
public class ReqGetContentsText extends ReqBaseObject {

	public String storeId = "";
	public String libId = "";
	public Ebook ebook = new Ebook();

	/**
	 * Non-static inner class: an Ebook needs an enclosing request, which the field initialiser
	 * supplies.
	 */
	public class Ebook extends CremaJsonObject {
		public int epubId;
	}

	/** Empty: the caller names the method in the address it sends to (PRODUCT_URL + "GetContentsText"). */
	@Override
	public String getMethodName() {
		// An empty method name leaves the whole address to the caller.
		return "";
	}
}
