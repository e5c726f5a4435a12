package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.soltetor.viewer.service.GCMService;

import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.service.IN3PushService;
import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * Sends this device's push key to the push server for a library member:
 * execute(lib_id, user_id). Nothing is sent while push is off or no key has been registered; the
 * listener hears the server's result code (or nothing) as its first value either way.
 */
public class AddPushAsyncTask extends AsyncTask<String, Integer, IN3> {

	public static final int REQUEST_ADD_PUSH = 2;

	public static final String PUSH_URL = "http://push.ebook-library.example/push/addPushKey";

	private final Context context;
	private final TaskListener listener;

	public AddPushAsyncTask(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onTaskStart();
	}

	@Override
	protected IN3 doInBackground(String... params) {
		GCMService gcm = GCMService.getInstance(context);
		String pushKey = gcm.getRegistrationId();
		if (!gcm.isPushEnabled() || pushKey == null) {
			return null;
		}
		try {
			return new IN3PushService(context).addPushKeyForIn3(PUSH_URL, params[0], params[1],
					InstanceID.getInstance(context).getId(), pushKey);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(IN3 result) {
		listener.onTaskComplete(REQUEST_ADD_PUSH, (IN3Book) null, result != null ? result.getCode() : null);
	}
}
