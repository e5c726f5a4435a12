/*
 * Supplies a device identifier that stays the same across launches. generateUUID loads it from the
 * "pref" preferences, or on first run derives it and saves it there. getDeviceId returns null
 * until generateUUID has run.
 */
package com.garvirio.crema.module.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.util.UUID;

public class DeviceUUID {

	static String _deviceId = null;

	public static void generateUUID(Context context) {
		_deviceId = JHPreferenceManager.getInstance(context, "pref").getString("device_uuid", "");

		if (TextUtils.isEmpty(_deviceId)) {
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A name-based UUID built from the ANDROID_ID bytes, so the same ANDROID_ID always
			// yields the same string.
			UUID deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes());
			_deviceId = deviceUuid.toString();
			JHPreferenceManager.getInstance(context, "pref").setString("device_uuid", _deviceId);
		}
	}

	public static String getDeviceId() {
		return _deviceId;
	}
}
