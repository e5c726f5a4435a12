/*
 * Gathers app and device details for tracing. setContext must run before appVersion or
 * packageName, because both look up their values through the stored static Context.
 */
package com.garvirio.crema.module.util;

import android.content.Context;
import android.os.Build;

public class TraceInfoUtil {

	public static Context _context = null;

	public static void setContext(final Context context) {
		_context = context;
	}

	public static String appVersion() {
		return Utils.getAppVersion(_context);
	}

	public static String deviceModel() {
		return Build.MODEL;
	}

	public static String osVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	public static String packageName() {
		return Utils.getPackageName(_context);
	}

}
