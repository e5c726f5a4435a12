/*
 * Checks a user's device registration using a store, a user ID and a user number.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqUserDeviceCheck extends ReqBaseObject {

	public String storeId = "";
	public String userId = "";
	public String userNo = "";
	
	
	public ReqUserDeviceCheck(){
	}
	
	@Override
	public String getMethodName() {
		return "RequestUserDeviceCheck";
	}
	
	public void setData( String storeID , String userID , String userNo )
	{
		storeId = storeID;
		this.userId = userID;
		this.userNo = userNo;
	}
}
