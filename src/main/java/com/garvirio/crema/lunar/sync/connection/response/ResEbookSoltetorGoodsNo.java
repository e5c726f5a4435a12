/*
 * Flat object of four string identifiers. It extends CremaJsonObject, so it has no result code.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResEbookSoltetorGoodsNo extends CremaJsonObject {
	public String EBOOK_ID;
	public String EBOOK_CODE;
	public String DISP_NO;
	public String GOODS_NO;
}
