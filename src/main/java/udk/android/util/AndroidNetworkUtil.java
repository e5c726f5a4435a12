/*
 * Reports whether the device has a Wi-Fi or mobile network that is connected or connecting,
 * checking Wi-Fi first.
 */
package udk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class AndroidNetworkUtil {
	public static boolean isOnline(Context context) {
		boolean ret = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Mobile is only checked when Wi-Fi info exists but is not up; missing Wi-Fi info
			// yields false.
			if(wifi != null) {
				State status = wifi.getState();
				if(status == State.CONNECTED || status == State.CONNECTING) {
					ret = true;
				} else {
					NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if(mobile != null) {
						status = mobile.getState();
						if(status == State.CONNECTED || status == State.CONNECTING) ret = true;
						else ret = false;
					} else ret = false;
				}
			} else ret = false;
		} catch(NullPointerException e) {
		}
		// A NullPointerException anywhere above is swallowed and false is returned.
		return ret;
	}
}
