/*
 * Constants shared across the SDK. Because the interface holds only static final values, any class
 * that implements it, as PMS does, can use these names without a prefix. The groups are widget
 * kinds and text sizes, intent actions, server API names and JSON keys, result codes, notification
 * payload keys, project property keys, SharedPreferences keys, popup layout keys and database
 * keys. Most values are strings written to or read from storage, intents or server payloads.
 * Changing a value therefore stops code that uses the new value from matching data or messages
 * that use the old one.
 */
package com.drataro.sdk;

public interface IPMSConsts {

	// widget
	int TEXT_DEFAULT_SIZE = 15;
	int TITLE_TEXT_DEFAULT_SIZE = 25;

	String RECEIVER_CHANGE_POPUP = "receiver_popup_change";
	String DEFAULT_ENC_KEY = "YOUR-ENC-KEY-16B";
	/**
	 * Protocol selectors are one-letter strings, so compare them with equals, not by reference.
	 */
	String PROTOCOL_TCP = "T";
	String PROTOCOL_SSL = "S";

	/**
	 * The first three system actions, and the two c2dm actions below them, are matched as exact
	 * strings. The MQTT.* actions are names defined by the SDK, so any sender and any intent
	 * filter must use exactly these values.
	 */
	String RECEIVER_PUSH = "com.drataro.sdk.push";

	// intent actions
	String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.ACTION_PACKAGE_RESTARTED";
	String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
	String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	String ACTION_START = "MQTT.START";
	String ACTION_FORCE_START = "MQTT.FORCE_START";
	String ACTION_STOP = "MQTT.STOP";
	String ACTION_RESTART = "MQTT.RESTART";
	String ACTION_RECONNECT = "MQTT.RECONNECT";
	String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";

	// kind of widget
	int TEXTVIEW = 1;
	int LINEARLAYOUT = 2;
	int WEBVIEW = 3;
	int PROGRESSBAR = 4;
	int IMAGEVIEW = 5;
	int BUTTON_VIEW = 6;
	int IMAGE_BUTTON = 7;
	int RELATIVELAYOUT = 8;

	String PMS_PROPERY_NAME = "pms.properties";
	/**
	 * PMS_VERSION is the same text as the version in the PMS constructor's log line, but that log
	 * line writes the version out separately, so updating one does not update the other.
	 */
	String PMS_VERSION = "3.0.1";
	String NO_TOKEN = "noToken";

	// API URL and number-code from json
	String API_NEW_MSG = "newMsg.m";
	String API_READ_MSG = "readMsg.m";
	String API_COLLECT_LOG = "collectLog.m";
	String API_DEVICE_CERT = "deviceCert.m";
	String API_LOGIN_PMS = "loginPms.m";
	String API_LOGOUT_PMS = "logoutPms.m";
	String API_SET_CONFIG = "setConfig.m";
	String API_CLICK_MSG = "clickMsg.m";
	String API_GET_SIGNKEY = "getSignKey.m";

	/**
	 * KEY_DATA here and KEY_API_DEFAULT below both equal "d", so a JSON lookup by either name
	 * reads the same field.
	 */
	String KEY_MSG_TYPE = "t";
	String KEY_MSG_ID = "i";
	String KEY_MSG = "message";
	String KEY_DATA = "d";
	String KEY_APP_USER_ID = "id";

	String KEY_ENC_PARAM = "data";

	String KEY_API_MSG = "msg";
	String KEY_API_CODE = "code";
	String KEY_API_DEFAULT = "d";

	/**
	 * Result codes are three-digit strings compared as text, so "000" and 0 are not
	 * interchangeable. They group by leading digit: 0 for success, 1 for parameter, parsing,
	 * session and encryption problems, 2 for errors, and 9 for connection, null-input and license
	 * states.
	 */
	String CODE_SUCCESS = "000";
	String CODE_INNER_ERROR = "200";
	String CODE_EXTRA_ERROR = "201";
	String CODE_NULL_PARAM = "100";
	String CODE_WRONG_SIZE_PARAM = "101";
	String CODE_WRONG_PARAM = "102";
	String CODE_DECRPYT_FAIL = "103";
	String CODE_PARSING_JSON_ERROR = "104";
	String CODE_WRONG_SESSION = "105";
	String CODE_ENCRYPT_ERROR = "106";
	String CODE_API_INVALID = "109";
	String CODE_SESSION_EXPIRED = "901";
	String CODE_CONNECTION_ERROR = "902";
	String CODE_NOT_RESPONSE = "903";
	String CODE_URL_IS_NULL = "904";
	String CODE_PARAMS_IS_NULL = "905";
	String CODE_LICENSE_PENDING = "906";
	String CODE_LICENSE_EXPIRED = "907";

