package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.soltetor.viewer.Keph;

import kr.co.pelbenex.ebook.service.vod.IN3Vod;
import kr.co.pelbenex.ebook.service.vod.IN3VodService;
import kr.co.pelbenex.ebook.service.vod.IN3VodServiceImpl;

/**
 * Loads the list of VOD parts for a lending on a background thread and hands it to the listener.
 */
public class VodPartListTask extends AsyncTask<String, Integer, IN3Vod> {
	public final static int IDENTIFIER = VodPartListTask.class.hashCode();
	private Context context = null;
	private TaskListener listener = null;
	private String libId = null;
	private String userId = null;

	private String goods_id;
	private String lending_idx;

	/**
	 * Initializes with specified parameters.
	 * @param context the Application Context.
	 * @param libId the library id.
	 * @param userId the user id.
	 * @param listener the task listener.
	 */
	public VodPartListTask
	(Context context, String libId, String userId, TaskListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.libId = libId;
		this.userId = userId;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected IN3Vod doInBackground(String... params) {
		int item = 0;
		IN3Vod result = null;
		
		// Without a library and user no request is made and the listener gets a null result.
		if (libId == null || userId == null) {
			return result;
		}

		// Gets the 'goods_id' and 'lending_idx'.
		goods_id = params[item++];
		lending_idx = params[item++];

		// Gets the url.
		String url = Keph.sharedKeph()
				.getCachedIN3Library(context).getFindByLibraryId(libId).get("lib_url");
		
		// Performs the request.
		try {
			IN3VodService service =
				new IN3VodServiceImpl(context);
			
			result = service.getPartListsForIN3Book(url, userId, goods_id, lending_idx);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if (listener != null) listener.onTaskStart();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null) listener.onTaskProgress(values);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(IN3Vod result) {
		// On success the library, user, goods id and lending index are passed back so the caller
		// can request a play URL for a chosen part.
		if (result != null) {
			if (listener != null) {
				listener.onTaskComplete
					(IDENTIFIER, result, libId, userId, goods_id, lending_idx);
			}
		} else {
			if (listener != null) {
				// On failure a single null extra value is passed.
				listener.onTaskComplete(IDENTIFIER, null, null);
			}
		}
	}
}
