/*
 * Collects device and app facts for the SDK: network state, platform version gates, app and OS
 * versions, telephony identifiers, the local IP, the phone number and the screen size. Its main
 * job is the device UUID. createDeviceToken and the deprecated getGlobalDeviceToken both keep a
 * UUID already saved through PMSUtil. When none exists and PMSUtil.getEnableUUIDFlag allows it,
 * they derive one from the Android ID, telephony values or build values and save it.
 */
package com.drataro.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class PhoneState {
	private static final boolean IS_NEW_UUID = false;
	private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

	/**
	 * True when the mobile network is connected or connecting; getWifiState does the same check
	 * for Wi-Fi.
	 */
	public static boolean get3GState(Context _context) {
		ConnectivityManager connect = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
				.isConnectedOrConnecting();
	}

	public static boolean getWifiState(Context _context) {
		ConnectivityManager connect = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				.isConnectedOrConnecting();
	}

	/**
	 * A version gate only: true on API level ECLAIR_MR1 or later.
	 */
	public static boolean isAvailablePush() {
		boolean isPossible = false;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				isPossible = true;
			}
		} catch (Exception e) {
		}

		return isPossible;
	}

	/**
	 * A version gate only: true on JELLY_BEAN or later.
	 */
	public static boolean isNotificationNewStyle() {
		boolean isPossible = false;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				isPossible = true;
			}
		} catch (Exception e) {
		}
		return isPossible;
	}

	public static String getOsVersion() {
		String strOsVersion = "";

		try {
			Build.VERSION device_ver = new Build.VERSION();

			strOsVersion = device_ver.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
			strOsVersion = "";
		}
		return strOsVersion;
	}

	/**
	 * Returns the installed versionName, or "unknown" when the package cannot be found.
	 */
	public static String getAppVersion(Context _context) {
		String strVersion = "unknown";

		try {
			strVersion = _context.getPackageManager().getPackageInfo(
					_context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			strVersion = "unknown";
			e.printStackTrace();
		}

		return strVersion;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * Returns the telephony device ID, or "" when the call throws, for example without phone
	 * permission.
	 */
	@SuppressWarnings("static-access")
	public static String getDeviceId(Context _context) {
		String strDeviceId = "";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) _context
					.getSystemService(_context.TELEPHONY_SERVICE);
			strDeviceId = mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			strDeviceId = "";
			e.printStackTrace();
		}
		return strDeviceId;
	}

	/**
	 * Returns the saved UUID when its trimmed length is more than 1. Otherwise, if the enable flag
	 * is "Y" or empty, it derives a UUID with generateUUID and saves it when it differs from the
	 * stored value. Returns "" when the flag is off, generation yields nothing, or anything
	 * throws.
	 */
	@Deprecated
	public static String getGlobalDeviceToken(Context context) {
		String global_uuid = "";
		try {
			String oldUUID = PMSUtil.getUUID(context);
			if (oldUUID.trim().length() > 1) {
				global_uuid = oldUUID;
			} else {
				String enable_SDK_UUID = PMSUtil.getEnableUUIDFlag(context);
				if (enable_SDK_UUID.equals("Y") || enable_SDK_UUID.isEmpty()) {
					global_uuid = generateUUID(context);

					if(!oldUUID.equals(global_uuid)) {
						CLog.i("ChangeNewUUID : " + global_uuid);
						PMSUtil.setUUID(context, global_uuid);
					}
				}
			}
		} catch (Exception e) {
			global_uuid = "";
			e.printStackTrace();
		}
		return global_uuid;
	}

	// Android ID / IMEI / SIM 시리얼 기반 생성하는 모듈
	public static boolean createDeviceToken(Context context) {
		// Returns true only when getStringUUID produced a new value and it was saved. An existing
		// UUID, a disabled flag, an unchanged value or a SecurityException from the telephony
		// calls all leave storage as it is and return false.
		boolean changeTokenState = false;

		String oldUUID = PMSUtil.getUUID(context);
		if (oldUUID.trim().length() > 1) {
			CLog.i("strOldUUID is exists, strOldUUID : " + oldUUID);
		} else {
			String enable_SDK_UUID = PMSUtil.getEnableUUIDFlag(context);
			CLog.i(String.format("createDeviceToken enable_SDK_UUID : %s / %s", enable_SDK_UUID, "Y"));
			if (enable_SDK_UUID.equals("Y") || enable_SDK_UUID.isEmpty()) {
				String strNewUUID;
				try {
					strNewUUID = getStringUUID(context);
				} catch (SecurityException e) {
					CLog.e("Not Support Devices Create UUID");
					return changeTokenState;
				}

				if(!oldUUID.equals(strNewUUID)) {
					CLog.i("ChangeNewUUID : " + strNewUUID);
					PMSUtil.setUUID(context, strNewUUID);
					changeTokenState = true;
				}
			}
		}

		return changeTokenState;
	}

	/**
	 * Mixes three values into one UUID. The Android ID hash becomes the high 64 bits,
	 * sign-extended from an int, and the IMEI and SIM serial hashes form the low 64 bits. The mask
	 * stops a negative SIM hash such as -1 from spreading over the device half: it becomes
	 * 0x00000000ffffffff, not all ones. Null telephony values become the text "null" through
	 * concatenation. Without READ_PHONE_STATE the telephony calls throw SecurityException, which
	 * createDeviceToken catches.
	 */
	private static String getStringUUID(Context context) {
		String strAndroidID = "";

		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int sizeDiff = 0;
		String deviceID = "" + mTelephonyMgr.getDeviceId();
		String simID = "" + mTelephonyMgr.getSimSerialNumber();
		strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The device hash fills the upper 32 bits of the low word and the simID hash the lower 32.
		UUID deviceUuid = new UUID(strAndroidID.hashCode(), (long) deviceID.hashCode() << 32 | (simID.hashCode() & 0xffffffffL));
		sizeDiff = 36 - deviceUuid.toString().length();

		StringBuilder sb = new StringBuilder();
		sb.append(deviceUuid.toString());

		for (int i = 0; i < sizeDiff; i++) {
			sb.append("0");
		}

		return sb.toString();
	}

	/**
	 * Prefers a name-based UUID built from the UTF-8 bytes of the Android ID. For the one excluded
	 * Android ID, API levels up to N_MR1 mix the serial and model hashes instead, with the serial
	 * in the high half of the low word. Later levels delegate to getStringUUID only if
	 * READ_PHONE_STATE is granted; without it uuid stays null and the result is "". An encoding
	 * failure also gives "".
	 */
	private static String generateUUID(Context context) {
		String uniqueID = "";
		UUID uuid = null;
		String deviceID = "";
		String simID = "";
		String androidId = "";
		StringBuilder sb = new StringBuilder();

		int sizeDiff = 0;

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// this android ID value is not usable as a unique id
			if (!"9774d56d682e549c".equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

			} else {
				CLog.w("Not Support Devices Create androidID");
				if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ) {
					deviceID = "" + getDeviceName();
					simID = "" + getDeviceSerialNumber();
					uuid = new UUID(androidId.hashCode(), (long) simID.hashCode() << 32 | (deviceID.hashCode() & 0xffffffffL));
				} else {
					int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
					if (permissionState == PackageManager.PERMISSION_GRANTED) {
						CLog.i("PERMISSION_GRANTED");
						return getStringUUID(context);
					} else {
						CLog.i("PERMISSION_DENIED");
						CLog.e("Not Support Devices Create UUID");
					}
				}


			}

			if (uuid == null) {
				uniqueID = "";
			} else {
				sizeDiff = 36 - uuid.toString().length();

				sb.append(uuid.toString());
				for (int i = 0; i < sizeDiff; i++) {
					sb.append("0");
				}

				uniqueID = sb.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.getStackTrace();
			uniqueID = "";
		}
		return uniqueID;
	}

	/**
	 * Returns Build.SERIAL, or "" when the platform reports it as Build.UNKNOWN.
	 */
	@SuppressLint("HardwareIds")
	private static String getDeviceSerialNumber() {
		String serialnumber = Build.SERIAL;
		if (serialnumber.equals(Build.UNKNOWN)) {
			serialnumber = "";
		}

		return serialnumber;

	}

	/**
	 * Returns the first non-loopback address, IPv4 or IPv6, in the order the interfaces enumerate,
	 * or null if there is none.
	 */
	public static String getLocalIpAddress() throws SocketException {
		String ipaddress = null;
		for (Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
					.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					ipaddress = inetAddress.getHostAddress().toString();
					return ipaddress;
				}
			}
		}
		return ipaddress;
	}

	/**
	 * Rewrites the line number to a local form: "+82-10-1234-5678" becomes "0-10-1234-5678" and
	 * then "01012345678". A null number throws inside the try and yields "".
	 */
	@SuppressWarnings("static-access")
	public static String getPhoneNumber(Context _context) {
		String strPhoneNo = "";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) _context
					.getSystemService(_context.TELEPHONY_SERVICE);
			strPhoneNo = mTelephonyMgr.getLine1Number();

			strPhoneNo = strPhoneNo.replace("+82", "0");
			strPhoneNo = strPhoneNo.replace("-", "");
		} catch (Exception e) {
			strPhoneNo = "";
			e.printStackTrace();
		}
		return strPhoneNo;
	}

	/**
	 * True for the LARGE and XLARGE screen size classes.
	 */
	public static boolean getTabletFlag(Context _context) {
		boolean isXlargeScreen = ((_context.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean isLargeScreen = ((_context.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		return isLargeScreen || isXlargeScreen;
	}

	/**
	 * Returns the default display's width and height in raw pixels. An Activity argument selects
	 * this overload over the Context one.
	 */
	@SuppressWarnings("deprecation")
	public static int[] getDeviceSize(Activity _context) {
		WindowManager wm = _context.getWindowManager();
		Display disp = wm.getDefaultDisplay();

		return new int[] { disp.getWidth(), disp.getHeight() };
	}

	/**
	 * Returns width and height in density-independent units, truncated: 1080 by 1920 pixels at
	 * density 3.0 gives 360 by 640.
	 */
	public static int[] getDeviceSize(Context _context) {
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		float density = dm.density;

		float tempwidth = Float.parseFloat("" + dm.widthPixels);
		tempwidth = tempwidth / density;

		float tempheight = Float.parseFloat("" + dm.heightPixels);
		tempheight = tempheight / density;

		return new int[] { (int) tempwidth, (int) tempheight };
	}
}
