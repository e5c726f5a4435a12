/*
 * Selects a flat-rate ebook; the endpoint comes from methodName, so getMethodName returns null
 * until a caller sets it.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqSetFlatRateEbookSelect extends ReqBaseObject {

	public String storeId; // 스토어 아이디
	public String userNo;
	public EbookObject ebook = new EbookObject();
	public String methodName;

	@Override
	public String getMethodName() {
		return methodName;
	}

	/**
	 * Not a CremaJsonObject, so encodeValues does not descend into it.
	 */
	public class EbookObject {
		public String ebookCode;
	}
}
