/*
 * Asks newMsg.m for a page of messages, selected by type, reference id and group code. On code
 * "000" it stores each item, inserting it or updating the row with the same user message id. It
 * also refreshes the group's latest message and raises the saved "max_user_msg_id". Expired
 * messages are then deleted, new-message counts recomputed and empty groups removed. The caller's
 * callback runs after this processing, whatever the code.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 새 메시지 목록을 받아 단말 DB 에 저장한다.
 */
public class NewMsg extends BaseRequest {

	public NewMsg(Context context) {
		super(context);
	}

	/**
	 * @param type "N": reqUserMsgId 보다 새 메시지, "P": reqUserMsgId 이전 메시지("-1"이면 최신부터)
	 * @param msgGrpCd 메시지그룹 코드 ("-1"이면 전체)
	 */
	public JSONObject getParam(String type, String reqUserMsgId, String msgGrpCd, String pageNum, String pageSize) {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("type", type);
			json.put("reqUserMsgId", reqUserMsgId);
			json.put("msgGrpCd", msgGrpCd);

			JSONObject pageInfo = new JSONObject();
			// Page number and size are sent as the strings given.
			pageInfo.put("page", pageNum);
			pageInfo.put("row", pageSize);
			json.put("pageInfo", pageInfo);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	public void request(String type, String reqUserMsgId, String msgGrpCd, String pageNum, String pageSize, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("newMsg.m", getParam(type, reqUserMsgId, msgGrpCd, pageNum, pageSize), new APIManager.APICallback() {
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						requiredResultProc(json);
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

	/**
	 * 받은 메시지를 USER_MSG_ID 기준으로 저장(있으면 갱신)하고, 그룹의 최신 메시지와 새 메시지 수, 가장 큰 user_msg_id 를 갱신한다.
	 */
	private boolean requiredResultProc(JSONObject json) {
		try {
			JSONArray list = json.optJSONArray("list");
			// A missing key reads as "", which toLong turns into -1.
			long maxUserMsgId = toLong(DataKeyUtil.getDBKey(mContext, "max_user_msg_id"), -1);

			// A missing list skips the loop, but the max id is still saved and the cleanup still
			// runs.
			for (int i = 0; list != null && i < list.length(); i++) {
				Msg msg = new Msg(list.getJSONObject(i));

				if (mDB.selectMsgWhereUserMsgId(msg.userMsgId) != null) {
					mDB.updateMsg(msg);
				} else {
					mDB.insertMsg(msg);
				}

				MsgGrp grp = mDB.selectMsgGrp(msg.msgGrpCd);
				if (grp == null) {
					mDB.insertMsgGrp(msg);
				} else if (toLong(msg.userMsgId, -1) >= toLong(grp.userMsgId, -1)) {
					mDB.updateRecentMsgGrp(msg);
				}

				// The max only grows: with 130 saved and 125 as the largest in the list, 130
				// stays.
				maxUserMsgId = Math.max(maxUserMsgId, toLong(msg.userMsgId, -1));
			}

			DataKeyUtil.setDBKey(mContext, "max_user_msg_id", String.valueOf(maxUserMsgId));

			// 만료된 메시지(수신 직후의 임시 메시지 포함)를 지우고 그룹을 정리
			mDB.deleteExpireMsg();
			mDB.updateNewMsgCnt();
			mDB.deleteEmptyMsgGrp();
			return true;
		} catch (Exception e) {
			// An exception stops the loop part-way. Rows already written stay, but the max id and
			// the cleanup are skipped.
			CLog.e("NewMsg:" + e.getMessage());
			return false;
		}
	}

	private static long toLong(String value, long defaultValue) {
		try {
			// A null or non-numeric value throws NumberFormatException, which falls back to the
			// default.
			return Long.parseLong(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
