/*
 * Fetches an SSL signing key for the stored MQTT server URL through getSignKey.m; on "000" the key
 * and its password are stored locally, and the caller's callback receives every reply.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSL 서명 키를 요청한다.
 */
public class GetSignKey extends BaseRequest {

	public GetSignKey(Context context) {
		super(context);
	}
	
	public JSONObject getParam(){
		JSONObject json = null;

		try{
			json = new JSONObject();
			json.put("appKey", PMSUtil.getApplicationKey(mContext)); // appKey
			json.put("pUrl", PMSUtil.getMQTTServerUrl(mContext)); // pUrl
		}catch(Exception e){
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	public void request(final APIManager.APICallback apiCallback){
		try{
			apiManager.call("getSignKey.m", getParam(), new APIManager.APICallback() {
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
		try{
			// The key is written first, so a reply lacking signPw updates ssl_sign_key and leaves
			// ssl_sign_pass unchanged; true is returned either way.
			DataKeyUtil.setDBKey(mContext, "ssl_sign_key", json.getString("signKey")); // signKey 키값
			DataKeyUtil.setDBKey(mContext, "ssl_sign_pass", json.getString("signPw")); // signKey 비밀번호
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return true;
	}
}
