package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메시지 읽음 정보를 전송한다.
 */
public class ReadMsg extends BaseRequest {

	public ReadMsg(Context context) {
		super(context);
	}

	/**
	 * @param reads [{"msgId":..., "workday":...}] (PMSUtil.getReadParam)
	 */
	public JSONObject getParam(JSONArray reads) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("reads", reads);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * The messages are marked read in the local DB at once. A read the server does not take is
	 * kept in the read_list preference, and DeviceCert sends that list again.
	 */
	public void request(final JSONArray reads, final APIManager.APICallback apiCallback) {
		try {
			// The local DB is marked before the call, so read state does not wait for the server.
			// A failed call does not undo it.
			markRead(reads);

			apiManager.call("readMsg.m", getParam(reads), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if (!"000".equals(code)) {
						keepForRetry(reads);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			});
		} catch (Exception e) {
			// A null reads throws in markRead, so nothing is sent.
			e.printStackTrace();
		}
	}

	private void markRead(JSONArray reads) {
		for (int i = 0; i < reads.length(); i++) {
			JSONObject read = reads.optJSONObject(i);
			// An entry may be an object with msgId or a plain id string; an empty id is skipped.
			String msgId = read != null ? read.optString("msgId") : reads.optString(i);
			if (msgId != null && msgId.length() > 0) {
				mDB.updateReadMsgWhereMsgId(msgId);
			}
		}
		// The new-message count is updated once, after all marks.
		mDB.updateNewMsgCnt();
	}

	private void keepForRetry(JSONArray reads) {
		String saved = PMSUtil.arrayFromPrefs(mContext, "read_list").toString();
		for (int i = 0; i < reads.length(); i++) {
			Object read = reads.opt(i);
			// An entry is skipped when its text already appears anywhere in the saved list's JSON
			// text.
			if (read != null && saved.indexOf(read.toString()) < 0) {
				PMSUtil.arrayToPrefs(mContext, "read_list", read);
			}
		}
	}
}
