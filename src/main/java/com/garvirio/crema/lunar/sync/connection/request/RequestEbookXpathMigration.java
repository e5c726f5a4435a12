/*
 * Request that names one ebook by ebookId. Its fields have no defaults, and ebook is a non-static
 * inner class that needs an enclosing request instance.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class RequestEbookXpathMigration extends ReqBaseObject {
	public String storeId;
	public String userNo;
	
	public ebook ebook;
	public class ebook extends CremaJsonObject {
		public String ebookId;
	}
	
	public String getMethodName() {
		return "RequestEbookXpathMigration";
	}
}
