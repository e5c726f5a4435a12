/*
 * Wraps android.util.Log with a per-instance threshold that can be changed at any time; each call
 * logs only when the threshold is at least its own level, and the one-letter methods just delegate
 * to the long-named ones.
 */
package kr.co.beltevan.android.log;

import android.util.Log;

public class BFALogger {
	/**
	 * Levels rise in verbosity: with INFO, info and error calls log and debug calls are dropped;
	 * NONE drops them all.
	 */
	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int DEBUG = 3;
	
	private int level;
	
	/**
	 * Defaults to DEBUG, so every message is logged.
	 */
	public BFALogger() {
		this.level = DEBUG;
	}
	
	public BFALogger(int level) {
		this.level = level;
	}
	
	public void changeLogLevel(int level) {
		this.level = level;
	}
	
	public void d(String tag, String log) {
		debug(tag, log);
	}
	public void d(String tag, String log, Exception e) {
		debug(tag, log, e);
	}

	public void debug(String tag, String log) {
		if (level >= DEBUG) {
			Log.d(tag, log);
		}
	}
	public void debug(String tag, String log, Exception e) {
		if (level >= DEBUG) {
			Log.d(tag, log, e);
		}
	}
	
	public void i(String tag, String log) {
		info(tag, log);
	}
	public void i(String tag, String log, Exception e) {
		info(tag, log, e);
	}
	
	public void info(String tag, String log) {
		if (level >= INFO) {
			Log.i(tag, log);
		}
	}
	public void info(String tag, String log, Exception e) {
		if (level >= INFO) {
			Log.i(tag, log, e);
		}
	}
	
	public void e(String tag, String log) {
		error(tag, log);
	}
	public void e(String tag, String log, Exception e) {
		error(tag, log, e);
	}
	public void error(String tag, String log) {
		if (level >= ERROR) {
			Log.e(tag, log);
		}
	}
	public void error(String tag, String log, Throwable e) {
		if (level >= ERROR) {
			Log.e(tag, log, e);
		}
	}
}
