/*
 * Reports a login through loginPms.m. request saves the new customer id and wipes the local
 * message DB when it differs from the last logged-in id, then makes the call. A "000" reply marks
 * the id as logged in and stores the server's notification and marketing flags.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 여부 정보를 전송한다.
 */
public class LoginPms extends BaseRequest {

	public LoginPms(Context context) {
		super(context);
	}
	
	/**
	 * userData is added only when non-null; a JSONException yields a null body.
	 */
	public JSONObject getParam(String custId, JSONObject userData){
		JSONObject json = null;

		try{
			json = new JSONObject();
			json.put("custId", custId); // custId
			json.put("mktVer", "Y"); // mktVer
			if(userData != null){
				json.put("userData", userData); // userData
			}
		}catch(JSONException e){
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	public void request(final String custId, final JSONObject userData, final APIManager.APICallback apiCallback){
		try{
			// 새로 로그인 한 아이디 저장
			DataKeyUtil.setDBKey(mContext, "cust_id", custId);
			
			// Example: logined_cust_id "a" with custId "b" runs deleteAll and resets
			// max_user_msg_id to "-1", while the same id keeps stored messages. A null custId
			// throws here into the catch, so nothing is sent.
			if(!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))){
				CLog.i("LoginPms:new user");
				
				mDB.deleteAll();
				
				DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
			}
		
			apiManager.call("loginPms.m", getParam(custId, userData), new APIManager.APICallback() {
				public void response(String code, JSONObject json) {
					if("000".equals(code)){
						requiredResultProc(json);
					}
					if(apiCallback != null){
						apiCallback.response(code, json);					
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * 응답 결과를 저장한다.
	 */
	private boolean requiredResultProc(JSONObject json){
		String custId = PMSUtil.getCustId(mContext);
		if(!StringUtil.isEmpty(custId)){
			// logined_cust_id is what request compares against on the next login.
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", PMSUtil.getCustId(mContext)); // 로그인한 유저 아이디
			DataKeyUtil.setDBKey(mContext, "logined_state", "Y"); // 로그인 상태
		}
		
		try{
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag")); // 알림 수신 여부
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag")); // 마케팅 수신 여부
		}catch(JSONException e){
			e.printStackTrace();
		}
		return true;
	}
	
}
