/*
 * Holds one user's device-check state; ResultCode starts as "" so it can be compared before any
 * response.
 */
package com.garvirio.crema.lunar.sync.service;

import com.garvirio.crema.module.db.object.UserInfo;

public class UserInfoCheck {
	public UserInfo mInfo = null;
	public boolean isConnecct = false;
	public String ResultCode = "";
	public boolean isSuccess = false; 
	
	public UserInfoCheck(UserInfo info) {
		mInfo = info;
	};
}
