/*
 * Requests the purchase list changed since syncDate, asking for a compressed response through the
 * method name.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetPurchaseList extends ReqBaseObject {

	public String storeId		= "";
	public String userNo		= "";
	public String syncDate		= "";
	public String version		= "";
	
	
	
	public ReqGetPurchaseList(){
	}
	/**
	 * userID is stored in userNo.
	 */
	public void setData( String storeID , String userID, String SyncDate, String ver  ){
		storeId = storeID;
		userNo = userID;
		syncDate = SyncDate;
		version = ver;
	}
	
	
	@Override
	public String getMethodName() {
		return "GetPurchaseList?compression=1";
	}

}
