package com.garvirio.crema.lunar.sns;

import android.content.Context;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;

/**
 * 트위터 토큰 프리퍼런스
 *
 * Reads the twitter values from the same "pref" store that TwitterActivity and TwitterFragment
 * write them to.
 */
public class TwitterPrefer {
	/**
	 * This must match the store name TwitterActivity and TwitterFragment write to, or the saved
	 * tokens are not found.
	 */
	static final String KEY_PREFERENCE = "pref";

	public static String getAppPreferences(Context context, String key) {
		return JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString(key);
	}
}
