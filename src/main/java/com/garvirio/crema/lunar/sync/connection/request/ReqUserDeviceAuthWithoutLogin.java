/*
 * Device authentication without a password, identifying the user by store, user number and user
 * ID.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqUserDeviceAuthWithoutLogin extends ReqBaseObject {

	public String storeId = "";
	public String userNo = "";
	public String userId = "";
	
	
	public ReqUserDeviceAuthWithoutLogin(){
	}
	
	
	@Override
	public String getMethodName() {
		return "RequestUserDeviceAuthWithoutLogin";
	}
	
	/**
	 * The arguments come in the order store, user number, then user ID.
	 */
	public void setData( String storeID , String UserNo , String UserId )
	{
		storeId = storeID;
		userNo = UserNo;
		userId = UserId;
	}

}
