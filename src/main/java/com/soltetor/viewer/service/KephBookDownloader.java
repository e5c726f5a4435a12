/*
 * Runs one book download at a time through a process-wide singleton. A caller gets the instance,
 * binds a BookView or BookItem, and calls isStartBookDownload to check the network and register a
 * new BookDownloadTask in the static lock slot. It then calls startBookDownload to execute that
 * task. The task looks up the library's logon and DRM settings, downloads through the DRM client,
 * and pushes progress to the item's widgets, the view and an optional listener. On completion it
 * frees the slot, records the file name and date in T_Books on success, and nulls the bound view
 * and item, so each download must bind them again.
 */
package com.soltetor.viewer.service;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import dorlato.drm.util.TimeUtil;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.BookView;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.IDSClientHandler;
import com.soltetor.viewer.provider.item.LibraryItem;
import kr.co.pelbenex.ebook.drm.net.SocketManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;

/**
 * 도서 다운로드 서비스
 *
 */
public class KephBookDownloader {
	/**
	 * One shared downloader per process; each getInstance call rebinds it to the caller's Context.
	 */
	private volatile static KephBookDownloader instance;
	
	/**
	 * Replaced on every getInstance call; the running task reads this field when each callback
	 * fires, so it uses the context passed most recently.
	 */
	private Context mContext;
	
	private BookItem bookItem;
	
	private BookView bookView;
	
	/**
	 * Static, so a single slot is shared by every instance, including one rebuilt after instance
	 * was dropped.
	 */
	private static volatile DownloaderLock sDownloaderLock;
	
	private BookView.BookViewDownloadListener bookViewDownloadListener;
	
	public KephBookDownloader(Context context) {
		mContext = context;
	}
	
	/**
	 * Double-checked locking creates the object once; rebinding the context afterwards happens
	 * outside the lock on every call.
	 */
	public static KephBookDownloader getInstance(Context context) {
		if (instance == null) {
			synchronized (KephBookDownloader.class) {
				if (instance == null) {
					instance = new KephBookDownloader(context);	
				}
			}
		}
		instance.mContext = context;
		return instance;
	}
	
	/**
	 * Returns the shared instance so calls can be chained.
	 */
	public KephBookDownloader setBookView(BookView bookView) {
		this.bookView = bookView;
		return instance;
	}
	
	public KephBookDownloader setBookItem(BookItem bookItem) {
		this.bookItem = bookItem;
		return instance;
	}
	
	/**
	 * Reports the running task's last whole-number percent, or 0 when no task is registered.
	 */
	public int getLastPercent() {
		return getDownlaoderLock().worker != null ? getDownlaoderLock().worker.percent : 0;
	}
	
	public BookItem getBookItem() {
		return bookItem;
	}
	
	public void setBookViewDownloadListener(BookView.BookViewDownloadListener listener) {
		this.bookViewDownloadListener = listener;
	}
	
