package com.talsara.xsync;

import android.util.Log;

/**
 * 
 * <pre>
 * XSync logger: one shared instance writing to the android log, tagged with the class of the
 * object that logs.
 * </pre>
 */
public class SimpleLogger {

	private static final String TAG = "XSync";

	private static final SimpleLogger instance = new SimpleLogger();

	private SimpleLogger() {
	}

	/**
	 * <pre>
	 * shared logger.
	 * </pre>
	 * 
	 * @return
	 */
	public static SimpleLogger getInstance() {
		return instance;
	}

	public void debug(Object source, String msg) {
		// The log tag is always "XSync"; the class of the source goes at the front of the message
		// instead.
		Log.d(TAG, tag(source) + msg);
	}

	public void info(Object source, String msg) {
		Log.i(TAG, tag(source) + msg);
	}

	public void warn(Object source, String msg) {
		Log.w(TAG, tag(source) + msg);
	}

	public void error(Object source, String msg) {
		Log.e(TAG, tag(source) + msg);
	}

	private static String tag(Object source) {
		// A null source gives no prefix. An anonymous class has an empty simple name, which gives
		// "[] ".
		return (source == null) ? "" : "[" + source.getClass().getSimpleName() + "] ";
	}
}
