/*
 * Builds a device-delete request. setData overwrites the account fields and the version, and
 * getMethodName returns this request's fixed name.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceDelete extends ReqBaseObject {
	public String storeId = "";
	public String userId = "";
	public String userNo = "";
	public String password = "";
	public String version = "1";
	
	public void setData(String mStoreId, String mUserId, String mUserNo, String mPassword, DeviceInfo deviceInfo, String mVersion) {
		this.storeId = mStoreId;
		this.userId = mUserId;
		this.userNo = mUserNo;
		this.password = mPassword;
		this.version = mVersion;
		
		// A null deviceInfo is skipped, so the inherited device fields stay as they were. Fields
		// are copied one by one, so later changes to the caller's object do not reach this
		// request.
		if (deviceInfo != null) {
			this.deviceInfo.deviceId = deviceInfo.deviceId;
			this.deviceInfo.deviceType = deviceInfo.deviceType;
			this.deviceInfo.deviceName = deviceInfo.deviceName;			
		}
	}	
	
	public String getMethodName() {
		return "RequestUserDeviceDelete";
	}

}
