/*
 * Runs the viewer's startup work in a background task and reports status, success or failure to an
 * optional callback. start launches InitTask, which loads the library list through KephService and
 * then, for each stored logon, drops logons whose library is no longer listed before restoring and
 * syncing that user's books. It then clears old TTS preferences once and copies the TTS database
 * assets when any expected file is missing. Only a failed library load ends the task with an
 * error, which carries the current STATE.
 */
package com.soltetor.viewer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.ViewerActivity;
import com.soltetor.viewer.database.KephLogonDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.pelbenex.ebook.service.InitService;

public class KephInit implements InitService {

	private static final String TAG = KephInit.class.getSimpleName();

	private Context ctx;
	private InitServiceCallback callback;
	private Bundle bundle;

	int taskIndex = 0;

	public KephInit(Context ctx, InitServiceCallback callback) {
		this(ctx, callback, null);
	}

	/**
	 * callback may be null; every use of it below is guarded, so the task then runs without
	 * reporting.
	 */
	public KephInit(Context ctx, InitServiceCallback callback, Bundle bundle) {
		this.ctx = ctx;
		this.callback = callback;
		this.bundle = bundle;
	}

	@Override
	public void start() {
		// An AsyncTask instance can execute only once, so each call builds a new InitTask and
		// reruns the whole sequence.
		new InitTask().execute();
	}

	public class InitTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Read by onPostExecute: it is still 1 when the library load fails, so that error reports
		 * stage 1.
		 */
		private int STATE = -1;

		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.progress(0, 0);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			STATE = 0;

			STATE = 1;

			if (callback != null) {
				callback.state("도서관 정보를 로딩중입니다.");
			}

			KephService service = new KephService(ctx);
			boolean isLoad = service.requestLibrary("http://b2b.ebook-library.example/KEPH_B2B/GetLibListInfo",
					ctx.getString(R.string.keph_store_id), "2");

			// Returning false here skips the logon sync and all TTS setup.
			if (!isLoad) {
				return false;
			}

			STATE = 3;

			STATE = 4;

			if (callback != null) {
				callback.state("도서 정보를 받아오는 중입니다.");
			}

			ArrayList<KephLogon> logonList = Keph.sharedKeph().getLogonManage().getLogonList(ctx);

			for (KephLogon logon : logonList) {

				String lib_id = logon.lib_id;
				String user_id = logon.user_id;
				String user_passwd = logon.user_passwd;
				// A blank or whitespace-only unique_id falls back to user_id, e.g. unique_id " "
				// with user_id "u1" gives "u1".
				String uniqueKey = (logon.unique_id != null && !logon.unique_id.trim().isEmpty() ? logon.unique_id : user_id);

				// Drop stored logons for libraries that are no longer listed
				if (Keph.sharedKeph().getCachedIN3Library(ctx).getFindByLibraryId(lib_id) == null) {
					KephLogonDBAdapter klDB = new KephLogonDBAdapter(ctx);
					klDB.open();
					klDB.delete(lib_id);
					klDB.close();
				}

				service.restoreBookForLibrary(lib_id, user_id);
				service.syncUserBook(lib_id, user_id, user_passwd, uniqueKey);
			}

			Keph.sharedKeph().getLogonManage().defaultLogon(ctx);

			/* 유미 TTS DB 파일 버전업시 목록에 추가해주세요. */
			String[] vtdbFiles = { "tts_single_db_james.vtdb", "tts_single_db_julie.vtdb", "tts_single_db_jihun.vtdb",
					"tts_single_db_yumi.vtdb" };

			SharedPreferences pref = ctx.getSharedPreferences(ViewerActivity.class.getName(), Context.MODE_PRIVATE);
			// Defaults to -1 when the key was never written, so a fresh install also passes the
			// check below.
			int lastUpdatedVersionCode = pref.getInt("UPDATED_VERSION", -1);

			// Reset TTS settings saved before version 24
			if (lastUpdatedVersionCode < 24) {
				SharedPreferences.Editor editor = pref.edit();
				editor.remove("yes24_tts_speaker_kor");
				editor.remove("yes24_tts_speaker_eng");
				editor.remove("yes24_tts_pitch");
				editor.remove("yes24_tts_speed");
				editor.putInt("UPDATED_VERSION", 24);
				editor.commit();
			}

			// Copying runs when the directory or any listed file is absent, and then rewrites
			// every asset under the path, overwriting files already present.
			if (!checkTtsDb(vtdbFiles)) {
				if (callback != null) {
					callback.state("TTS 데이터베이스 생성 중입니다.");
				}
				copyTtsDb();
			}

			if (callback != null) {
				callback.state("처리가 완료되었습니다.");
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (callback != null) {
				callback.progress(STATE, values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The null check keeps the unboxing of result from throwing.
			if (result != null && result) {
				if (callback != null) {
					callback.success();
				}
			} else {
				if (callback != null) {
					callback.error(STATE, "ERROR");
				}
			}
		}

	}

	private boolean checkTtsDb(String[] vtdbFiles) {
		final String path = ctx.getString(R.string.tts_db_path);
		final File dir = new File(Environment.getExternalStorageDirectory(), path);
		// Returns true only when the directory exists and holds every listed file.
		if (dir.exists()) {
			for (String vtdb : vtdbFiles) {
				if (!new File(dir, vtdb).exists())
					return false;
			}
			return true;
		}
		return false;
	}

	private void copyTtsDb() {
		final AssetManager assetManager = ctx.getAssets();
		final String path = ctx.getString(R.string.tts_db_path);
		final File targetDir = new File(Environment.getExternalStorageDirectory(), path + "/");
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		File current = null;
		try {
			// The same relative path names both the asset folder and the target directory under
			// external storage.
			for (String db : assetManager.list(path)) {
				current = new File(targetDir, db);
				InputStream in = assetManager.open(path + "/" + db);
				OutputStream out = new FileOutputStream(targetDir.getAbsolutePath() + "/" + db);
				byte[] buff = new byte[1024];
				int read;
				while ((read = in.read(buff)) != -1) {
					out.write(buff, 0, read);
				}
				in.close();
				out.close();
				// Cleared once both streams close, so the catch deletes only a file whose copy did
				// not finish.
				current = null;
			}
		} catch (Exception e) {
			// Any failure stops the remaining copies; files fully written stay, the incomplete one
			// is removed so the next run copies again, and the run still reports success.
			Log.e(TAG, "error while copying TTS DB. " + e);
			if (current != null) {
				current.delete();
			}
		}
	}

}
