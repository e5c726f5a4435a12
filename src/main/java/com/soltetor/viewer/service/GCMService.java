/*
 * Keeps a per-application singleton that stores the GCM registration token and a push switch in
 * its own preferences file. register runs an AsyncTask: the listener's start hook on the main
 * thread, the token fetch in the background, then onTaskComplete with REQUEST_REGISTER and the
 * token or null. The stored token is what getRegistrationId returns later, including after a
 * restart. A listener set after register has been called misses the start hook.
 */
package com.soltetor.viewer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.soltetor.viewer.task.TaskListener;

import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * Push registration of app B: asks GCM for this app's registration token, keeps it with the
 * push on/off switch, and hands the token (or nothing, when push is off or GCM is missing) to the
 * task listener as its first value.
 */
public class GCMService {

	public static final int REQUEST_REGISTER = 1;

	private static final String SENDER_ID = "408755102316";
	private static final String PREF_NAME = "Keph:GCM";
	private static final String PREF_TOKEN = "registration_id";
	private static final String PREF_PUSH_ENABLED = "push_enabled";

	private static GCMService instance;

	private final Context context;
	private TaskListener taskListener;

	private GCMService(Context context) {
		// Keeps only the application context, which the preferences and GCM calls use.
		this.context = context.getApplicationContext();
	}

	public static synchronized GCMService getInstance(Context context) {
		// A caller with a different application context gets a fresh instance bound to it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GCMService(context);
		}
		return instance;
	}

	public void setTaskListener(TaskListener listener) {
		this.taskListener = listener;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean isPushEnabled() {
		// Defaults to true: push counts as on until setPushEnable(false) is stored.
		return prefs().getBoolean(PREF_PUSH_ENABLED, true);
	}

	public void setPushEnable(boolean enable) {
		prefs().edit().putBoolean(PREF_PUSH_ENABLED, enable).commit();
	}

	/** The token of the last registration, or null. */
	public String getRegistrationId() {
		return prefs().getString(PREF_TOKEN, null);
	}

	public void register() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				if (taskListener != null) {
					taskListener.onTaskStart();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// When push is off or Play services does not report SUCCESS, the token fetch is
				// skipped and the task completes with null; a token stored earlier is left as it
				// is.
				if (!isPushEnabled() || GoogleApiAvailability.getInstance()
						.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
					return null;
				}
				try {
					String token = InstanceID.getInstance(context).getToken(SENDER_ID,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					// Saved before returning so that later getRegistrationId calls return it.
					prefs().edit().putString(PREF_TOKEN, token).commit();
					return token;
				} catch (Exception e) {
					// Any failure of getToken also completes with null and stores nothing.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String token) {
				if (taskListener != null) {
					taskListener.onTaskComplete(REQUEST_REGISTER, (IN3Book) null, token);
				}
			}
		}.execute();
	}
}
