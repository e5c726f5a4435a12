/*
 * Runs a library logon off the main thread and stores it as the current logon when it succeeds.
 * The four string parameters are looked up in the cached library list, and that library's version
 * entry picks which auth service call runs. Each AsyncTask callback on the main thread is passed
 * straight on to the LoginCallback given at construction.
 */
package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;

import java.util.Map;

import kr.co.pelbenex.ebook.Library;
import kr.co.pelbenex.ebook.service.auth.IN3Auth;
import kr.co.pelbenex.ebook.service.auth.IN3AuthService;
import kr.co.pelbenex.ebook.service.auth.IN3AuthServiceImpl;

/**
 * Logs on to a library: execute(lib_id, user_id, user_passwd, is_direct). Libraries of version
 * "1" check the CMS first and then the DRM server (with the mall id); others go to the DRM server
 * alone. A successful logon is stored as the current one.
 */
public class LoginTask extends AsyncTask<String, Integer, IN3Auth> {

	/**
	 * Receives the task's main-thread events; onPostExecute gets the IN3Auth that doInBackground
	 * returned, including the LOGIN_FAIL result made for an unknown library.
	 */
	public interface LoginCallback {
		public void onProgressUpdate(Integer... values);

		public void onPreExecute();

		public void onPostExecute(IN3Auth result);
	}

	private final Context context;
	private final LoginCallback callback;

	public LoginTask(Context context, LoginCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute();
	}

	@Override
	protected IN3Auth doInBackground(String... params) {
		String libId = params[0];
		String userId = params[1];
		String passwd = params[2];
		// Any value other than "true", ignoring case, counts as false.
		boolean direct = Boolean.parseBoolean(params[3]);

		IN3Auth auth;
		Map<String, String> lib = Keph.sharedKeph().getCachedIN3Library(context).getFindByLibraryId(libId);
		// An unknown library id makes no service call: the caller gets a LOGIN_FAIL result and no
		// logon is stored.
		if (lib == null) {
			auth = new IN3Auth();
			auth.setCode(IN3Auth.LOGIN_FAIL);
			return auth;
		}
		String cmsUrl = lib.get(Library.Tag.TAG_URL);
		String drmUrl = lib.get(Library.Tag.TAG_DRM_URL);
		IN3AuthService service = new IN3AuthServiceImpl(context);
		if ("1".equals(lib.get(Library.Tag.TAG_LIB_VERSION))) {
			auth = service.in3Login_v2(libId, cmsUrl, drmUrl, userId, passwd, lib.get(Library.Tag.TAG_MAIL_ID));
		} else {
			auth = service.in3Login(libId, cmsUrl, drmUrl, userId, passwd);
		}

		if (auth.getCode() == IN3Auth.LOGIN_OK) {
			KephLogon logon = new KephLogon();
			logon.lib_id = libId;
			logon.user_id = userId;
			logon.user_passwd = passwd;
			logon.is_direct = direct;
			// Falls back to the user id when the server gives no unique id.
			logon.unique_id = auth.getUniqueId() != null ? auth.getUniqueId() : userId;
			// Only a LOGIN_OK result replaces the current logon; any other code returns without
			// touching it.
			Keph.sharedKeph().getLogonManage().changeLogon(context, logon);
		}
		return auth;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(IN3Auth result) {
		callback.onPostExecute(result);
	}
}
