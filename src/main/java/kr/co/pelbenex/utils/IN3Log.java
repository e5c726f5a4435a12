package kr.co.pelbenex.utils;

import android.util.Log;

/**
 * Log of the library services and the EPUB 3 engine, on android.util.Log.
 */
public class IN3Log {

	/**
	 * Each method passes the tag and message to the android.util.Log call of the same level.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
