/*
 * Reports message clicks by sending a JSON array under "clicks" to clickMsg.m through the
 * inherited apiManager, then forwards the server's code and JSON to the caller's callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickMsg extends BaseRequest {

	public ClickMsg(Context context) {
		super(context);
	}

	/**
	 * Returns null if put fails. call then hits an exception on the null params and reports code
	 * 902 to the callback.
	 */
	public JSONObject getParam(JSONArray clicks) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("clicks", clicks );
		} catch(Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * Exceptions that escape call are only printed, and the callback is not invoked for them.
	 */
	public void request(JSONArray clicks, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("clickMsg.m", getParam(clicks), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if("000".equals(code)) {
						requiredResultProc(json);
					}
					if(apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiredResultProc(JSONObject json) {
		return true;
	}
}
