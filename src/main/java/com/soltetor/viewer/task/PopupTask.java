package com.soltetor.viewer.task;

import android.content.Context;
import android.os.AsyncTask;

import kr.co.pelbenex.ebook.service.popup.IN3Popup;
import kr.co.pelbenex.ebook.service.popup.IN3PopupServiceImpl;

/**
 * Fetches popup information for the user on a background thread and reports it to the listener.
 */
public class PopupTask  extends AsyncTask<String, Integer, IN3Popup> {
	public final static int IDENTIFIER = PopupTask.class.hashCode();
	private Context context = null;
	private TaskListener listener = null;
	private String libId = null;
	private String userId = null;
	private String mode ;

	/**
	 * Initializes with specified parameters.
	 * @param context the Application Context.
	 * @param libId the library id.
	 * @param userId the user id.
	 * @param listener the task listener.
	 */
	public PopupTask(Context context, String libId, String userId, TaskListener listener) {
		// The library id is stored but not used by the request.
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
		protected IN3Popup doInBackground(String... params) {
			int item = 0;
			IN3Popup result = null;

			// Gets the url.
			String url = "http://library.quavolio.com";

			// Gets the popup mode.
			mode = params[item++];

			// Performs the request.
			try {
				IN3PopupServiceImpl service =
					new IN3PopupServiceImpl(context);
						
		    	// Any exception, including a missing mode parameter, is printed and leaves the
		    	// result null.
		    	result = service.getPopupInfoForIN3Book(url, userId, mode);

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
	protected void onPostExecute(IN3Popup result) {
		// Both branches end up calling the same listener method; a null result is the failure
		// signal.
		if (result != null) {
			if (listener != null) {
				listener.onTaskComplete
					(IDENTIFIER, result);
			}
		} else {
			if (listener != null) {
				listener.onTaskComplete(IDENTIFIER, null);
			}
		}
	}
}
