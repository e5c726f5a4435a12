/*
 * Request to hide a purchased product, identified by purchaseListSeq in the ebook field.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ReqHiddenProduct extends ReqBaseObject {

	public String storeId = "";
	public String userNo = "";

	/**
	 * Null until assigned; encodeValues skips it while it is null.
	 */
	public EbookInfo ebook;



	public void setData(String storeID, String userID) {
		storeId = storeID;
		userNo = userID;
	}

	@Override
	public String getMethodName() {
		return "RequestHiddenProduct";
	}

	/**
	 * Declaring this class does not change the inherited trace field, which still holds a
	 * ReqBaseObject.TraceInfo.
	 */
	public class TraceInfo extends CremaJsonObject {

		public String applicationVersion;
		public String deviceModel;
		public String osVersion;
		public String packageName;
	}

	public class EbookInfo extends CremaJsonObject {

		public String purchaseListSeq;
	}
}
