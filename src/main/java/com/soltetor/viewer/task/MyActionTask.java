package com.soltetor.viewer.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.service.KephService;

import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs one library action (lend, reserve, cancel, return or extend) for a book on a background
 * thread and reports the resulting IN3Book to the listener; a task instance can be executed only
 * once.
 */
public class MyActionTask extends AsyncTask<String, Integer, IN3Book> {
	/**
	 * The identifier is the class hash, so it is stable within one process run but not across runs
	 * and must not be persisted.
	 */
	public final static int IDENTIFIER = MyActionTask.class.hashCode();
	private Context context = null;
	private TaskListener listener = null;
	private String libId = null;
	private String userId = null;
	private String userPw = null;
	private int position;
	private int flag;
	private String goods_id;
	private String epubId;
	private String contentSort;


	// The action identifiers passed as flag.
		public static final int ACTION_NONE = -1;
	
	public static final int ACTION_LENT = 0;
	public static final int ACTION_RESERVE = 1;
	public static final int ACTION_RESERVE_CANCEL = 2;
	public static final int ACTION_RETURN = 3;
	public static final int ACTION_EXTEND = 4;
	public static final int ACTION_HOPE = 5;
	public static final int ACTION_VOD = 6;
	
	/**
	 * Initializes with specified parameters.
	 * @param context the Application Context.
	 * @param libId the library id.
	 * @param userId the user id.
	 * @param listener the task listener.
	 */
	public MyActionTask
	(Context context, String libId, String userId, TaskListener listener) {
		this(context, libId, userId, null, listener);
	}

