/*
 * Logging front over android.util.Log that writes every message under the fixed tag
 * READER_SERVICE, prefixed by a bracketed label. Object overloads label with the caller's simple
 * class name and forward to the string overloads, which add a second label. For example, d(this,
 * "x") from class Foo logs "[READER_SERVICE] : [Foo] : x". writeLog gates all output.
 */
package com.lanbevia.common;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

public class ELog {
	/**
	 * The tag argument of the string overloads only appears in the message text; the Log tag is
	 * always this value.
	 */
	private static String	TAG			= "READER_SERVICE";
	private static boolean	writeLog	= true;
	private static boolean	writeTranLog	= true;

	static public void d(Object obj, String log) {
		if (writeLog) {
			d(TAG, "[" + obj.getClass().getSimpleName() + "] : " + log);
		}
	}

	public static void d(String tag, String log) {
		if (writeLog) {
			Log.d(TAG, "[" + tag + "] : " + log);
		}
	}

	static public void e(Object obj, String log) {
		if (writeLog) {
			e(TAG, "[" + obj.getClass().getSimpleName() + "] : " + log);
		}
	}

	static public void e(Object obj, Exception e) {
		if (writeLog) {
			e(TAG, "[" + obj.getClass().getSimpleName() + "] : " + e.toString());
		}
	}
	
	static public void e(Object obj, Throwable e) {
		if (writeLog) {
			e(TAG, "[" + obj.getClass().getSimpleName() + "] : " + e.toString());
		}
	}

	static public void w(Object obj, String log) {
		if (writeLog) {
			w(TAG, "[" + obj.getClass().getSimpleName() + "] : " + log);
		}
	}

	static public void w(Object obj, Exception e) {
		if (writeLog) {
			w(TAG, "[" + obj.getClass().getSimpleName() + "] : " + e.toString());
		}
	}

	public static void w(String tag, String log) {
		if (writeLog) {
			Log.w(TAG, "[" + tag + "] : " + log);
		}
	}

	public static void e(String tag, String log) {
		if (writeLog) {
			Log.e(TAG, "[" + tag + "] : " + log);
		}
	}

	public static void i(String tag, String log) {
		if (writeLog) {
			Log.i(TAG, "[" + tag + "] : " + log);
		}
	}

	static public void v(Object obj, String log) {
		if (writeLog) {
			v(TAG, "[" + obj.getClass().getSimpleName() + "] : " + log);
		}
	}

	static public void v(Object obj, Exception e) {
		if (writeLog) {
			v(TAG, "[" + obj.getClass().getSimpleName() + "] : " + e.toString());
		}
	}

	static public void v(String tag, String log) {
		if (writeLog) {
			Log.v(TAG, "[" + tag + "] : " + log);
		}
	}

	static public void i(Object obj, String log) {
		if (writeLog) {
			i(TAG, "[" + obj.getClass().getSimpleName() + "] : " + log);
		}
	}

	/**
	 * 트랜잭션 로그를 기록한다.
	 * @param obj 객체
	 * @param tranLog 로그
	 */
	static public void t(Object obj, String tranLog) {
		// Goes through i(String, String), so a transaction line appears only when writeLog is also
		// true.
		if (writeTranLog) {
			i(TAG, "["+obj.getClass().getSimpleName()+"] : "+tranLog);
		}
	}

	/**
	 * Logs each key and its value at debug level; an empty bundle logs nothing, and the keys are
	 * iterated even when logging is off.
	 */
	public static void values(Bundle bundle) {
		Set<String> set = bundle.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (writeLog) {
				Log.d(TAG, "[" + key + "] : " + bundle.get(key));
			}
		}
	}
}
