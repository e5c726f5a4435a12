/*
 * Entry point of the push SDK. The first getInstance call builds one PMS, fills in default ring,
 * vibrate, alert and max-message-id keys, and, when push is available and the Play Services check
 * passes, starts GCM registration and GcmIntentService. Later calls only reset the stored
 * application Context. Setters save on/off choices as "Y"/"N" DB keys through DataKeyUtil, and
 * message queries and updates go straight to the PMSDB singleton. clear drops the instance so the
 * next getInstance repeats this first-time setup, while the static service stack and popup
 * reference are left as they are.
 */
package com.drataro.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.GcmIntentService;
import com.drataro.sdk.push.GetGCMRegisterId;

import java.io.Serializable;
import java.util.Stack;

/**
 * Process-wide singleton that serves as the entry point to the SDK. It keeps only the application
 * Context from the most recent getInstance call and passes most work on to PMSDB or stored keys.
 */
public class PMS implements IPMSConsts, Serializable {

	private static final long serialVersionUID = 1L;

	private static PMS instancePms = null;
	/**
	 * Static, so it outlives clear() and every PMS instance.
	 */
	private static Stack<Intent> serviceStack = new Stack<>();
	/**
	 * Stays null until setPopupSetting runs, so getPopUpInstance can return null.
	 */
	private static PMSPopup instancePmsPopup = null;

	/**
	 * Null inside the constructor; getInstance sets it right after construction. Instance methods
	 * that read mContext depend on that assignment.
	 */
	private Context mContext = null;
	private PMSDB mDB = null;

	private PMS(Context context) {
		super();
		// The database always gets the application Context, while initOption below uses the
		// caller's Context as passed.
		mDB = PMSDB.getInstance(context.getApplicationContext());
		CLog.i("Version:3.0.1,UpdateDate:201901041558");
		initOption(context);
	}

	public static PMS getInstance(Context context) {

		CLog.d("getInstance:projectId=" + PMSUtil.getGCMProjectId(context));

		// These debug settings run on every call, before the null check, so they are re-read even
		// when the instance already exists.
		CLog.setDebugMode(context);
		CLog.setDebugName(context);

		// getInstance has no locking, so only the first call made while instancePms is null builds
		// the instance and starts push registration.
		if (instancePms == null) {
			instancePms = new PMS(context);

			// initial start only
			if (PhoneState.isAvailablePush() && GetGCMRegisterId.checkPlayServices(context)) {
				GetGCMRegisterId.registerInBackground(context, PMSUtil.getGCMProjectId(context));

				Intent serviceIntent = new Intent(context, GcmIntentService.class);
				context.startService(serviceIntent);
			}
		}

		// Every instance method after this point uses the application Context of the latest caller.
		instancePms.setmContext(context.getApplicationContext());

		return instancePms;
	}

	public static PMSPopup getPopUpInstance() {
		return instancePmsPopup;
	}

