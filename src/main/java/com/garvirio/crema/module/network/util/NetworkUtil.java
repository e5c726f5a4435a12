package com.garvirio.crema.module.network.util;

import android.content.Context;

import com.garvirio.crema.module.util.Utils;

/**
 * Network state checks used before every server request.
 */
public class NetworkUtil {

	/** true when Wi-Fi or mobile data is connected (Utils.checkNetwork). */
	public static boolean isNetworkStat(Context context) {
		// This only delegates. What counts as connected is decided by Utils.checkNetwork.
		return Utils.checkNetwork(context);
	}
}