	/**
	 * 도서 다운로드 작업 등록
	 *
	 * @return 다운로드 작업 등록 여부
	 */
	public boolean isStartBookDownload() {
		// Only registers the task; nothing runs until startBookDownload is called.
		boolean isResult = false;
		
		BFADevice device = new BFADevice(mContext);
		
		if (device.isNetworkAlived()) {
			// A second request while a task is registered shows a toast and returns false.
			if (isDownloaderFree()) {
				BookDownloadTask worker = new BookDownloadTask();
				registerDownloader(worker);
				isResult = true;
			} else {
				CommonUtil.showToast(mContext, R.string.message_book_isdownloading2);
			}
		} else {
			// With no network and a finishing Activity as context, the singleton is dropped
			// instead of opening an alert on a closing window; the next getInstance builds a fresh
			// one.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
				instance = null;
			} else {
				BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity), mContext.getString(R.string.message_network_download_fail)).show();    
			}
		}
		
		return isResult;
	}
	
	/**
	 * Returns false when isStartBookDownload registered no task.
	 */
	public boolean startBookDownload() {
		boolean isResult = false;
		// Falls back to the view's item, so bookView must be set whenever bookItem is not.
		if (bookItem == null) {
			bookItem = bookView.getBookItem();
		}
		if (getDownloader() != null) {
			// From Honeycomb on, execute() queues on a serial executor, so the thread pool is used
			// to keep this download from waiting behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getDownloader().execute();
			}
			isResult = true;
		}
		return isResult;
	}
	
	private static DownloaderLock getDownlaoderLock() {
		if (sDownloaderLock == null) {
			sDownloaderLock = new DownloaderLock();
		}
		return sDownloaderLock;
	}
	
	private static BookDownloadTask getDownloader() {
		return getDownlaoderLock().worker;
	}
	
	private static boolean isDownloaderFree() {
		return getDownlaoderLock().worker == null;
	}
	
	private static boolean registerDownloader(BookDownloadTask worker) {
		if (isDownloaderFree()) {
			getDownlaoderLock().worker = worker;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears the slot only if it still holds this exact worker, so a finishing task never frees a
	 * slot owned by another.
	 */
	private static void unregisterDownloader(BookDownloadTask worker) {
		final BookDownloadTask locked = getDownlaoderLock().worker;
		if (locked != null && locked == worker) {
			getDownlaoderLock().worker = null;
		}
	}
	
	/**
	 * Non-static inner class: it reads the outer bookItem, bookView, listener and mContext when
	 * each callback runs, not when it was created.
	 */
	class BookDownloadTask extends AsyncTask<Void, Integer, SocketResultSet> {
		private int percent = 0;
		
		@Override
		protected SocketResultSet doInBackground(Void... params) {
			
			bookItem.setmDownloadState(BookItem.DownloadState.DOWNLOADING);
			
			/**
			 * 진행률 표시
			 */
			SocketManager.DownloadCallBack callback = new SocketManager.DownloadCallBack() {
				@Override
				public void callBackDownload(int state, int current, int max) {
					// Packs state, current and max; onProgressUpdate uses only indices 1 and 2.
					publishProgress(new Integer[]{state, current, max});
				}
			};
			
			/**
			 * 서버 > DRM > 도서 다운로드 및 복호화
			 */
			String lib_id = bookItem.getServerId();
			// The logon found by the book's server id supplies lib_id, which keys the cached
			// library map for the DRM URL, protocol version and mall id.
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			
			String drmURL = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_DRM_url");
			String version = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_Version");
			String mall_id = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_Mall_id");
			
			LibraryItem mLibrary = new LibraryItem();
			mLibrary.setDRMUrl(drmURL);
			mLibrary.setLibraryId(logon.lib_id);
			mLibrary.setUserId(logon.user_id);
			mLibrary.setUserPass(logon.user_passwd);
			
			String licenseId = bookItem.getLicenseId();
			
			SocketResultSet results = null;
			try {
				// The version picks the DRM manager; any exception is printed and null is
				// returned, which onPostExecute treats as failure.
				results = IDSClientHandler.getManager(version).processDownloadBook(mContext, mLibrary, callback, licenseId, mall_id, false);    
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}
		
		/** 
		 * 속성값: 도서 다운로드 시작
		 */ 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			/**
			 * 책장 subview 처리
			 */
			if (bookView != null) {
				bookView.showDownloadProgress();
				bookView.setProgress(0);
			}
			
			if (bookItem != null) {
				bookItem.setmDownloadState(BookItem.DownloadState.DOWNLOADING);
			}
			
			if (bookViewDownloadListener != null) {
				bookViewDownloadListener.onStarted();
				bookViewDownloadListener.onProgressUpdated(0);
			}
		}
		
		/*
		 * 속성값: 도서 다운로드 진행률 표시
		 * 
		 * 다운로드 진행률 1 이상 CHANGE 경우에만 작업 수행
		 * */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			// Example: current 512 of max 2048 gives 0.25, so cur is 25.
			float dCur = (float) progresses[1] / progresses[2];
			int cur = (int) (dCur * 100);
			bookItem.setmProgress(cur);
			// Widgets, view and listener refresh only when the value rises by at least one point;
			// the item's own progress is stored on every call. Example: 25 then 25 skips the
			// refresh, 26 redraws.
			if (cur - percent >= 1) {
				ProgressBar bar = bookItem.getProgressBar();
				TextSwitcher txt = bookItem.getProgressTxt();
				if (txt != null) {
					txt.setText(String.valueOf(cur) + "%");
					txt.invalidate();
				}
				if (bar != null) {
					bar.setProgress(cur);
					bar.invalidate();
				}
				
				if (bookView != null) {
					bookView.setProgress(cur);
				}
				
				if (bookViewDownloadListener != null) {
					bookViewDownloadListener.onProgressUpdated(cur);
				}
			}
			// Tracks the last computed value even when no refresh happened.
			percent = cur;
		}
		
		@Override
		protected void onPostExecute(SocketResultSet result) {
			// Unregistering first lets a listener start a new download from inside onCompleted.
			unregisterDownloader(this);
			/**
			 * 다운로드 결과 처리
			 */
			if (result != null && result.getResCode().equals("Y")) {
				// The server's "Keph:Key:Name" value becomes the stored file name; the row is
				// updated and the date is also echoed into the result set.
				String fileName = result.getValue("Keph:Key:Name");
				bookItem.setFileName(fileName);
				bookItem.setDownloadDate(TimeUtil.formatDate());
				KephDatabaseAdapter.getInstance(mContext).updateItem("T_Books", bookItem);
				result.putValue("_download_date", bookItem.getDownloadDate());
				
				if (bookViewDownloadListener != null) {
					bookViewDownloadListener.onCompleted(true, bookItem);
				}
				
				bookItem.setComplete(true);
				bookItem.setmDownloadState(BookItem.DownloadState.COMPLETE);
				
				// send intent for widget update
				mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
			} else {
				if (bookViewDownloadListener != null) {
					bookViewDownloadListener.onCompleted(false, null);
				}
				
				bookItem.setComplete(false);
				// Failure returns the item to NOT_STARTED so it can be requested again.
				bookItem.setmDownloadState(BookItem.DownloadState.NOT_STARTED);
				
				if (result != null) {
					// A toast shows only when the server answered; a null result from an exception
					// reaches only the listener.
					CommonUtil.showToast(mContext, "Download : " + result.getResMessage());
				}
			}
			
			/**
			 * 책장 subview 처리
			 */
			if (bookView != null) {
				bookView.toggleNewBookIcon();
				bookView.bookDownloadToggled();
			}
			
			// Clearing these means the next download must call setBookItem or setBookView again.
			bookView = null;
			bookItem = null;
			
		}
		
	}
	
	private static class DownloaderLock {
		private BookDownloadTask worker;
	}

}
