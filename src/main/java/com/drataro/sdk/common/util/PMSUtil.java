/*
 * Reads and writes the SDK's settings. Most values go through DataKeyUtil's keyed store, and a few
 * are also written to Prefs. Endpoint and key values come from either that store or
 * ProPertiesFileUtil, depending on whether a matching check flag in the store is "Y". Other values
 * come from the app manifest's meta-data. A few helpers rewrite anchor links in HTML, check the
 * foreground task and the screen, and keep JSON arrays in Prefs. The class holds no state of its
 * own, so a getter sees only what its setter or the check flags left in those stores.
 */
package com.drataro.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMSUtil implements IPMSConsts {

	/**
	 * Expects at least two values: index 0 is stored as the SSL URL and index 1 as the TCP URL,
	 * and fewer arguments throw ArrayIndexOutOfBoundsException. These stored URLs are read back by
	 * getMQTTServerUrl only while mqtt_server_check is "Y".
	 */
	public static void setMQTTServerUrl(Context _context, String... _val) {
		DataKeyUtil
				.setDBKey(_context, "mqtt_server_ssl_url", _val[0]);
		DataKeyUtil
				.setDBKey(_context, "mqtt_server_tcp_url", _val[1]);
	}

	/**
	 * Picks the source first and then the transport. With mqtt_server_check "Y" it uses the URLs
	 * saved by setMQTTServerUrl, otherwise the property file entries. A private_protocol of "S"
	 * selects SSL, and any other value, including none, selects TCP. A null or empty result, or
	 * any exception, yields "".
	 */
	public static String getMQTTServerUrl(Context _context) {
		String mqttServerUrl = "";
		try {
			String mode = getPrivateProtocol(_context);
			if ("Y".equals(DataKeyUtil.getDBKey(_context,
					"mqtt_server_check"))) {
				if ("S".equals(mode)) {
					mqttServerUrl = DataKeyUtil.getDBKey(_context,
							"mqtt_server_ssl_url");
				} else {
					mqttServerUrl = DataKeyUtil.getDBKey(_context,
							"mqtt_server_tcp_url");
				}
			} else {
				if ("S".equals(mode)) {
					mqttServerUrl = ProPertiesFileUtil.getString(_context,
							"mqtt_server_url_ssl");
				} else {
					mqttServerUrl = ProPertiesFileUtil.getString(_context,
							"mqtt_server_url_tcp");
				}
			}
			// A null lookup is turned into "" so callers can compare the result without a null
			// check.
			if (mqttServerUrl == null || mqttServerUrl.equals("")) {
				mqttServerUrl = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			mqttServerUrl = "";
		}
		return mqttServerUrl;
	}

	public static void setApplicationKey(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "app_key", _val);
	}

	/**
	 * Uses the same source switch as getServerUrl, keyed by app_key_check. A value saved by
	 * setApplicationKey takes effect only while that flag is "Y"; otherwise the property file's
	 * app_key is returned.
	 */
	public static String getApplicationKey(Context _context) {
		String applicationKey = "";
		try {
			if ("Y".equals(DataKeyUtil.getDBKey(_context,
					"app_key_check"))) {
				applicationKey = DataKeyUtil.getDBKey(_context,
						"app_key");
			} else {
				applicationKey = ProPertiesFileUtil.getString(_context,
						"app_key");

			}

		} catch (Exception e) {
			e.printStackTrace();
			applicationKey = "";
		}
		return applicationKey;
	}

	public static void setServerUrl(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "server_url", _val);
	}

	/**
	 * With api_server_check "Y" this returns the value saved by setServerUrl, otherwise
	 * api_server_url from the property file. A missing value or any exception becomes "".
	 */
	public static String getServerUrl(Context _context) {
		String serverUrl;
		try {
			if ("Y".equals(DataKeyUtil.getDBKey(_context,
					"api_server_check"))) {
				serverUrl = DataKeyUtil.getDBKey(_context,
						"server_url");
			} else {
				serverUrl = ProPertiesFileUtil.getString(_context,
						"api_server_url");
			}
			if (serverUrl == null || serverUrl.equals("")) {
				serverUrl = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			serverUrl = "";
		}
		return serverUrl;
	}

	public static void setGCMToken(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "registration_id", _val);
	}

	public static String getGCMToken(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"registration_id");
	}

	/**
	 * Reads the PMS_ENABLE_UUID manifest meta-data. An absent key gives "Y", so UUID generation is
	 * on by default. A failed lookup, such as a null metaData bundle or a value that is not a
	 * String, gives "N".
	 */
	public static String getEnableUUIDFlag(Context _context) {
		String gcmProjectID = "";
		try {
			PackageManager mPackageManager = _context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA);
			gcmProjectID = (String) appInfo.metaData.get("PMS_ENABLE_UUID");
			if (gcmProjectID == null) {
				gcmProjectID = "Y";
			}
		} catch (Exception e) {
			e.printStackTrace();
			gcmProjectID = "N";
		}
		return gcmProjectID;
	}
	public static void setUUID(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "uuid", _val);
	}

	public static String getUUID(Context _context) {
		String strReturn = "";
		strReturn = DataKeyUtil
				.getDBKey(_context, "uuid");
		return strReturn;
	}

	/**
	 * Writes the key to both the keyed store and Prefs under pref_enc_key; getEncKey reads only
	 * the keyed store.
	 */
	public static void setEncKey(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "enc_key", _val);
		new Prefs(_context).putString("pref_enc_key", _val);
	}

	public static String getEncKey(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"enc_key");
	}

	/**
	 * Writes to both stores like setEncKey; getAppUserId reads only the keyed store.
	 */
	public static void setAppUserId(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "app_user_id", _val);
		new Prefs(_context).putString("pref_app_user_id", _val);
	}

	public static String getAppUserId(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"app_user_id");
	}

	public static void setCustId(Context _context, String _val) {
		DataKeyUtil.setDBKey(_context, "cust_id", _val);
	}

	public static String getCustId(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"cust_id");
	}

	/**
	 * Stored as "Y" or "N"; a null Boolean throws NullPointerException on unboxing.
	 */
	public static void setPopupActivity(Context _context, Boolean _val) {
		DataKeyUtil.setDBKey(_context, "ispopup_activity",
				_val ? "Y" : "N");
	}

	/**
	 * Anything but "Y", including a value that was never set, reads as false.
	 */
	public static Boolean getPopupActivity(Context _context) {
		return "Y".equals(DataKeyUtil.getDBKey(
				_context, "ispopup_activity"));
	}

	public static void setNotiOrPopup(Context _context, Boolean _val) {
		DataKeyUtil.setDBKey(_context, "notiorpopup_setting",
				_val ? "Y" : "N");
	}

	public static Boolean getNotiOrPopup(Context _context) {
		return "Y".equals(DataKeyUtil.getDBKey(
				_context, "notiorpopup_setting"));
	}

	/**
	 * Kept only in Prefs, unlike most settings here, so it is not reachable through DataKeyUtil.
	 */
	public static void setDeviceCertStatus(Context _context, String val) {
		new Prefs(_context).putString("pref_devicecert_status", val);
	}

	public static String getDeviceCertStatus(Context _context) {
		return new Prefs(_context)
				.getString("pref_devicecert_status");
	}

	public static void setLicenseFlag(Context _context, String val) {
		DataKeyUtil.setDBKey(_context, "license_flag", val);
	}

	public static String getLicenseFlag(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"license_flag");
	}

	public static void setSDKLockFlag(Context _context, String val) {
		DataKeyUtil.setDBKey(_context, "sdk_lock_flag", val);
	}

	public static String getSDKLockFlag(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"sdk_lock_flag");
	}

	public static String getGCMProjectId(Context _context) {
		return ProPertiesFileUtil.getString(_context, "gcm_project_id");
	}

	/**
	 * Read only from the property file; a missing, empty or unreadable value defaults to "N".
	 */
	public static String getMQTTFlag(Context _context) {
		String mqttFlag = "N";
		try {
			mqttFlag = ProPertiesFileUtil.getString(_context,
					"mqtt_flag");
			if (mqttFlag == null || mqttFlag.equals("")) {
				mqttFlag = "N";
			}
		} catch (Exception e) {
			mqttFlag = "N";
			e.printStackTrace();
		}
		return mqttFlag;
	}

	public static String getPrivateFlag(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"private_flag");
	}

	public static String getPrivateLogFlag(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"private_log_flag");
	}

	public static String getPrivateProtocol(Context _context) {
		return DataKeyUtil.getDBKey(_context,
				"private_protocol");
	}

	/**
	 * Returned as a string; a missing or unreadable property gives "400".
	 */
	public static String getMQTTServerKeepAlive(Context _context) {
		String serverKeepAlive = "";
		try {
			serverKeepAlive = ProPertiesFileUtil.getString(_context,
					"mqtt_server_keepalive");
			if (serverKeepAlive == null || serverKeepAlive.equals("")) {
				serverKeepAlive = "400";
			}
		} catch (Exception e) {
			e.printStackTrace();
			serverKeepAlive = "400";
		}
		return serverKeepAlive;
	}

	/**
	 * Returns the PMS_NOTI_CONTENT meta-data string, null when the key is absent, and "" when the
	 * package lookup throws NameNotFoundException.
	 */
	public static String getBigNotiContextMsg(Context _context) {
		String gcmProjectID = "";
		try {
			PackageManager mPackageManager = _context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA);
			gcmProjectID = (String) appInfo.metaData.get("PMS_NOTI_CONTENT");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return gcmProjectID;
	}

	/**
	 * An absent PMS_SET_ICON key unboxes null and throws, and the catch turns that into 0, so 0
	 * means no icon was configured. getLargeIconId and getNotiSound follow the same rule.
	 */
	public static int getIconId(Context _context) {
		int smallIconKey = 0;
		try {
			PackageManager mPackageManager = _context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA);
			smallIconKey = (Integer) appInfo.metaData.get("PMS_SET_ICON");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smallIconKey;
	}

	public static int getLargeIconId(Context _context) {
		int largeIconKey = 0;
		try {
			PackageManager mPackageManager = _context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA);
			largeIconKey = (Integer) appInfo.metaData.get("PMS_SET_LARGE_ICON");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return largeIconKey;
	}

	public static int getNotiSound(Context _context) {
		int notiSound = 0;
		try {
			PackageManager mPackageManager = _context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA);
			notiSound = (Integer) appInfo.metaData.get("PMS_SET_NOTI_SOUND");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notiSound;
	}

	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getLinkFromHtml(String str) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		// Group 1 captures any opening run of quote characters, and \1 requires the same run after
		// the URL. Group 2 is the URL, which stops at quotes, '>' or whitespace. Without DOTALL,
		// an anchor whose tag or text spans a line break is not matched.
		Pattern p = Pattern
				.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");
		Matcher m = p.matcher(str);
		int idx = 1;
		while (m.find()) { // 일치하는 게 있다면
			map.put(idx++, m.group(2));
		}
		return map;
	}

	public static String replaceLink(String str) {
		StringBuffer buf = new StringBuffer();
		Pattern p = Pattern
				.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");
		Matcher m = p.matcher(str);
		int i = 1;
		while (m.find()) {
			String delStr = m.group(0);
			String link = m.group(2);
			delStr = delStr.replace(link, "click://" + i);
			// The anchor text is quoted so any '$' or '\' in it stays literal.
			m.appendReplacement(buf, Matcher.quoteReplacement(delStr));
			i++;
		}
		// Copies the text after the last anchor; without this step the tail of the string would be
		// dropped.
		m.appendTail(buf);
		return buf.toString();
	}

	/**
	 * Asks for at most one running task. strArr holds that task's top activity package and class
	 * name, or two nulls if the list is empty.
	 */
	public static String[] findTopActivity(Context mContext) {
		String strArr[] = new String[2];
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mRunningTaskInfoList = mActivityManager
				.getRunningTasks(1);

		for (ActivityManager.RunningTaskInfo mRunningTaskInfo : mRunningTaskInfoList) {
			strArr[0] = mRunningTaskInfo.topActivity.getPackageName();
			strArr[1] = mRunningTaskInfo.topActivity.getClassName();
		}

		return strArr;
	}

	/**
	 * True when the top task's package equals this app's package.
	 */
	public static boolean isRunnedApp(Context mContext) {
		boolean isRunned = false;

		String[] topActivity = findTopActivity(mContext);

		if (topActivity[0].equals(mContext.getPackageName())) {
			isRunned = true;
		}

		return isRunned;
	}

	/**
	 * Reports the screen state, or false if the lookup throws. PMS.clear() runs in finally, so it
	 * is called after every check whatever the outcome.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context _context) {
		try {
			PowerManager mPowerManger = (PowerManager) _context
					.getSystemService(Context.POWER_SERVICE);
			return mPowerManger.isScreenOn();
		} catch (Exception e) {
			return false;
		} finally {
			PMS.clear();
		}
	}

	/**
	 * Builds {msgId, workday}, with workday taken from DateUtil.getNowDate(). Returns null if
	 * either put throws.
	 */
	public static JSONObject getReadParam(String _msgId) {
		JSONObject paramsObj = new JSONObject();

		try {
			paramsObj.put("msgId", _msgId);
			paramsObj.put("workday", DateUtil.getNowDate());
		} catch (Exception e) {
			paramsObj = null;
			e.printStackTrace();
		}
		return paramsObj;
	}

	/**
	 * Appends _obj to a JSON array kept as a string in Prefs. A stored "" starts a new array, so
	 * storing 1 and then 2 gives "[1,2]". If the stored text does not parse, the exception is
	 * swallowed and nothing is written.
	 */
	public static void arrayToPrefs(Context _context, String _key, Object _obj) {
		Prefs pf = new Prefs(_context);
		String savedArr = pf.getString(_key);
		JSONArray saveArr = null;

		try {
			if ("".equals(savedArr))
				saveArr = new JSONArray();
			else
				saveArr = new JSONArray(savedArr);
			saveArr.put(_obj);
			pf.putString(_key, saveArr.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the stored array, or an empty one when the text is missing or is not valid JSON.
	 */
	public static JSONArray arrayFromPrefs(Context _context, String _key) {
		Prefs pf = new Prefs(_context);
		String savedArr = pf.getString(_key);
		JSONArray saveArr = new JSONArray();

		try {
			saveArr = new JSONArray(savedArr);
		} catch (Exception e) {
		}
		return saveArr;
	}

	/**
	 * Returns the app's label, or the package name when the lookup throws or gives no info.
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException ignored) {
			return context.getPackageName();
		} catch (Throwable ex) {
			return context.getPackageName();
		}
		return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getPackageName());
	}
}
