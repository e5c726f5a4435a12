package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.soltetor.viewer.provider.KephCommon;

import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.hope.IN3HopeService;
import kr.co.pelbenex.ebook.service.hope.IN3HopeServiceImpl;

/**
 * Requests books on the hope (book request) server on a background thread: one book, or several
 * goods ids joined with '-', and hands the updated request counts to the listener.
 */
public class HopeActionTask extends AsyncTask<String, Integer, IN3Book> {
	/**
	 * Tells this task's result apart in onTaskComplete; the value can differ between runs, so it
	 * is not for storing.
	 */
	public final static int IDENTIFIER = HopeActionTask.class.hashCode();
	public final static int REQ_TYPE_SINGLE = 1;
	public final static int REQ_TYPE_MULTIPLE = 2;

	private Context context = null;
	private TaskListener listener = null;
	private String mallId = null;
	private String userId = null;
	private String reqType = null;

	/**
	 * @param context the Application Context.
	 * @param mallId the mall of the library asking.
	 * @param userId the user id.
	 * @param listener the task listener.
	 */
	public HopeActionTask(Context context, String mallId, String userId, TaskListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.mallId = mallId;
		this.userId = userId;
	}

	/** params: the goods id(s), and REQ_TYPE_SINGLE or REQ_TYPE_MULTIPLE. */
	@Override
	protected IN3Book doInBackground(String... params) {
		String goodsIds = params[0];
		// The request type defaults to single; it is only echoed to the listener, never sent to
		// the server.
		reqType = params.length > 1 ? params[1] : String.valueOf(REQ_TYPE_SINGLE);

		IN3HopeService service = new IN3HopeServiceImpl(context);
		try {
			// goodsIds goes as given, several ids already joined with '-'.
			return service.getAction(KephCommon.KEPH_HOPE_URL, userId, goodsIds, mallId);
		} catch (Exception e) {
			// Any failure hands null to the listener.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) listener.onTaskStart();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null) listener.onTaskProgress(values);
	}

	@Override
	protected void onPostExecute(IN3Book result) {
		if (listener != null) {
			// The third value is the request type string from doInBackground.
			listener.onTaskComplete(IDENTIFIER, result, reqType);
		}
	}
}
