/*
 * Authentication response that returns the account's userNo, storeId and userId plus deviceList.
 * Each device entry records its id, type, name and regDate as strings.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResAuthService extends ResBaseObject {

	public String userNo;
	
	public String storeId;

	public String userId;
	
	public ArrayList<ResDeviceInfo> deviceList;
	
	public class ResDeviceInfo extends CremaJsonObject {
		public String deviceId;
	    public String deviceType;
	    public String deviceName;
	    public String regDate;
	}
}
