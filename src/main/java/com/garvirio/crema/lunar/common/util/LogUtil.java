package com.garvirio.crema.lunar.common.util;

import com.garvirio.crema.module.util.Log;

/**
 * DEBUG is not read anywhere in this class.
 */
public class LogUtil {
	private static final boolean DEBUG = true;

	private static final int LOG_MAX_SIZE = 4000;
	
	/**
	 * 긴 메시지를 LOG_MAX_SIZE 단위로 나누어 Log 출력한다.
	 * @param TAG
	 * @param msg
	 */
	public static void longMessage(String TAG, String msg) {
		if (msg != null && msg.length() > LOG_MAX_SIZE) {
			Log.d(TAG, msg.substring(0, LOG_MAX_SIZE));
			longMessage(TAG, msg.substring(LOG_MAX_SIZE, msg.length()));
		} else {
			Log.d(TAG, msg);
		}
	}
	
}