	/**
	 * Initializes with specified parameters.
	 * @param context the Application Context.
	 * @param libId the library id.
	 * @param userId the user id.
	 * @param userPw the user password.
	 * @param listener the task listener.
	 */
	public MyActionTask
	(Context context, String libId, String userId, String userPw, TaskListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.libId = libId;
		this.userId = userId;
		this.userPw = userPw;
		
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
		@Override
		protected IN3Book doInBackground(String... params) {
			int item = 0;
			IN3Book result = null;
			
			// Without a library and user there is nothing to request, so the listener gets a null
			// result and only the position.
			if (libId == null || userId == null) {
				return result;
			}

			
			// Gets the user unique id.
			KephLogon logon =
				Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(context, libId);
			String uniqueId = null;
			// A blank or whitespace-only unique id falls back to the plain user id, so the server
			// always gets a non-empty account key.
			if (logon.unique_id != null && !logon.unique_id.trim().isEmpty()) {
				uniqueId = logon.unique_id;
			} else {
				uniqueId = userId;
			}

			// Gets the url.
			String url = Keph.sharedKeph()
					.getCachedIN3Library(context).getFindByLibraryId(libId).get("lib_url");

			// Gets the 'position', 'flag', 'goods_id' and 'epub_id'.
			position = Integer.parseInt(params[item++]);
			// Params must be given in order as position, flag, goods id, epub id and content sort;
			// fewer than five throws before the try block, and a non-numeric position or flag
			// throws NumberFormatException.
			flag = Integer.parseInt(params[item++]);
			goods_id = params[item++];
			epubId = params[item++];

			// Gets the contentSort
			contentSort = params[item++];

			// Get setting the device system related information.
			String deviceSystem = "aphone";
			String deviceType = "phone";
			// Tablets report "apad" and "pad"; every other device is reported as a phone.
			if (BFADevice.isTablet(context)) {
				deviceSystem = "apad";
				deviceType = "pad";
			}

			// Sets the device information during requesting InfinitieIN3CmsBook request.
			List<NameValuePair> deviceInfo = new ArrayList<NameValuePair>();
			deviceInfo.add(new BasicNameValuePair("lib_id", libId));
			deviceInfo.add(new BasicNameValuePair("device_type", deviceType));
			deviceInfo.add(new BasicNameValuePair("device_os", "AD"));
			deviceInfo.add(new BasicNameValuePair("device_version", Build.VERSION.RELEASE));
			String appVersion = "";
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// If the package lookup fails, app_version is sent as an empty string rather than
				// omitted.
				appVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			deviceInfo.add(new BasicNameValuePair("app_version", appVersion));

			// Performs the request.
			try {
				IN3BookService service =
					KephIN3BookService.newIN3BookService(context, true);
				service.setDeviceInfo(deviceInfo);

			// Performs the requests specified by the flags on passed parameters.
				switch (flag) {
				case ACTION_LENT:	// Action 'LENT' as flag.

					// Gets the lent action for InfinitieIN3CmsBook content.
					result = service.getBookLentAction(url, uniqueId, goods_id, deviceSystem, contentSort);
					// Only a "Y" code counts as success; a null result or code throws here and is
					// swallowed by the catch below, leaving result as returned.
					if (result.getCode().equals("Y")) {
						KephService soltetorService =	new KephService(context);
						// Checks to define the user book state and prints log messages if any error occurs on it.
						if (!"109".equalsIgnoreCase(contentSort)) {
							if (false == soltetorService.reqSyncUserBook(goods_id, 5000L)) {
								Log.d(getClass().getName(), "fail to synch with DRM server.");
							}
						}

						// Synchronized user books with specified library in sequence.
						if (userPw != null) {
							soltetorService.syncUserBook(libId, userId, userPw, uniqueId);
						}
					}
					break;
				case ACTION_RESERVE:	// Action 'RESERVE' as flag.
					
					// Gets the reserve action for InfinitieIN3CmsBook content.
					result = service.getBookReserveAction(url, uniqueId, goods_id, deviceSystem, contentSort);
					break;
				case ACTION_RESERVE_CANCEL:	// Action 'RESERVE_CANCEL' as flag.
					
					// Gets the reserve cancel action for InfinitieIN3CmsBook content.
					result = service.getBookReserveCancelAction(url, uniqueId, goods_id, deviceSystem, contentSort);
					break;
				case ACTION_RETURN:	// Action 'RETURN' as flag.
					
					// Gets the return action for InfinitieIN3CmsBook content.
					result = service.getBookReturnAction(url, uniqueId, goods_id, deviceSystem, contentSort);
					if (result.getCode().equals("Y")) {
						KephService soltetorService =	new KephService(context);
						
						// Restore user book.
						soltetorService.restoreBook(libId, userId, "109".equalsIgnoreCase(contentSort) ? goods_id : epubId);

						// Synchronized user books with specified library in sequence.
						if (userPw != null) {
							soltetorService.syncUserBook(libId, userId, userPw, uniqueId);
						}
					}
					break;
				case ACTION_EXTEND:	// Action 'EXTEND' as flag.

					// Gets the extend action for InfinitieIN3CmsBook content.
					result = service.getBookExtendAction(url, uniqueId, goods_id, deviceSystem, contentSort);
					if (result.getCode().equals("Y")) {
						String returnDate = result.getValue("Lending_expired_date");
						// The local return date is only updated when the server sends a non-blank
						// expiry date.
						if (returnDate != null && !returnDate.trim().isEmpty()) {
							KephService soltetorService =	new KephService(context);
							// Update lending period for a book.
							soltetorService.updateReturnDate(libId, userId, "109".equalsIgnoreCase(contentSort) ? goods_id : epubId, returnDate);
						}
					}
					break;
				case ACTION_HOPE:
				case ACTION_VOD:
				// Hope and VOD actions send no request, so result stays null and the listener sees
				// the failure path.
				default: break;
				}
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
	protected void onPostExecute(IN3Book result) {
		// On success position and flag are passed back as strings in that order; on failure only
		// position is passed.
		if (result != null) {
			if (listener != null) {
				listener.onTaskComplete
					(IDENTIFIER, result, String.valueOf(position), String.valueOf(flag));
			}
		} else {
			if (listener != null) {
				listener.onTaskComplete(IDENTIFIER, null, String.valueOf(position));
			}
		}
	}
}
