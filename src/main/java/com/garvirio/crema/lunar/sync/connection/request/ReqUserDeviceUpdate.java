/*
 * Builds a device-update request from store, user and device details. Unlike the delete request,
 * it has no password or version field.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceUpdate extends ReqBaseObject {
	public String storeId = "";
	public String userId = "";
	public String userNo = "";

	public void setData(String mStoreId, String mUserId, String mUserNo, DeviceInfo deviceInfo) {
		this.storeId = mStoreId;
		this.userId = mUserId;
		this.userNo = mUserNo;
		
		// deviceInfo is dereferenced without a check, so passing null throws NullPointerException.
		this.deviceInfo.deviceId = deviceInfo.deviceId;
		this.deviceInfo.deviceType = deviceInfo.deviceType;
		this.deviceInfo.deviceName = deviceInfo.deviceName;			
	}
	
	public String getMethodName() {
		return "RequestUserDeviceUpdate";
	}

}
