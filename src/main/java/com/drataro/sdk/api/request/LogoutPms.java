/*
 * Reports a logout through logoutPms.m after clearing the customer ids, the message DB and
 * max_user_msg_id locally; only a "000" reply sets logined_state to "N" and stores the server's
 * notification and marketing flags.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그아웃 여부 정보를 전송한다.
 */
public class LogoutPms extends BaseRequest {

	public LogoutPms(Context context) {
		super(context);
	}
	
	public JSONObject getParam(){
		JSONObject json = null;

		try{
			json = new JSONObject();
			json.put("mktVer", "Y"); // mktVer
		}catch(JSONException e){
			CLog.e(e.getMessage());
			json = null;
		}

		return json;
	}
	
	public void request(final APIManager.APICallback apiCallback){
		try{
			// Local state is cleared before the call and stays cleared whatever the server
			// answers, while logined_state changes only on success.
			PMSUtil.setCustId(mContext, "");
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", ""); // 로그인한 유저 아이디
			DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");

			mDB.deleteAll();
			
			apiManager.call("logoutPms.m", getParam(), new APIManager.APICallback() {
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
		DataKeyUtil.setDBKey(mContext, "logined_state", "N"); // 로그인 상태
		
		try{
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag")); // 알림 수신 여부
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag")); // 마케팅 수신 여부
		}catch(JSONException e){
			e.printStackTrace();
		}
		return true;
	}
	
}
