/*
 * Sends one day's logs to collectLog.m. API logs and private logs go in separate arrays, and each
 * is filled only when its flag in the data table is "Y". When the call returns "000", that day's
 * logs are deleted from the local DB. The caller's callback then gets the result either way.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.DataKeyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 하루치 API/Private 로그를 전송한다.
 */
public class CollectLog extends BaseRequest {

	public CollectLog(Context context) {
		super(context);
	}

	/**
	 * API 로그는 api_log_flag, Private 로그는 private_log_flag 가 "Y" 일 때만 넣는다.
	 * @param date yyyyMMdd
	 */
	public JSONObject getParam(String date) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("date", date);
			// When a flag is off, the key is still sent, holding an empty array.
			json.put("logs", "Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) ? readLogs(Logs.TYPE_A, date) : new JSONArray());
			json.put("privateLogs", "Y".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag")) ? readLogs(Logs.TYPE_P, date) : new JSONArray());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives a null parameter object, which is still handed to the call.
			json = null;
		}
		return json;
	}

	/**
	 * 전송에 성공하면 그 날짜의 로그를 지운다.
	 */
	public void request(final String date, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("collectLog.m", getParam(date), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					// On any other code the logs stay, so a later request for the same date sends
					// them again.
					if ("000".equals(code)) {
						mDB.deleteLog(date);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONArray readLogs(String type, String date) throws Exception {
		JSONArray logs = new JSONArray();
		// A null cursor gives an empty array. The finally block closes the cursor even if building
		// an item throws.
		Cursor c = mDB.selectLog(type, date);
		if (c == null) {
			return logs;
		}
		try {
			while (c.moveToNext()) {
				Logs log = new Logs(c);
				JSONObject item = new JSONObject();
				item.put("date", log.date);
				item.put("time", log.time);
				// API entries carry api/param/result; any other type carries only privateLog.
				if (Logs.TYPE_A.equals(type)) {
					item.put("api", log.api);
					item.put("param", log.param);
					item.put("result", log.result);
				} else {
					item.put("privateLog", log.privateLog);
				}
				logs.put(item);
			}
		} finally {
			c.close();
		}
		return logs;
	}
}
