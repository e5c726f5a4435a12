/*
 * Requests purchase lists for one or more store logins in a single call; each addUserInfo call
 * appends a UserInfo holding a store, a user and a password.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ReqGetLoginPurchaseList extends ReqBaseObject {

	/**
	 * Private, so the public-field reflection in encodeValues and decodeValues never visits this
	 * list or its UserInfo entries.
	 */
	private ArrayList<UserInfo> userInfoList	= new ArrayList<UserInfo>();

	public String version			= "";
	
	
	
	public ReqGetLoginPurchaseList(){
	}
	
	public void addUserInfo( String storeID , String userID, String password  ){
		userInfoList.add( new UserInfo( storeID, userID, password ) );
	}
	
	public class UserInfo extends CremaJsonObject{
		public String storeId = "";		//	스토어ID
		public String userId = "";		//	사용자
		public String password = "";	//	비밀번호
		
		public UserInfo( String storeID , String userID, String password  ){
			this.storeId = storeID;
			this.userId = userID;
			this.password = password;
		}
	}
	
	@Override
	public String getMethodName() {
		return "GetLoginPurchaseList?compression=1";
	}

}
