/*
 * Sends the message, notification and marketing flags with the stored login state through
 * setConfig.m; on "000" the flags echoed by the server are written locally, and the caller's
 * callback gets every reply. DeviceCert calls it with a null callback when local flags differ from
 * the server's.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

/**
 * 메시지 수신 플래그를 설정한다.
 */
public class SetConfig extends BaseRequest {

	public SetConfig(Context context) {
		super(context);
	}
	
	public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag){
		JSONObject json = null;

		try{
			json = new JSONObject();
			json.put("msgFlag", msgFlag); // msgFlag
			json.put("notiFlag", notiFlag); // notiFlag
			json.put("mktFlag", mktFlag); // mktFlag
			json.put("mktVer", "Y"); // mktVer
			// loginState comes from logined_state, which LoginPms sets to "Y" and LogoutPms to
			// "N".
			json.put("loginState", DataKeyUtil.getDBKey(mContext, "logined_state")); // loginState
		}catch(Exception e){
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	public void request(String msgFlag, String notiFlag, String mktFlag, final APIManager.APICallback apiCallback){
		try{
			apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag), new APIManager.APICallback() {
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
		boolean isSuccess = false;
		
		try{
			// Flags are written in order, so a reply missing notiFlag still updates msg_flag
			// before the catch returns false.
			DataKeyUtil.setDBKey(mContext, "msg_flag", json.getString("msgFlag")); // 메시지 수신 여부
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag")); // 알림 수신 여부
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag")); // 마케팅 수신 여부
			
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
}