	/**
	 * this method do reset operation for varies debug operation
	 * 
	 * @return
	 */
	public static boolean clear() {
		boolean result = false;
		try {
			// Called before any getInstance, instancePms is null, so this line throws
			// NullPointerException; the catch swallows it and clear returns false. mDB and
			// serviceStack are not reset.
			PMSUtil.setDeviceCertStatus(instancePms.mContext, DEVICECERT_PENDING);

			// reset PMS
			instancePms = null;
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * initOption writes a default only when a key is empty, so choices the user made earlier
	 * survive a rebuild after clear(); DB_MAX_USER_MSG_ID starts as the string "-1".
	 */
	private void initOption(Context context) {
		// 알림음 초기화
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, DB_RING_FLAG)))
			DataKeyUtil.setDBKey(context, DB_RING_FLAG, FLAG_Y);
		// 진동 초기화
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, DB_VIBE_FLAG)))
			DataKeyUtil.setDBKey(context, DB_VIBE_FLAG, FLAG_Y);
		// 메시지 수신 알림 초기화 Popup
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, DB_ALERT_FLAG)))
			DataKeyUtil.setDBKey(context, DB_ALERT_FLAG, FLAG_Y);
		// 가장 큰 user_msg_id 초기화
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, DB_MAX_USER_MSG_ID)))
			DataKeyUtil.setDBKey(context, DB_MAX_USER_MSG_ID, "-1");
	}

	public void setCustId(String custId) {
		PMSUtil.setCustId(mContext, custId);
	}

	public String getCustId() {
		return PMSUtil.getCustId(mContext);
	}

	private void setmContext(Context context) {
		this.mContext = context;
	}

	public void setPopupSetting(Boolean state, String title) {
		// This replaces the shared popup reference and needs mContext to be set, that is,
		// getInstance must have run.
		instancePmsPopup = PMSPopup.getInstance(mContext, mContext.getPackageName(), state, title);
	}

	public void setIsPopupActivity(Boolean ispopup) {
		PMSUtil.setPopupActivity(mContext, ispopup);
	}

	public void setNotiOrPopup(Boolean isnotiorpopup) {
		PMSUtil.setNotiOrPopup(mContext, isnotiorpopup);
	}

	public void setRingMode(boolean isRingMode) {
		DataKeyUtil.setDBKey(mContext, DB_RING_FLAG, isRingMode ? FLAG_Y : FLAG_N);
	}

	public void setVibeMode(boolean isVibeMode) {
		DataKeyUtil.setDBKey(mContext, DB_VIBE_FLAG, isVibeMode ? FLAG_Y : FLAG_N);
	}

	public void setPopupNoti(boolean isShowPopup) {
		DataKeyUtil.setDBKey(mContext, DB_ALERT_FLAG, isShowPopup ? FLAG_Y : FLAG_N);
	}

	public String getMsgFlag() {
		return DataKeyUtil.getDBKey(mContext, DB_MSG_FLAG);
	}

	public String getNotiFlag() {
		return DataKeyUtil.getDBKey(mContext, DB_NOTI_FLAG);
	}

	public String getMktFlag() {
		return DataKeyUtil.getDBKey(mContext, DB_MKT_FLAG);
	}

	public String getMaxUserMsgId() {
		return DataKeyUtil.getDBKey(mContext, DB_MAX_USER_MSG_ID);
	}

	/**
	 * The Cursor comes straight from PMSDB, and the caller owns it and should close it.
	 */
	public Cursor selectMsgGrpList() {
		return mDB.selectMsgGrpList();
	}

	public MsgGrp selectMsGrp(String msgCode) {
		return mDB.selectMsgGrp(msgCode);
	}

	public int selectNewMsgCnt() {
		return mDB.selectNewMsgCnt();
	}

	public int selectNewMsgCnt(String msgGrpCd) {
		return mDB.selectNewMsgCnt(msgGrpCd);
	}

	public Cursor selectMsgList(int page, int row) {
		return mDB.selectMsgList(page, row);
	}

	public Cursor selectMsgList(String msgCode) {
		return mDB.selectMsgList(msgCode);
	}

	// 특정 메시지 Get
	public Msg selectMsgWhereMsgId(String msgId) {
		return mDB.selectMsgWhereMsgId(msgId);
	}

	public Msg selectMsgWhereUserMsgId(String userMsgID) {
		return mDB.selectMsgWhereUserMsgId(userMsgID);
	}

	public long updateMsgGrp(String msgCode, ContentValues values) {
		return mDB.updateMsgGrp(msgCode, values);
	}

	public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
		return mDB.updateReadMsg(msgGrpCd, firstUserMsgId, lastUserMsgId);
	}

	// 특정 메시지 읽음 처리
	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return mDB.updateReadMsgWhereUserMsgId(userMsgId);
	}

	// 특정 메시지 읽음 처리
	public long updateReadMsgWhereMsgId(String msgId) {
		return mDB.updateReadMsgWhereMsgId(msgId);
	}

	public long deleteUserMsgId(String userMsgId) {
		return mDB.deleteUserMsgId(userMsgId);
	}

	public long deleteMsgId(String MsgId) {
		return mDB.deleteMsgId(MsgId);
	}

	public long deleteMsgGrp(String msgCode) {
		return mDB.deleteMsgGrp(msgCode);
	}

	public long deleteExpireMsg() {
		return mDB.deleteExpireMsg();
	}

	public void deleteEmptyMsgGrp() {
		mDB.deleteEmptyMsgGrp();
	}

	public void deleteAll() {
		mDB.deleteAll();
	}

	/**
	 * Unlike the other setters, both do-not-disturb methods use the Context passed in, not
	 * mContext.
	 */
	public void setDoNotDisturb(Context context, boolean isEnable) {
		DataKeyUtil.setDBKey(context, IPMSConsts.DB_DO_NOT_DISTURB_FLAG, isEnable ? FLAG_Y : FLAG_N);
	}

	public void setDoNotDisturbTime(Context context, String fromTimeFormatLikeHHMM, String toTimeFormatLikeHHMM) {
		// The two times are joined with no separator and no format check, so "2200" and "0700" are
		// stored as "22000700".
		DataKeyUtil.setDBKey(context, IPMSConsts.DB_DO_NOT_DISTURB_TIME, fromTimeFormatLikeHHMM + toTimeFormatLikeHHMM);
	}

	/**
	 * Returns the shared static stack itself, so pushing to or popping from it changes state for
	 * every caller.
	 */
	public static Stack<Intent> getServiceStack() {
		return serviceStack;
	}

	/**
	 * Despite the name, this pushes onto the stack and never replaces it; nothing in this class
	 * pops, so each call adds one entry.
	 */
	public static void setServiceStack(Intent serviceId) {
		serviceStack.push(serviceId);
	}

}
