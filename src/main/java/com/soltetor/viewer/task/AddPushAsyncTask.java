package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.service.GCMService;

import java.util.Map;

import kr.co.pelbenex.ebook.Library;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.service.IN3PushService;
import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * Sends this device's push key to the library's server for a member: execute(lib_id, user_id). Nothing is sent while push is off or no key has been registered; the
 * listener hears the server's result code (or nothing) as its first value either way.
 */
public class AddPushAsyncTask extends AsyncTask<String, Integer, IN3> {

	public static final int REQUEST_ADD_PUSH = 2;

	/**
	 * Appended to the library's base URL from the cached library list.
	 */
	public static final String PUSH_PATH = "/push/addPushKey";

	private final Context context;
	private final TaskListener listener;

	public AddPushAsyncTask(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// listener is called without a null check, so it must be given.
		listener.onTaskStart();
	}

	@Override
	protected IN3 doInBackground(String... params) {
		GCMService gcm = GCMService.getInstance(context);
		String pushKey = gcm.getRegistrationId();
		Map<String, String> lib = Keph.sharedKeph().getCachedIN3Library(context).getFindByLibraryId(params[0]);
		// Push off, no stored token, or a library id missing from the cache: nothing is sent and
		// the listener gets null.
		if (!gcm.isPushEnabled() || pushKey == null || lib == null) {
			return null;
		}
		try {
			// Sends the instance id along with the push token; params[1] is the user id.
			return new IN3PushService(context).addPushKeyForIn3(lib.get(Library.Tag.TAG_URL) + PUSH_PATH, params[0], params[1],
					InstanceID.getInstance(context).getId(), pushKey);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(IN3 result) {
		// The first value is the server's result code, or null when nothing was sent or the
		// request failed.
		listener.onTaskComplete(REQUEST_ADD_PUSH, (IN3Book) null, result != null ? result.getCode() : null);
	}
}
