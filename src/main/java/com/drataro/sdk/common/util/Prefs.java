/*
 * Reads and writes string and boolean values in the SDK's private SharedPreferences file, giving
 * an empty string or false for a key that was never stored.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drataro.sdk.IPMSConsts;

/**
 * SDK 전용 SharedPreferences (파일명 pref_pms). 없는 문자열 키는 "", 없는 boolean 키는 false.
 */
public class Prefs implements IPMSConsts {

	private final SharedPreferences mPrefs;

	public Prefs(Context context) {
		mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes to disk before it returns, so the value is stored when this call ends, and
		// the calling thread waits for it.
		mPrefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
