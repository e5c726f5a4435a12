/*
 * Android Service that downloads one DRM book at a time. It is started by an intent with action
 * START_BOOK_DOWNLOAD that carries a parcelable BookItem under "item". startBookDownload accepts
 * only items without a file name and requires a network. It registers the task in a static slot
 * that blocks a second download until onPostExecute clears it. The task downloads and updates
 * T_Books on its background thread, then reports start, percent and completion, keyed by server id
 * and internal id, to every callback registered through the binder.
 */
package com.soltetor.viewer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import dorlato.drm.util.TimeUtil;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;

import java.io.File;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.IDSClientHandler;
import com.soltetor.viewer.provider.item.LibraryItem;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.drm.net.SocketManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;

public class KephDownloadService extends Service {
	/**
	 * Returned from onStartCommand; 2 is Service.START_NOT_STICKY, so the system does not restart
	 * the service after killing it.
	 */
	int mStartMode = 2;
	/**
	 * Defaults to false, so onUnbind returns false and onRebind is never requested.
	 */
	boolean mAllowRebind;
	
	//Downloader Instance 
	private static volatile DownloaderLock sDownloaderLock;
	//Downloader 리스너
	final RemoteCallbackList<IKephDownloadServiceCallback> mCallbacks = new RemoteCallbackList<IKephDownloadServiceCallback>();
	//application context
	private Context mContext = null;
	
	
	@Override
	public void onCreate() {
		// The application context outlives any Activity, so toasts, the database and the DRM
		// client are not tied to one screen.
		this.mContext = getApplicationContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only this action starts a download; any other action just returns the start mode.
		if(intent.getAction().equals("START_BOOK_DOWNLOAD")) {
			BookItem bookItem = intent.getParcelableExtra("item");
			Log.e("SSSSS", "is null : "+(bookItem==null));
			startBookDownload(bookItem);
		} 
		return mStartMode;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return mAllowRebind;
	}
	
	@Override
	public void onRebind(Intent intent) {
		
	}

	@Override
	public void onDestroy() {
		// Unregisters every remaining callback so no broadcast reaches clients after the service
		// is gone.
		mCallbacks.kill();
	}
	
