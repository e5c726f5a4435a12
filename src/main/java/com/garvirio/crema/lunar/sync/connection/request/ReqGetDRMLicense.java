/*
 * Request for a DRM license on a purchased or rented ebook, carrying order, rental and product
 * identifiers plus an integer version, sent as RequestDrmOrder.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetDRMLicense extends ReqBaseObject {

	public String storeId = "";
	public String userNo = "";
	public String drmType = "";
	public String productType = "";
	public String productCode = "";
	public String ebookCode = "";
	public String orderDetailSeq = "";

	public String purchaseListSeq = "";
	public String rentPeriod = "";
	public String rentStartDate = "";
	public String rentEndDate = "";
	public String saleType = "";
	public String sellerOrderCd = "";
	public String eBookId = "";
	
	/**
	 * An int, so encodeValues leaves it as it is, unlike the String fields.
	 */
	public int version;

	@Override
	public String getMethodName() {
		return "RequestDrmOrder";
	}

	/**
	 * Copies all fifteen arguments into fields one to one; userID goes into userNo and ebookId
	 * into eBookId. Nothing is checked, so nulls are stored and later skipped by encodeValues.
	 */
	public void setData(String storeID, String userID, String drm_type, String product_type, String product_code, String ebook_code,
			String order_detail_seq, String purchase_list_seq, String rent_period, String rent_start_date, String rent_end_date, String sale_type, String seller_order_cd, String ebookId , int ver ) {
		
		storeId = storeID;
		userNo = userID;
		drmType = drm_type;
		productType = product_type;
		productCode = product_code;
		ebookCode = ebook_code;
		orderDetailSeq = order_detail_seq;
		
		purchaseListSeq = purchase_list_seq;
		rentPeriod = rent_period;
		rentStartDate = rent_start_date;
		rentEndDate = rent_end_date;
		saleType = sale_type;
		sellerOrderCd = seller_order_cd;
		eBookId = ebookId;
		version = ver;
	}

}
