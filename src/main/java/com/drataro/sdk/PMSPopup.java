package com.drataro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.ProPertiesFileUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The look of the popup that PushPopupActivity shows for a received push, and the app's listeners
 * for its buttons and links. The app fills it in through PMS.getPopUpInstance() and commit()s it;
 * the popup activity then reads the committed settings from there.
 */
public class PMSPopup implements IPMSConsts, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient fields are null after deserialization. mContext is also final, so it stays null on
	 * such a copy.
	 */
	private final transient Context mContext;
	private final String mPackageName;
	/**
	 * Setters write only here; readers see mCommitted, which changes only in commit.
	 */
	private final HashMap<String, Object> mSetting = new HashMap<String, Object>();
	private final HashMap<String, Object> mCommitted = new HashMap<String, Object>();
	private transient Activity mActivity = null;
	private transient Bundle mPushExtras = null;

	private PMSPopup(Context context, String packageName, Boolean state, String title) {
		// The application context keeps the popup from holding an Activity. The given context is
		// used only when there is no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPackageName = packageName;
		mSetting.put(TOP_LAYOUT_FLAG, state);
		mSetting.put(TOP_TITLE_TYEP, TOP_TITLE_TEXT);
		mSetting.put(TOP_TITLE_TEXT_DATA, title);
		mSetting.put(XML_AND_DEFAULT_FLAG, false);
	}

	/**
	 * @param state whether the popup shows its title bar
	 * @param title the title bar's text
	 */
	public static PMSPopup getInstance(Context context, String packageName, Boolean state, String title) {
		return new PMSPopup(context, packageName, state, title);
	}

	/**
	 * true: the popup uses the app's layouts named by setLayoutXMLTextResId/RichResId; false: the
	 * SDK's plain popup.
	 */
	public void setXmlAndDefaultFlag(boolean flag) {
		mSetting.put(XML_AND_DEFAULT_FLAG, flag);
	}

	public void setLayoutXMLTextResId(String layoutName) {
		mSetting.put(XML_LAYOUT_TEXT_RES_ID, layoutName);
	}

	public void setXMLTextButtonType(String... types) {
		mSetting.put(XML_TEXT_BUTTON_TYPE, types);
	}

	/**
	 * Tags (android:tag) of the text popup's buttons, in the order of their listeners.
	 */
	public void setXMLTextButtonTagName(String... tags) {
		mSetting.put(XML_TEXT_BUTTON_TAG_NAME, tags);
	}

	public void setLayoutXMLRichResId(String layoutName) {
		mSetting.put(XML_LAYOUT_RICH_RES_ID, layoutName);
	}

	public void setXMLRichButtonType(String... types) {
		mSetting.put(XML_RICH_BUTTON_TYPE, types);
	}

	public void setXMLRichButtonTagName(String... tags) {
		mSetting.put(XML_RICH_BUTTON_TAG_NAME, tags);
	}

	public void setTextBottomBtnClickListener(PMSPopupUtil.btnEventListener... listeners) {
		mSetting.put(BOTTOM_BTN_TEXT_CLICKLISTENER, listeners);
	}

	public void setRichBottomBtnClickListener(PMSPopupUtil.btnEventListener... listeners) {
		mSetting.put(BOTTOM_BTN_RICH_CLICKLISTENER, listeners);
	}

	public void setRichLinkTouchListener(PMSPopupUtil.touchEventListener listener) {
		mSetting.put(WEB_LINK_RICH_TOUCHLISTENER, listener);
	}

	/**
	 * Makes the settings made so far the ones the popup shows; later changes wait for the next
	 * commit.
	 */
	public void commit() {
		// The swap runs under the lock, so getSetting never sees a half-copied set. putAll copies
		// the entries, not the arrays or listeners they refer to, so changing such an array after
		// commit also changes the committed value.
		synchronized (mCommitted) {
			mCommitted.clear();
			mCommitted.putAll(mSetting);
		}
	}

	/**
	 * A committed setting, or null.
	 */
	public Object getSetting(String key) {
		synchronized (mCommitted) {
			return mCommitted.get(key);
		}
	}

	public boolean isXmlLayout() {
		// false until a commit has stored the flag as true.
		return Boolean.TRUE.equals(getSetting(XML_AND_DEFAULT_FLAG));
	}

	/**
	 * The id of a layout named by the app, or 0.
	 */
	public int getLayoutId(String settingKey) {
		Object name = getSetting(settingKey);
		if (!(name instanceof String)) {
			return 0;
		}
		// Looked up in the package of mContext, not in mPackageName. getIdentifier gives 0 when no
		// layout has that name.
		return mContext.getResources().getIdentifier((String) name, "layout", mContext.getPackageName());
	}

	/**
	 * The popup activity on screen, or null.
	 */
	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Called by the popup activity when it shows (with the push it shows) and when it closes (null).
	 */
	public void setActivity(Activity activity, Bundle pushExtras) {
		mActivity = activity;
		mPushExtras = pushExtras;
	}

	/**
	 * The link the user touched last in a rich popup.
	 */
	public String getWebLinkUrl() {
		// Kept in Prefs rather than in this object, so the value outlives the instance.
		return new Prefs(mContext).getString(PREF_WEB_LINK_URL);
	}

	public void setWebLinkUrl(String url) {
		new Prefs(mContext).putString(PREF_WEB_LINK_URL, url);
	}

	/**
	 * Opens the shown push the way a touch on its notification does: the push goes to the app's
	 * notification receiver (noti_receiver_class, action noti_receiver), and the popup closes.
	 */
	public void startNotiReceiver() {
		// A push with no extras still sends the broadcast, with empty extras.
		Bundle extras = mPushExtras != null ? mPushExtras : new Bundle();
		String action = ProPertiesFileUtil.getString(mContext, PRO_NOTI_RECEIVER);
		if (action == null) {
			action = "com.drataro.sdk.notification";
		}
		Intent intent = null;
		String receiverClass = ProPertiesFileUtil.getString(mContext, PRO_NOTI_RECEIVER_CLASS);
		// An explicit intent to noti_receiver_class is tried first. If the class cannot be loaded,
		// the error is logged and an implicit broadcast with the same action goes out instead.
		if (receiverClass != null) {
			try {
				intent = new Intent(mContext, Class.forName(receiverClass)).putExtras(extras);
				intent.setAction(action);
			} catch (ClassNotFoundException e) {
				CLog.e(e.getMessage());
			}
		}
		if (intent == null) {
			intent = new Intent(action).putExtras(extras);
		}
		// The popup is finished only after the broadcast is sent, and only if one is on screen.
		mContext.sendBroadcast(intent);
		if (mActivity != null) {
			mActivity.finish();
		}
	}
}
