/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. Getters pass the
 * default through when a key is missing, and each put or remove opens its own editor and commits
 * before returning.
 */
package com.soltetor.viewer.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App B's settings store: one shared preferences file for the shelf, viewer and popup keys
 * ("Keph:Pref:*", KephCommon.PREF_*); each put is written at once.
 */
public class PreferenceManager {

	private static final String PREF_NAME = "Keph:Pref";

	private static PreferenceManager instance;

	private final SharedPreferences pref;

	private PreferenceManager(Context context) {
		// Takes the application context so the singleton does not hold on to the calling activity.
		pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		// Rebuilds the instance when the application context now returns a different
		// SharedPreferences object than the cached one; otherwise every caller shares the same
		// instance.
		if (instance == null || instance.pref != context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)) {
			instance = new PreferenceManager(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return pref.getFloat(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes on the calling thread and returns only after the file is saved, so a put
		// on the main thread waits for that write.
		pref.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public void putFloat(String key, float value) {
		pref.edit().putFloat(key, value).commit();
	}

	public void remove(String key) {
		pref.edit().remove(key).commit();
	}
}