	// pms's notification key and value IMPORTANT
	String KEY_NOTI_MSG = "notiMsg";
	String KEY_NOTI_TITLE = "notiTitle";
	String KEY_NOTI_IMG = "notiImg";

	String KEY_NOT_POPUP = "a";
	String KEY_SOUND = "sound";

	/**
	 * Booleans are stored as these "Y"/"N" strings; PMS writes FLAG_Y or FLAG_N for every on/off
	 * setting.
	 */
	String FLAG_Y = "Y";
	String FLAG_N = "N";

	/**
	 * One-letter license states. "P" here is the same text as TYPE_PREV, and TYPE_NEXT equals
	 * FLAG_N, so only the surrounding context tells these values apart.
	 */
	String LICENSE_PENDING = "P";
	String LICENSE_EXPIRED = "E";
	String LICENSE_ACTIVITY = "A";

	// project properties key IMPORTANT
	String PRO_APP_KEY = "app_key";
	String PRO_GCM_PROJECT_ID = "gcm_project_id";

	String PRO_SCREEN_WAKEUP_FLAG = "screen_wakeup_flag";
	String PRO_ENABLE_PMS_UUID = "enable_PmsUUID";
	String PRO_NOTI_RECEIVER = "noti_receiver";
	String PRO_NOTI_RECEIVER_CLASS = "noti_receiver_class";
	String PRO_PUSH_RECEIVER_CLASS = "push_receiver_class";
	String PRO_PUSH_POPUP_ACTIVITY = "push_popup_activity";
	String PRO_PUSH_POPUP_SHOWINT_FLAG = "push_popup_showing_flag";
	String PRO_PUSH_POPUP_SHOWING_TIME = "push_popup_showing_time";

	String PRO_NOTI_O_BADGE = "noti_o_badge";

	String PRO_MQTT_FLAG = "mqtt_flag";
	String PRO_MQTT_SERVER_KEEPALIVE = "mqtt_server_keepalive";
	String PRO_MQTT_SERVER_URL_TCP = "mqtt_server_url_tcp";
	String PRO_MQTT_SERVER_URL_SSL = "mqtt_server_url_ssl";
	String PRO_MQTT_WAKEUP_TIME = "mqtt_wakeup_time";

	String PRO_DEBUG_FALG = "debug_flag";
	String PRO_DEBUG_TAG = "debug_tag";
	String PRO_DEBUG_LOG_FLAG = "debug_log_falg";
	String PRO_API_SERVER_URL = "api_server_url";

	// KEY : shared preference
	String PREF_FILE_NAME = "pref_pms";
	String PREF_MQTT_ALARM_FLAG = "mqtt_alarm_flag";
	String PREF_CLICK_LIST = "click_list";
	String PREF_READ_LIST = "read_list";
	String PREF_APP_USER_ID = "pref_app_user_id";
	String PREF_UUID = "uuid";
	String PREF_LAST_API_TIME = "pref_last_api_time";
	String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
	/**
	 * The four DEVICECERT_* values are the states stored under PREF_DEVICECERT_STATUS; PMS.clear
	 * writes DEVICECERT_PENDING there.
	 */
	String DEVICECERT_COMPLETE = "devicecert_complete";
	String DEVICECERT_PROGRESS = "devicecert_progress";
	String DEVICECERT_FAIL = "devicecert_fail";
	String DEVICECERT_PENDING = "devicecert_pending";
	String PREF_WEB_LINK_URL = "pref_web_link_url";
	String PREF_ENC_KEY = "pref_enc_key";

	String PREF_POPUP_SETTING = "pref_popup_setting";

	// popup setting key : pref & response
	String POPUP_ACTIVITY = "popup_activity";
	String TYPE_NEXT = "N";
	String TYPE_PREV = "P";

	String TOP_LAYOUT_FLAG = "top_layout_flag";
	String TOP_TITLE_TYEP = "top_title_type";
	String TOP_TITLE_TEXT_DATA = "top_title_text_data";

