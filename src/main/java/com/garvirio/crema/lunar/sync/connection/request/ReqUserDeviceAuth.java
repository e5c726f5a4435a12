/*
 * Device authentication request using a store, a user ID and a password.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqUserDeviceAuth extends ReqBaseObject {

	public String storeId = "";
	public String userId = "";
	public String password = "";
	
	
	public ReqUserDeviceAuth(){
	}
	
	@Override
	public String getMethodName() {
		return "RequestUserDeviceAuth";
	}
	
	/**
	 * Stores the arguments as given, without checks.
	 */
	public void setData( String storeID , String userID , String passwd )
	{
		storeId = storeID;
		userId = userID;
		password = passwd;
	}
}