	/**
	 * 서버 > DRM > 도서 다운로드 및 복호화 진행
	 * @param bookItem 도서 정보
	 * @return 다운로드 시작 결과 Y / N
	 */
	public boolean startBookDownload(BookItem bookItem) {
		boolean isResult = false;
		
		// Items that already have a file name are ignored and the method returns false without a
		// message.
		if (isPossibleBookDownload(bookItem)) {
			BFADevice device = new BFADevice(mContext); 
			
			if (device.isNetworkAlived()) {
				if (isDownloaderFree()) {
					BookDownloadTask worker = new BookDownloadTask();
					// Set before execute because onPreExecute runs before doInBackground assigns
					// bookItem and reads it for the start broadcast.
					worker.bookItem = bookItem;
					registerDownloader(worker);
					// Plain execute(), so on Honeycomb and later this task shares the serial
					// AsyncTask queue.
					worker.execute(bookItem);
					isResult = true;
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.message_book_isdownloading2), Toast.LENGTH_SHORT).show();
				}
			} else {
				BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity), mContext.getString(R.string.message_network_connection_fail)).show();
			}
		}
		
		return isResult;
	}
	
	/**
	 * 파일명이 없는 도서만 다운로드 가능
	 */
	public boolean isPossibleBookDownload(BookItem bookItem) {
		boolean isResult = false;
		
		// A null name, the literal text "null" or an empty string all count as not yet downloaded.
		if (bookItem != null && (bookItem.getFileName() == null || bookItem.getFileName().equals("null") || bookItem.getFileName().equals(""))) {
			isResult = true;
		}
		
		return isResult;
	}
	
	/**
	 * 다운로드가 되었는지 파일 유무로 찾기
	 */
	public boolean existsBook(BookItem bookItem) {
		boolean isResult = false;
		
		// Checks only items with a file name, resolving it in the books directory of the library
		// id and user id of the matching logon.
		if (bookItem != null && !isPossibleBookDownload(bookItem)) {
			String fileName = bookItem.getFileName();
			File epubFile;

			String lib_id = bookItem.getServerId();
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			
			epubFile = new File(FileManager.getBooksDirectory(mContext, logon.lib_id, logon.user_id), fileName);
			
			isResult = epubFile.exists();
		}
		
		return isResult;
	}
	
	/**
	 * 도서 다운로드 서비스
	 */
	class BookDownloadTask extends AsyncTask<BookItem, Integer, SocketResultSet> {
		private BookItem bookItem;
		
		@Override
		protected SocketResultSet doInBackground(final BookItem... params) {
			
			bookItem = params[0];
			/**
			 * 진행률 표시
			 */
			SocketManager.DownloadCallBack callback = new SocketManager.DownloadCallBack() {
				@Override
				public void callBackDownload(int state, int current, int max) {
					publishProgress(new Integer[]{state, current, max});
				}
			};

			/**
			 * 서버 > DRM > 도서 다운로드 및 복호화
			 */
			String lib_id = params[0].getServerId();
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			
			String drmURL = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_DRM_url");
			String version = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_Version");
			String mall_id = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_Mall_id");
			
			LibraryItem mLibrary = new LibraryItem();
			mLibrary.setDRMUrl(drmURL);
			mLibrary.setLibraryId(logon.lib_id);
			mLibrary.setUserId(logon.user_id);
			mLibrary.setUserPass(logon.user_passwd);
			
			String licenseId = params[0].getLicenseId();
			
			SocketResultSet results = null;
			try {
				results = IDSClientHandler.getManager(version).processDownloadBook(mContext, mLibrary, callback, licenseId, mall_id, false);
				// On "Y" the file name and date are saved to T_Books here on the background
				// thread, before onPostExecute runs; a null result makes this line throw, which
				// the catch turns into a null return.
				if(results.getResCode().equals("Y")) {
					String fileName = results.getValue("Keph:Key:Name");
					params[0].setFileName(fileName);
					params[0].setDownloadDate(TimeUtil.formatDate());
					KephDatabaseAdapter.getInstance(mContext).updateItem("T_Books", params[0]);
					results.putValue("_download_date", params[0].getDownloadDate());
				}
			} catch (Exception e) {
				e.printStackTrace();
				results = null;
			}
			return results;
		}
		
		@Override
		protected void onPreExecute() {
			/** 
			 * 속성값: 도서 다운로드 시작
			 */
			super.onPreExecute();
			
			// Each call is wrapped separately so a RemoteException from one client does not stop
			// the others; beginBroadcast must always be paired with finishBroadcast.
			final int N = mCallbacks.beginBroadcast();
			for(int i=0; i<N; i++) {
				try {
					mCallbacks.getBroadcastItem(i).onStarted(bookItem.getServerId(), bookItem.getInternalId());
					mCallbacks.getBroadcastItem(i).onProgressUpdated(bookItem.getServerId(), bookItem.getInternalId(), 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallbacks.finishBroadcast();
		}
		
		 /*
		 * 속성값: 도서 다운로드 진행률 표시
		 * */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			super.onProgressUpdate(progresses);
			// Example: current 300 of max 1200 gives 0.25, so cur is 25; unlike the in-process
			// downloader, every event is broadcast without throttling.
			float dCur = (float) progresses[1] / progresses[2];
			int cur = (int) (dCur * 100);
			Log.d("SDSSSSS", ""+cur);
			final int N = mCallbacks.beginBroadcast();
			for(int i=0; i<N; i++) {
				try {
					mCallbacks.getBroadcastItem(i).onProgressUpdated(bookItem.getServerId(), bookItem.getInternalId(), cur);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallbacks.finishBroadcast();
		}
		
		@Override
		protected void onPostExecute(SocketResultSet result) {
			super.onPostExecute(result);
			
			// Frees the slot before notifying clients, so a client reacting to onCompleted can
			// start the next download.
			unregisterDownloader(this);
			
			// Opened before the branch so both outcomes share the single finishBroadcast below.
			final int N = mCallbacks.beginBroadcast();
			/**
			 * 다운로드 결과 전달
			 */
			
			if (result != null && result.getResCode().equals("Y")) {
				for(int i=0; i<N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).onCompleted(bookItem.getServerId(), bookItem.getInternalId(), true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				for(int i=0; i<N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).onCompleted(bookItem.getServerId(), bookItem.getInternalId(), false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			mCallbacks.finishBroadcast();
		}
	}
	
	/**
	 * The binder exposes only callback registration; downloads are started through intents, and
	 * null callbacks are ignored.
	 */
	private final IKephDownloadService.Stub mBinder = new IKephDownloadService.Stub() {

		@Override
		public void registerCallback(IKephDownloadServiceCallback cb) throws RemoteException {
			if (cb != null) {
				KephDownloadService.this.mCallbacks.register(cb);
			}
			
		}

		@Override
		public void unregisterCallback(IKephDownloadServiceCallback cb) throws RemoteException {
			if (cb != null) {
				KephDownloadService.this.mCallbacks.unregister(cb);
			}
			
		}
		
	};
	
	private static DownloaderLock getDownlaoderLock() {
		if (sDownloaderLock == null) {
			sDownloaderLock = new DownloaderLock();
		}
		return sDownloaderLock;
	}
	
	private static boolean isDownloaderFree() {
		return getDownlaoderLock().worker == null;
	}
	
	/**
	 * Fills the slot only when empty; startBookDownload has already checked, so this returns true
	 * there.
	 */
	private static boolean registerDownloader(BookDownloadTask worker) {
		if (isDownloaderFree()) {
			getDownlaoderLock().worker = worker;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears the slot only if it still holds this exact worker.
	 */
	private static void unregisterDownloader(BookDownloadTask worker) {
		final BookDownloadTask locked = getDownlaoderLock().worker;
		if (locked != null && locked == worker) {
			getDownlaoderLock().worker = null;
		}
	}
	
	private static class DownloaderLock {
		private BookDownloadTask worker;
	}
}