	String TOP_BACKGROUND_COLOR = "top_background_color";
	String TOP_TITLE_TEXT_COLOR = "top_text_color";
	String TOP_TITLE_SIZE = "top_text_size";
	String TOP_TITLE_TEXT = "text";
	String TOP_TITLE_IMAGE = "image";
	String TOP_TITLE_RES_ID = "top_title_res_id";
	String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count";
	String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color";
	String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size";
	String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name";
	String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state";
	String BOTTOM_BTN_TEXT_CLICKLISTENER = "bottom_btn_text_clickListener";
	String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count";
	String BOTTOM_BTN_RES_ID = "bottom_btn_res_id";
	String BOTTOM_BTN_RICH_CLICKLISTENER = "bottom_btn_rich_clickListener";
	String CONTENT_BACKGROUND_COLOR = "content_background_color";
	String CONTENT_TEXT_COLOR = "content_text_color";
	String CONTENT_TEXT_SIZE = "content_text_size";
	String TOP_BACKGROUND_RES_ID = "top_background_res_id";
	String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color";
	String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id";
	String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";
	String POPUP_BACKGROUND_COLOR = "popup_background_color";
	String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";
	String WEB_LINK_RICH_TOUCHLISTENER = "web_link_rich_touchListener";
	String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";
	String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";
	String XML_TEXT_BUTTON_TAG_NAME = "xml_text_button_tag_name";
	String XML_TEXT_BUTTON_TYPE = "xml_text_button_type";
	String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";
	String XML_RICH_BUTTON_TAG_NAME = "xml_rich_button_tag_name";
	String XML_RICH_BUTTON_TYPE = "xml_rich_button_type";

	// KEY : DB
	String DB_APP_USER_ID = "app_user_id";
	/**
	 * DB_UUID and DB_APP_KEY are aliases of the preference and property key strings, so renaming
	 * PREF_UUID or PRO_APP_KEY also renames the DB key.
	 */
	String DB_UUID = PREF_UUID;

	String DB_APP_KEY = PRO_APP_KEY;

	String DB_SERVER_URL = "server_url";
	String DB_MQTT_SERVER_TCP_URL = "mqtt_server_tcp_url";
	String DB_MQTT_SERVER_SSL_URL = "mqtt_server_ssl_url";

	String DB_MQTT_SERVER_CHECK = "mqtt_server_check";
	String DB_API_SERVER_CHECK = "api_server_check";
	String DB_APP_KEY_CHECK = "app_key_check";

	String DB_API_LOG_FLAG = "api_log_flag";

	String DB_PRIVATE_PROTOCOL = "private_protocol";

	String DB_ALERT_FLAG = "alert_flag";
	String DB_RING_FLAG = "ring_flag";
	String DB_VIBE_FLAG = "vibe_flag";

	String DB_ONEDAY_LOG = "oneday_log";
	String DB_ISPOPUP_ACTIVITY = "ispopup_activity";
	String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";

	String DB_DO_NOT_DISTURB_FLAG = "do_not_disturb_flag";
	String DB_DO_NOT_DISTURB_TIME = "do_not_disturb_time";

	String DB_MAX_USER_MSG_ID = "max_user_msg_id";

	String DB_LICENSE_YESTERDAY = "license_yesterday";
	String DB_SDK_LOCK_FLAG = "sdk_lock_flag";
	String DB_LICENSE_FLAG = "license_flag";
	String DB_YESTERDAY = "yesterday";
	String DB_MSG_FLAG = "msg_flag";
	String DB_NOTI_FLAG = "noti_flag";
	String DB_MKT_FLAG = "mkt_flag";

	String DB_CUST_ID = "cust_id";

	String DB_PRIVATE_FLAG = "private_flag";
	String DB_PRIVATE_LOG_FLAG = "private_log_flag";

	String DB_ENC_KEY = "enc_key";
	String DB_SSL_SIGN_KEY = "ssl_sign_key";
	String DB_SSL_SIGN_PASS = "ssl_sign_pass";

	String DB_NOTI_CHANNEL_ID = "noti_channel_id";

	/**
	 * The EXPIRE_RETAINED_TIME value below is in milliseconds: 1,800,000 ms is 1,800 s, which is
	 * 30 minutes.
	 */
	String DB_LOGINED_CUST_ID = "logined_cust_id";
	// 데이터 보존 시간 상수 (30분)
	long EXPIRE_RETAINED_TIME = 1800000L;

	// Direct Download URL
	String PRE_DOWNLOAD_SERVER_URL = "download_server_url";

	/**
	 * The GCM token is stored under the key "registration_id".
	 */
	String DB_GCM_TOKEN = "registration_id";
	
	String DB_LOGINED_STATE = "logined_state";

}
