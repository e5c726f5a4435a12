/*
 * Keeps a queue of purchased e-books and fetches them one at a time. The head of the queue is the
 * active item, held in _downPurchase. Adding to an empty queue sends a license request. The
 * response, chosen by the prefix of the request identifier, then does one of three things: runs
 * the DRM helper on a single-thread executor, starts an AsyncDownloader to a hex-named file, or
 * registers the book directly with no download. Once a book is stored it is inserted into the
 * local database and synced. The sync result shows a notification, sends a broadcast and calls
 * delToDownLoadManager, which removes the head and requests the license for the next item.
 * Listener callbacks are posted to the main thread, and DRM progress broadcasts are handled on a
 * dedicated HandlerThread.
 */
package com.garvirio.crema.lunar.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.PublishTimeUtil;
import com.garvirio.crema.module.network.http.JHHttpConnection.IConnListener;
import com.garvirio.crema.module.network.http.JHHttpConnection.IDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.publicmodule.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CremaBookDownloadManager {
	//반드시 사용되는 값의 배열 위치과 일치해야 한다
	static final String[] IDENTIFIER_DRM = { "undrm", "kpc", "lwd", "draledex" };
	static final String IDENTIFIER_UNDRM = "undrm";
	static final String IDENTIFIER_PURCHASE = "purchase";
	static final String IDENTIFIER_SYNC = "purchase_sync";
	static final String IDENTIFIER_LWD = "lwd";
	static final String IDENTIFIER_KPC = "kpc";
	static final String IDENTIFIER_DRALEDEX = "draledex";
	static final String IDENTIFIER_LAST_READ_SYNC = "lastreadsync";
	/**
	 * Broadcast action sent from notifyNbroadcast after each finished book; the extra named on the
	 * next line carries that book's uniqueId.
	 */
	public static final String BROADCAST_BOOK_DOWN_SUCCESS_FILTER = "com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK";
	public static final String BROADCAST_BOOK_DOWN_SUCCESS_BOOK = "com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_BOOK";

	/**
	 * Values stored in mStatus. DOWNNLOAD is set when a license request starts, REGISTER when a
	 * stored file is being inserted into the database, and NONE when the queue is emptied or the
	 * active item has vanished.
	 */
	public static int DOWNNLOAD = 0;
	public static int REGISTER = 1;
	public static int NONE = 2;
	public static int OPEN = 3;
	
	public int mStatus = NONE;
	private static CremaBookDownloadManager _instance = null;
	private Gson _gson = new Gson();
	private DBHelper _dbHelper = null;
	/**
	 * Replaced by each non-undrm download; its listener is idownloadListener.
	 */
	private AsyncDownloader mKpcBookDownloader = null;
	private UnDrmHelper _drmHelper;
	/**
	 * Replaced by each undrm download; cancel() on it sets the abort flag on the shared
	 * _drmHelper.
	 */
	private unDrmProcessTask mUnDrmDownloader;
	private BookInfo mBookInfo;
	private UnDrmCallbackReciever unDrmCallbackReciever;
	/**
	 * The item whose license request or download is running. It is set only by requestGetDRM, so
	 * it tracks the queue head and is null when nothing is active.
	 */
	public PurchaseInfo  _downPurchase = null;
	/**
	 * Download queue in insertion order; index 0 is the active item, and an item stays in the list
	 * until delDownloadBook or removePurchaseInfo drops it.
	 */
	private ArrayList<PurchaseInfo> _purchaseInfos;

	private Context _context = null;
	/**
	 * Last license response received, overwritten by every branch of connectionSuccess.
	 */
	static ResLicenseDRM _res;
	/**
	 * A single worker thread, so DRM processes queued here run one after another and never overlap
	 * on the shared _drmHelper.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Used by failAlert for result code 903 to tell a first failure from a repeated one on the
	 * same item.
	 */
	private PurchaseInfo prevPurchaseInfo; // For error handling
	private HandlerThread broadcastThread;
	/**
	 * Handler on broadcastThread, passed to registerReceiver so UnDrmCallbackReciever.onReceive
	 * runs off the main thread.
	 */
	private Handler broadcastHandler;
	private Handler uiThreadHandler;
	/**
	 * Created fresh for each undrm download; the receiver uses it to limit how often progress is
	 * forwarded.
	 */
	private PublishTimeUtil timeUtil;

	/**
	 * Keeps the application context rather than the caller's, so the singleton does not hold on to
	 * an Activity. Starts the HandlerThread here so broadcastHandler is ready before the first
	 * receiver is registered.
	 */
	private CremaBookDownloadManager(Context context) {
		_context = context.getApplicationContext();
		_dbHelper = DBHelper.getInstance(_context);
		Looper looper = Looper.getMainLooper();
		uiThreadHandler = new Handler(looper);
		_drmHelper = new UnDrmHelper();
		listeners = new ArrayList<IAddBookListener>();
		_purchaseInfos = new ArrayList<PurchaseInfo>();
		
		broadcastThread = new HandlerThread("undrm_progress_broadcast_handle_thread");
		broadcastThread.start();
		looper = broadcastThread.getLooper();
		broadcastHandler = new Handler(looper);
	}
	
	/**
	 * Created lazily on the first call; the context passed on any later call is ignored.
	 */
	public static CremaBookDownloadManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new CremaBookDownloadManager(context);
		}
		return _instance;
	}
	
	@Deprecated
	public void setDBHelper(DBHelper helper) {
	}
	
	/**
	 * A listener already in the list is not added again, so each listener gets one call per event.
	 */
	public void addDownloadListener(IAddBookListener listener) {
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(IAddBookListener listener) {
		if (listeners.contains(listener) == true) {
			listeners.remove(listener);
		}
	}

	public boolean isCurrentDownloadingItem(PurchaseInfo info) {
		return (_downPurchase != null) && (_downPurchase.equals(info));
	}

	@Deprecated
	public void setBroadcastContext(Context broadcastcontext) {
	}
	
	@Deprecated
	public synchronized void addDownloadBook(Context context, PurchaseInfo purchaseInfo)
	{
		addDownloadBook(purchaseInfo);
	}

	/**
	 * Checks the rental period by default; pass false to the overload below to skip that check.
	 */
	public synchronized void addDownloadBook(PurchaseInfo purchaseInfo){
		addDownloadBook( purchaseInfo, true );
	}

	/**
	 * Rejects items whose isCdnUpload is not "1". When isCheckRent is set, it also rejects expired
	 * rentals unless download is "2". Items already queued are ignored. If the queue is empty, the
	 * item becomes active and its license is requested at once; otherwise it waits until
	 * delToDownLoadManager reaches it. The ongoing notification is refreshed either way.
	 */
	public synchronized void addDownloadBook(PurchaseInfo purchaseInfo, boolean isCheckRent) {
		
		if(!"1".equals(purchaseInfo.isCdnUpload))
		{
			Log.d("yes24", "addDownloadBook not ready");
			//아직 다운 준비가 되지 않음
			return;
		}
		else if( isCheckRent && Utils.isRentType(purchaseInfo) && !Utils.isAvailableRent(purchaseInfo) && !"2".equals(purchaseInfo.download) )
		{
			Log.d("yes24", "addDownloadBook rent date out");
			return;
		}

		if (hasPurchase(purchaseInfo)) {
			Log.d("yes24", "addDownloadBook exist");
			return;
		}

		// Only this path and delToDownLoadManager call requestGetDRM, which keeps a single license
		// request and download running at a time.
		if ( _purchaseInfos.size() == 0) {
			Log.d("yes24", "addDownloadBook start drm request");
			_purchaseInfos.add(purchaseInfo);
			requestGetDRM(purchaseInfo);
			onBookDownloading();
		} else {
			Log.d("yes24", "addDownloadBook queue added");
			_purchaseInfos.add(purchaseInfo);
		}

		notificationDownloading();
	}
	
	/**
	 * Removes one trailing slash. For example, "/base/UNDRM/" becomes "/base/UNDRM", and a path
	 * with no trailing slash is returned as is.
	 */
	private String getPathWithoutLastFileSeparator(String path) {
		if (path.endsWith("/")) {
			return path.substring(0, path.length()-1);
		} else {
			return path;
		}
	}
	
	/**
	 * Removes the given entry and returns the new head, or null when nothing is left. An empty
	 * queue, or a null head, resets the state: the progress receiver is unregistered, mStatus
	 * becomes NONE and _downPurchase is cleared. Only the empty-queue case also tells listeners
	 * the queue is clear.
	 */
	public synchronized PurchaseInfo delDownloadBook(PurchaseInfo purchaseInfo) {
		
		Boolean is = _purchaseInfos.remove(purchaseInfo);
		Log.d("redpig", "===== delete : " + is);

		PurchaseInfo info = null;
		if (_purchaseInfos.isEmpty() == false) {
			info = _purchaseInfos.iterator().next();
			if (info == null || info.equals("")) {
				if (unDrmCallbackReciever != null) {
					_context.unregisterReceiver(unDrmCallbackReciever);
				}
				mStatus = NONE;
				_downPurchase = null;
				unDrmCallbackReciever = null;
				info = null;
			}
		} else {
			onBookDownloadClear();
			if (unDrmCallbackReciever != null) {
				_context.unregisterReceiver(unDrmCallbackReciever);
			}
			mStatus = NONE;
			_downPurchase = null;
			unDrmCallbackReciever = null;
			info = null;
		}

		return info;
	}

	/**
	 * If the item is the active one, its running transfer is stopped first. The entry is then
	 * removed from the queue whether or not it was active.
	 */
	public synchronized void cancelDownloadBook(PurchaseInfo purchaseInfo) {
		Log.d("kgbvsfbi", "cancelDownloadBook : " + purchaseInfo.title);
		if ((_downPurchase != null) && (_downPurchase.equals(purchaseInfo))) {
			cancelDownloadingBook(purchaseInfo);
		}
		removePurchaseInfo(purchaseInfo);
	}

	/**
	 * Removing by index while scanning works here because hasPurchase keeps entries unique. This
	 * method does not request the next license; when the queue ends empty it unregisters the
	 * receiver, resets the state and notifies listeners.
	 */
	private synchronized void removePurchaseInfo(PurchaseInfo purchaseInfo) {
		for ( int i = 0; i < _purchaseInfos.size(); i++) {
			if (_purchaseInfos.get(i).equals(purchaseInfo)) {
				_purchaseInfos.remove(i);
			}
		}

		if (isEmpty()) {
			mStatus = NONE;

			if (unDrmCallbackReciever != null) {
				_context.unregisterReceiver(unDrmCallbackReciever);
			}
			mStatus = NONE;
			_downPurchase = null;
			unDrmCallbackReciever = null;
			onBookDownloadClear();
		}

		notificationDownloading();
	}

	/**
	 * For drmType "1" it sets the DRM abort flag and removes the entry at once. Other types cancel
	 * the AsyncDownloader and leave removal to the caller. When cancelDownloadBook is the caller,
	 * a second removal of the same entry finds nothing left to remove.
	 */
	public synchronized void cancelDownloadingBook(PurchaseInfo purchaseInfo) {
		Log.d("kgbvsfbi", "cancelDownloadingBook : " + purchaseInfo.title);
		if (purchaseInfo.drmType.equals("1")){
			if (mUnDrmDownloader != null) {
				mUnDrmDownloader.cancel();
			}
			removePurchaseInfo(purchaseInfo);
		} else {
			if (mKpcBookDownloader != null) {
				mKpcBookDownloader.cancel(true);
				Log.e(">>>>", "mKpcBookDownloader.isCancelled()" + mKpcBookDownloader.isCancelled());
			} else {
				removePurchaseInfo(purchaseInfo);
			}
		}
	}

	public synchronized Boolean isEmpty() {
		return _purchaseInfos.isEmpty();
	}
	
	/**
	 * Linear scan that uses PurchaseInfo.equals, so two different objects count as the same
	 * purchase if equals says so.
	 */
	public synchronized Boolean hasPurchase(PurchaseInfo purchaseInfo) {
		Iterator<PurchaseInfo> iterator = _purchaseInfos.iterator();
		while (iterator.hasNext()) {
			PurchaseInfo info = iterator.next();
			if (info.equals(purchaseInfo)) {
				return true;
			}	
		}

		return false;
	}
	
	public synchronized int getDownloadStatus() {
		return mStatus;
	}

	/**
	 * Marks the item active, then checks free space against fileSize, which must parse as a long.
	 * If space is short it shows a toast and calls delToDownLoadManager, which drops this item and
	 * moves on to the next. Otherwise it sends the license request, and the reply arrives at
	 * iconnListener tagged with IDENT.
	 */
	private synchronized void requestGetDRM(PurchaseInfo purchaseInfo) {
		this.mStatus = DOWNNLOAD;
		this._downPurchase = purchaseInfo;

		if (!Utils.isAvailableDiskSpace(this._context, Long.parseLong(this._downPurchase.fileSize))) {
			uiThreadHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(_context, _context.getText(R.string.out_of_disk_space), Toast.LENGTH_LONG).show();
				}
			});

			//현재 다운로드 중인 파일이 넘어 있는경우 삭제 처리 한다
			delToDownLoadManager();
			return;
		}

		// A drmType outside "1" to "4" gives an index outside IDENTIFIER_DRM, and a non-numeric
		// one fails in Integer.parseInt.
		final String IDENT = IDENTIFIER_DRM[Integer.parseInt(this._downPurchase.drmType) - 1] + ";" + purchaseInfo.uniqueId;
		ReqGetDRMLicense reqUnDrm = new ReqGetDRMLicense();

		String rentStartTime = purchaseInfo.rentStartDate;
		// A missing or empty rent date is sent as the current time, formatted as "yyyy-MM-dd
		// HH:mm:ss". The end date is filled the same way below.
		if(purchaseInfo.rentStartDate == null || purchaseInfo.rentStartDate.length() <= 0)
		{
			rentStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}
		String rentEndTime = purchaseInfo.rentEndDate;
		if(purchaseInfo.rentEndDate == null || purchaseInfo.rentEndDate.length() <= 0)
		{
			rentEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}

		reqUnDrm.setData(purchaseInfo.storeId //storeId
				, purchaseInfo.userNo //userNo
				, purchaseInfo.drmType //drmType
				, purchaseInfo.productType //productType
				, purchaseInfo.productCode //productCode
				, purchaseInfo.ebookCode //ebookCode
				, purchaseInfo.orderDetailSeq //orderDetailSeq
				, purchaseInfo.purchaseListSeq//purchaseListSeq
				, purchaseInfo.rentPeriod
				, rentStartTime //rentStartDate
				, rentEndTime//rentEndDate
				, purchaseInfo.saleType //saleType
				, purchaseInfo.sellerOrderCd //sellerOrderCd
				, purchaseInfo.ebookId
				, 2
		);
		Log.i("park", reqUnDrm.toJson());
		// The identifier is passed through unchanged and returned to connectionSuccess or
		// connectionFailed, which read its prefix.
		CremaRequest.send(this._context, iconnListener, Const.LICENSE_URL, reqUnDrm, IDENT, new CremaDataSet(ResLicenseDRM.class));
	}

	/**
	 * A null savePath means an undrm book: the license goes to unDrmProcessTask on the executor.
	 * Otherwise license is the URL handed to AsyncDownloader together with savePath. Progress
	 * starts at 0 of 100. The receiver is registered only once and stays registered until the
	 * queue is emptied.
	 */
	private synchronized void downloadBook(String license, String savePath) {
		broadcastAddBookProgress(_downPurchase, 0, 100);
		if (unDrmCallbackReciever == null) {
			unDrmCallbackReciever = new UnDrmCallbackReciever();
			_context.registerReceiver(unDrmCallbackReciever, new IntentFilter("BR_UNDRM_FILTER"), null, broadcastHandler);
		}

		// Both checks below use the record read here. An older record is deleted if the rental can
		// be extended or the content was updated, so a fresh one can be inserted after the
		// download.
		BookInfo existBookInfo = _dbHelper.selectBookInfo(_downPurchase);

		if (existBookInfo != null && Utils.isExtendRentDate(existBookInfo, _downPurchase)) {
			//연장 가능 하다면 이전 도서는  DB 삭제 후 최신 정보 유지 하도록 처리
			_dbHelper.deleteBookInfo(existBookInfo);
			Utils.DeleteBook(existBookInfo);
		}
		//update처리
		if (existBookInfo != null && Utils.isUpdateContents(existBookInfo, _downPurchase)) {
			//콘텐츠가 갱신되었다면 이전 도서는  DB 삭제 처리
			_dbHelper.deleteBookInfo(existBookInfo);
			Utils.DeleteBook(existBookInfo);
		}
		if (savePath == null){
			Log.d("yes24", "downloadBook : unDrmProcessTask");
			timeUtil = new PublishTimeUtil();
			_drmHelper.setContext(_context);
			_drmHelper.setDeviceID(DeviceUUID.getDeviceId());
			mUnDrmDownloader = new unDrmProcessTask(license);
			executor.execute(mUnDrmDownloader);
		} else {
			Log.d("yes24", "downloadBook : AsyncDownloader");
			mKpcBookDownloader = new AsyncDownloader();
			mKpcBookDownloader.addDownloadListener(idownloadListener);
			mKpcBookDownloader.execute(new String[] {license, savePath});
		}
	}
	
	/**
	 * Each listener dispatch below is posted to the main thread, so listeners are always called
	 * and iterated on that thread, whatever thread raised the event.
	 */
	private void onBookDownloading() {
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (IAddBookListener listener : listeners) {
					if (listener != null) {
						listener.onBookDownloading();
					}
				}	
			}
		});
	}
	
	private void onBookDownloadClear() {
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (IAddBookListener listener : listeners) {
					if (listener != null) {
						listener.onBookDownloadClear();
					}
				}
			}
		});
	}
	
	private void broadcastAddBookSuccess(final PurchaseInfo purchaseInfo) {
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (IAddBookListener listener : listeners) {
					if (listener != null) {
						listener.addBookSuccess(purchaseInfo);	
					}
				}
			}
		});
	}
	
	private void broadcastAddBookProgress(final PurchaseInfo purchaseInfo, final int now, final int total) {
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (IAddBookListener listener : listeners) {
					if (listener != null) {
						listener.addBookProgress(purchaseInfo, now, total);	
					}
				}
			}
		});
	}
	
	/**
	 * erorcode is 0 for cancels and generic failures, the DRM result for helper errors, or the
	 * disk-space code when storage ran short.
	 */
	private void broadcastAddBookFailed(final PurchaseInfo purchaseInfo, final long erorcode) {
		Log.i("yes24", "broadcastAddBookFailed uniqueId = "+purchaseInfo+ "erorcode = "+  erorcode);
		uiThreadHandler.post(new Runnable() {
			public void run() {
				for (IAddBookListener listener : listeners) {
					if (listener != null) {
						listener.addBookFailed(purchaseInfo, erorcode);	
					}
				}
			}
		});
	}
	
	/**
	 * Moves the queue forward by removing the active item. If another item is waiting and the
	 * network is up, that item's license is requested. With no network, every download is cleared,
	 * a toast is shown and false is returned. An empty queue just notifies listeners and clears
	 * _downPurchase.
	 */
	public synchronized boolean delToDownLoadManager() {
		Log.d("yes24", "delToDownLoadManager");
		PurchaseInfo delPurchaseInfo = null;
		if (isEmpty() == false) {
			 delPurchaseInfo = delDownloadBook(_downPurchase);
		} else {
			onBookDownloadClear();
		}

		if (delPurchaseInfo != null) {
			if(!NetworkUtil.isNetworkStat(_context))
			{
				clearAllDownload();
				uiThreadHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(_context, _context.getText(R.string.need_check_network), Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}

			requestGetDRM(delPurchaseInfo);
		} else {
			onBookDownloadClear();
			_downPurchase = null;
		}

		notificationDownloading();

		return true;
	}

	/**
	 * Cancels both kinds of transfer and empties the queue. The isEmpty check that follows always
	 * passes, so the receiver is unregistered and the state is reset.
	 */
	public void clearAllDownload() {
		if (mUnDrmDownloader != null) {
			mUnDrmDownloader.cancel();
		}

		if (mKpcBookDownloader != null) {
			mKpcBookDownloader.cancel(true);
		}

		_purchaseInfos.clear();
		if (isEmpty()) {
			mStatus = NONE;

			if (unDrmCallbackReciever != null) {
				_context.unregisterReceiver(unDrmCallbackReciever);
			}
			mStatus = NONE;
			_downPurchase = null;
			unDrmCallbackReciever = null;
			onBookDownloadClear();
		}
	}
	
	/**
	 * Handles license replies. If the active item was removed while the request was in flight, the
	 * reply is dropped and mStatus is set to NONE. undrm saves the server's rent dates and passes
	 * the license to the DRM helper. kpc uses the license itself as the download URL. lwd uses
	 * maDownloadUrl and copies the three ma identifiers. draledex skips downloading and registers
	 * the book at once.
	 */
	IConnListener iconnListener = new IConnListener() {

		@Override
		public synchronized void connectionSuccess(IDataSet result, String identifier) {
			Log.d("kgbvsfbi", "connectionSuccess() : "+identifier);
			// For example, "kpc;123" yields "kpc". Prefixes such as "purchase" match none of the
			// branches below and are ignored.
			String IDENT = identifier.split(";")[0];

			if (_downPurchase == null || !hasPurchase(_downPurchase)) {
				mStatus = NONE;
			} else {

				if(IDENT.equals(IDENTIFIER_UNDRM)){
					ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) result).getData();
					_res = res;
					Log.d("redpig", res.toJson() );
					if (res.isSuccess()) {
						String drmLicense = res.license;
						_downPurchase.rentStartDate = res.rentStartDate;
						_downPurchase.rentEndDate = res.rentEndDate;
						_downPurchase.download = "1";
						// download is set to "1" and saved before the DRM process starts, so the
						// purchase record shows the download as begun.
						_dbHelper.updatePurchaseInfo(_downPurchase);
						downloadBook(drmLicense, null);
					} else {
						Log.d("redpig", "=====" + IDENT + " : " + res.resultCode + ", " + res.resultMessage);
						failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
					}
				} else if(IDENT.equals(IDENTIFIER_KPC)){
					ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) result).getData();
					_res = res;
					Log.d("redpig", res.toJson() );
					String drmLicense = "";
					if (res.isSuccess()) {
						drmLicense = res.license;
						Log.d("redpig", "===== " + drmLicense);
						if (drmLicense == null) {
							Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();
							if (delToDownLoadManager())
								broadcastAddBookFailed(_downPurchase, 0);
						} else {
							String savePath = makeSaveBookPath();
							downloadBook(drmLicense, savePath);
						}
					} else {
						Log.d("redpig", "=====" + IDENT + " : " + res.resultCode + ", " + res.resultMessage);
						failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
					}
				}else if(IDENT.equals(IDENTIFIER_LWD)){
					ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) result).getData();
					_res = res;

					if (res.isSuccess()) {
						String url = res.maLicenseInfo.maDownloadUrl;
						Log.d("redpig", "===== " + url);
						Log.d("redpig", "===== " + res.toJson());
						if (url == null) {
							Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();
							if (delToDownLoadManager())
								broadcastAddBookFailed(_downPurchase, 0);
						} else {
							String savePath = makeSaveBookPath();

							_downPurchase.maCid = res.maLicenseInfo.maCid;
							_downPurchase.maLicenseId = res.maLicenseInfo.maLicenseId;
							_downPurchase.maSpId = res.maLicenseInfo.maSpId;

							downloadBook(url, savePath);
						}
					} else {
						Log.d("redpig", "=====" + IDENT + " : " + res.resultCode + ", " + res.resultMessage);
						failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
					}
				}else if(IDENT.equals(IDENTIFIER_DRALEDEX)){
					ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) result).getData();
					Log.d("redpig", res.toJson() );
					_res = res;
					if (res.isSuccess()) {
						// Converts the purchase to a BookInfo through a JSON round trip, so fields
						// with matching names in both classes are copied over.
						mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);
						// No file is fetched here; savePath holds the server URL and the local
						// target path joined by "^".
						mBookInfo.savePath = res.downloadUrl + "^" + makeSaveBookPath();
						mBookInfo.maCid = res.contentId;
						mBookInfo.maLicenseId = res.licenseId;
						mBookInfo.maSpId = res.spid;
						mStatus = REGISTER;
						insertBookInfo(mBookInfo);
						bookSync(mBookInfo);
					}else{
						Log.d("redpig", "=====" + IDENT + " : " + res.resultCode + ", " + res.resultMessage);
						failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
					}
				}
			}
		}

		@Override
		public synchronized void connectionFailed(int errorCode, String errorMessage, String identifier) {
			Log.d("kgbvsfbi", "connectionFailed() : "+errorMessage+ "errrorcode = "+errorCode + "identifier = "+identifier);

			if (_downPurchase == null) {
				Log.d("redpig", "===== connectionFailed" + errorMessage + " failed");
			} else {
				broadcastAddBookFailed(_downPurchase, errorCode);
				delToDownLoadManager();
			}
		}

		@Override
		public synchronized void connectionProgress(int now, int total) {
			Log.d("redpig", "=====값이 오나?");
			broadcastAddBookProgress(_downPurchase, now, total);
		}
	};
	
	/**
	 * Callbacks from AsyncDownloader for kpc and lwd downloads. Success registers and syncs the
	 * book. Failure reports an error and moves the queue forward.
	 */
	AsyncDownloader.IDownloadListener idownloadListener = new AsyncDownloader.IDownloadListener() {
		
		@Override
		public synchronized void downloadSuccess(final String url, final String savePath) {
			mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);
			mBookInfo.savePath = savePath;
			mStatus = REGISTER;
			insertBookInfo(mBookInfo);
			bookSync(mBookInfo);
		}
		
		@Override
		public synchronized void downloadFailed(final String url) {
			long iRes = 0;
			boolean isAvailableDiskSpace = Utils.isAvailableDiskSpace(_context, Long.parseLong(_downPurchase.fileSize));
			Log.i("yes24", "downloadFailed isAvailableDiskSpace = "+isAvailableDiskSpace);
			if(!isAvailableDiskSpace)
				iRes = 0xC1120011L;

			broadcastAddBookFailed(_downPurchase, iRes);
			delToDownLoadManager();
		}
		
		@Override
		public synchronized void downloadProgress(final String url, final int now, final int total) {
			// Drops progress that arrives after the active item has been cleared.
			if(_downPurchase != null && _downPurchase.toJson().length() > 0  )
			{
				broadcastAddBookProgress(_downPurchase, now, total);
			}
		}
	};
	
	/**
	 * Builds the file name from ebookCode followed by storeId in hex. For example, "AB" + "1"
	 * gives "AB1", which becomes "414231", and the contentsType extension is then added, all under
	 * the book base path.
	 */
	private String makeSaveBookPath() {
		String fileName = stringToHex(_downPurchase.ebookCode + _downPurchase.storeId);
		return Const.getBookBasePath() + fileName + "." + _downPurchase.contentsType;
	}
	
	/**
	 * Writes each char as its code in uppercase hex, at least two digits wide. For example, 'A'
	 * becomes "41", while a char above 0xFF takes more than two digits, so the output length is
	 * not always twice the input.
	 */
	public String stringToHex(String s){
	    String result = "";
	    for (int i=0; i < s.length(); i++) {
	        result += String.format("%02X", (int)s.charAt(i));
	    }   
	    return result;
	}
	
	/**
	 * Puts the book on the first shelf returned for type below '4', so at least one such shelf
	 * must exist. It stamps the download time and resets the sync, favourite and progress fields.
	 * For set products (productType "1") and series (seriesCode other than "0"), it also makes
	 * sure a parent record exists and carries the earliest rental end date.
	 */
	private void insertBookInfo(BookInfo bookInfo) {
		ArrayList<BookShelf> shelfs = _dbHelper.selectBookShelfList("type<'4'");
		BookShelf shelf = shelfs.get(0);
		bookInfo.downloadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		bookInfo.bookshelfId = shelfs.get(0).bookshelfId;
		bookInfo.ebookSyncStatusCd = "U";
		bookInfo.lastPageSyncSeq = "0";
		bookInfo.favor = "0";
		bookInfo.lastReadPercent = "0";

		_dbHelper.insertBookInfo(bookInfo);

		//세트와 시리즈 도서인 경우 임시등록된 부모가 있는 경우와 없는 경우 체크해서 처리한다
		if(bookInfo.productType.equals(Integer.toString(1)))
		{
			BookInfo setBook = _dbHelper.selectBookInfoSetParent(bookInfo.productCode, bookInfo.sellerOrderCd);
			// With no parent in the book table, the parent is copied from the purchase table and
			// given this child's download date, shelf and rental end date.
			if(setBook == null ){
				setBook = _dbHelper.selectPurchaserInforSetParent(bookInfo.productCode, bookInfo.sellerOrderCd);

				if(setBook != null){
					setBook.downloadDate = bookInfo.downloadDate;
					setBook.bookshelfId = bookInfo.bookshelfId;
					setBook.rentEndDate = bookInfo.rentEndDate;
	
					_dbHelper.insertBookInfo(setBook);
				}
			}else{
				// Compares the dates as strings, which gives time order when both use the same
				// fixed-width format. For example, "2020-01-05 00:00:00" is less than "2020-02-01
				// 00:00:00", so the parent takes the earlier date.
				if(!TextUtils.isEmpty(bookInfo.rentEndDate) && bookInfo.rentEndDate.compareTo(setBook.rentEndDate) < 0)
				{
					setBook.rentEndDate = bookInfo.rentEndDate;
					_dbHelper.updateBookInfo(setBook);
				}
			}
		}

		if(!bookInfo.seriesCode.equals("0"))
		{
			BookInfo seriesBook = _dbHelper.selectBookInfoSeriesParent(bookInfo.seriesCode);
			if(seriesBook == null ){
				
				seriesBook = _dbHelper.selectPurchaseInfoSeriesParent(bookInfo.seriesCode);

				if(seriesBook != null){
					seriesBook.downloadDate = bookInfo.downloadDate;
					seriesBook.bookshelfId = bookInfo.bookshelfId;
					seriesBook.rentEndDate = bookInfo.rentEndDate;
	
					_dbHelper.insertBookInfo(seriesBook);
				}
			}else{
				if(!TextUtils.isEmpty(bookInfo.rentEndDate) && bookInfo.rentEndDate.compareTo(seriesBook.rentEndDate) < 0)
				{
					seriesBook.rentEndDate = bookInfo.rentEndDate;
					_dbHelper.updateBookInfo(seriesBook);
				}
			}
		}

	}

	/**
	 * Every sync callback, including progress, runs notifyNbroadcast, so the queue moves on
	 * whether the sync succeeds or fails.
	 */
	private void bookSync(final BookInfo bookInfo) {
		Log.d("kgbvsfbi", "bookSync");
		SyncEbookService service = new SyncEbookService();
		service.setConnectionListener(new IConnListener() {
			
			@Override
			public void connectionSuccess(IDataSet result, String identifier) {
				notifyNbroadcast(bookInfo);
			}
			
			@Override
			public void connectionProgress(int now, int total) {
				notifyNbroadcast(bookInfo);
			}
			
			@Override
			public void connectionFailed(int errorCode, String errorMessage, String identifier) {
				notifyNbroadcast(bookInfo);
			}

		});

		service.requestSyncEbook(_context, bookInfo,  null);
	}

	/**
	 * Shows the completion notice and moves the queue forward. It then broadcasts the finished
	 * uniqueId. If that id matches the one saved under KEY_OPEN_BOOK_UNIQUE_ID, it broadcasts an
	 * open request carrying the BookInfo and clears the saved id, so the book is opened only once.
	 */
	private void notifyNbroadcast(BookInfo bookInfo) {
		notification(bookInfo.title);
		delToDownLoadManager();
		
		//도서 다운로드가 완료 되면 도서다운로드 완료 메세지를 보낸다
	    Intent in = new Intent(BROADCAST_BOOK_DOWN_SUCCESS_FILTER);
	    in.putExtra(BROADCAST_BOOK_DOWN_SUCCESS_BOOK, bookInfo.uniqueId);
        _context.sendBroadcast(in);

        //열기 대기 중인 도서의 다운로드가 끝나면 리더 실행을 요청한다
        String uniqueId = JHPreferenceManager.getInstance(_context, "pref").getString("KEY_OPEN_BOOK_UNIQUE_ID", null);
        if(!TextUtils.isEmpty(uniqueId) && JHPreferenceManager.getInstance(_context, "pref").getString("KEY_OPEN_BOOK_UNIQUE_ID", null).equals(bookInfo.uniqueId))
        {
        	in = new Intent("yes24.intent.action.OPEN_BOOK");
        	in.putExtra("INTENT_EXTRA_KEY_OPEN_BOOK", bookInfo);
        	_context.sendBroadcast(in);
        	
        	JHPreferenceManager.getInstance(_context, "pref").setString("KEY_OPEN_BOOK_UNIQUE_ID", null);
        }

	}

	/**
	 * Known result codes map to string resources, and any other code is shown as code plus
	 * message. Each shown failure reports code 0 to listeners and moves the queue forward. For
	 * 903, when prevPurchaseInfo is null or equals the active item, the message is shown and
	 * prevPurchaseInfo is reset.
	 */
	private void failAlert(String uniqueId, String resultCode, String resultMessage) {
		String alertMessage = "";
		if (resultCode.equals("-100")) {
			alertMessage = _context.getString(R.string.error_License_Issue_Fail);
		} else if (resultCode.equals("-101")) {
			alertMessage = _context.getString(R.string.error_License_Issue_Data_InVaild);
		} else if (resultCode.equals("-102")) {
			alertMessage = _context.getString(R.string.error_License_Issue_date_expire);
		} else if (resultCode.equals("903")) {
			if ((prevPurchaseInfo == null) || (prevPurchaseInfo.equals(_downPurchase))) {
				alertMessage = "[error code:" + resultCode + "] " + resultMessage;
				prevPurchaseInfo = null;
			} else {
				// This branch shows nothing and does not move the queue. After 3000 ms it records
				// the active item and requests its license again.
				uiThreadHandler.postDelayed(new Runnable() {
					public void run() {
						prevPurchaseInfo = _downPurchase;
						requestGetDRM(_downPurchase);
					}
				}, 3000);
				return;
			}
		} else {
			alertMessage = resultCode + ", " +  resultMessage;
		}
		
		Toast.makeText(_context, alertMessage,  Toast.LENGTH_SHORT).show();
		broadcastAddBookFailed(_downPurchase, 0);
		delToDownLoadManager();
	}
	
	/**
	 * Large custom models get a toast. Other devices get notification id 2, which opens the app's
	 * launch activity, so it does not replace the ongoing notification with id 1.
	 */
	private void notification(String title) {
		if (Utils.isCustomLargeModel()) {
			Toast.makeText(_context, title+_context.getString(R.string.book_down_end_noti), Toast.LENGTH_SHORT).show();
		} else {
			NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
			String packageName = _context.getPackageName();
			Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 		
			PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder nCompatBuilder = new NotificationCompat.Builder(_context);
			nCompatBuilder.setSmallIcon(R.drawable.icon_notification);
			nCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(),R.drawable.crema_icon));
			nCompatBuilder.setContentTitle(_context.getString(R.string.book_down_end_noti_title));
			nCompatBuilder.setContentText(title+_context.getString(R.string.book_down_end_noti));
			nCompatBuilder.setContentIntent(pendingIntent);
			nCompatBuilder.setAutoCancel(true);

			// A channel id is set only from Android O on, since notification channels exist only
			// there.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				nCompatBuilder.setChannelId("channel_id_download");
			}

			notificationManager.notify(2, nCompatBuilder.build());
		}
	}
	
	/**
	 * Notification id 1 mirrors the queue. Its title uses the active item's title, and its text
	 * the queue size; for example, three queued books give a count of 3. It is cancelled once the
	 * queue is empty.
	 */
	private void notificationDownloading() {
		NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (_purchaseInfos.size() > 0) {
			String packageName = _context.getPackageName();
			Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 		
			PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder nCompatBuilder = new NotificationCompat.Builder(_context);
			nCompatBuilder.setSmallIcon(R.drawable.icon_notification);
			nCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(),R.drawable.crema_icon));
			
			nCompatBuilder.setContentTitle(String.format("%s 다운로드 중...", _downPurchase.title));
			nCompatBuilder.setContentText(String.format("총 %d권 다운로드 중입니다.", _purchaseInfos.size()));
			
			nCompatBuilder.setContentIntent(pendingIntent);
			nCompatBuilder.setAutoCancel(true);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				nCompatBuilder.setChannelId("channel_id_download");
			}

			notificationManager.notify(1, nCompatBuilder.build());
		} else {
			notificationManager.cancel(1);
		}
	}
	
	/**
	 * Runs on the single-thread executor. It prepares the UNDRM folder and sets up the shared
	 * helper, then blocks in startDrmProcess2. A result of 0 means success. On success, the
	 * leftover files are cleaned up according to the save-path preference, and the book is
	 * registered and synced. Any other result deletes the partial files and reports either a
	 * cancel or an error.
	 */
	class unDrmProcessTask implements Runnable {

		private String license;
		private String contentsType;
		private String fileSize;
		
		public unDrmProcessTask(String license) {
			this.license = license;
		}
		
		@Override
		public void run() {
			
			if (_downPurchase == null) {
				delToDownLoadManager();
			} else {
				contentsType = _downPurchase.contentsType;
				fileSize = _downPurchase.fileSize;
				Log.i("yes24", "unDrmProcessTask run()");
				
				// The base path may not be set yet if the process started through this path, so it
				// is initialised on demand before building orgPath.
				if( Const.getBookBasePath() == null )
					Const.initPath( _context );
				String orgPath = Const.getBookBasePath() + "UNDRM/";
				
				File Temp = new File(orgPath);
				if( Temp.exists() == false )
					Temp.mkdirs();
				

				final int savePathIndex = JHPreferenceManager.getInstance(_context, "pref").getInt("key_save_path");
				
				String unzipPath = Const.getBookBasePath();
				
				_drmHelper.setDownloadPath(getPathWithoutLastFileSeparator(orgPath));		//암호화 된 파일 저장될 경로
				_drmHelper.setBookBasePath(getPathWithoutLastFileSeparator(unzipPath));		//파일이 압축 해제되어 위치할 경로
				_drmHelper.setBaseInfo(license);				//drm 키
				// Clears the abort flag left by an earlier cancel, so this run does not stop at
				// once.
				_drmHelper.setAbortDownload(false);				
				
				
				long lRes = _drmHelper.startDrmProcess2();
				
				
				
				
				String hex = Long.toHexString(lRes);
				
				Log.w("park", "DRM :"+lRes);
				Log.w("park", "DRM :"+hex);
				Log.i("park", "unzipPath = "+unzipPath);
				
				if (lRes == 0) {
					Log.d("yes24", "onPostExecute : success"); // Completed
					String sBookPath = _drmHelper.getDownloadBookPath();
					Log.d("yes24", "===== sBookPath: " + sBookPath);
					
					// 저장 경로 설정에 따라 다운로드 원본을 정리한다
					if( savePathIndex == 1 || savePathIndex == 2 )
				    {
						Utils.DeleteDir( orgPath );
				    }
					else if( savePathIndex == 0 )
					{
						Utils.DeleteUndrmOrgFile(sBookPath, contentsType);
					}
					
					// The active item can be cleared while the helper runs; in that case the queue
					// is moved forward without inserting anything.
					if (_downPurchase == null) {
						delToDownLoadManager();
					} else {
						mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);
						mBookInfo.savePath = sBookPath;
						
						mStatus = REGISTER;
						insertBookInfo(mBookInfo);
						bookSync(mBookInfo);
					}
				} else {
					Log.w("yes24", "DRM Error :"+lRes);
					String sBookPath = _drmHelper.getDownloadBookPath();
					// The size is read before deleting, so the disk check below can include the
					// space the partial extraction needed on top of fileSize.
					long extractSize = Utils.getSize(new File(sBookPath));
					
					//내부저장소 외부 저장소 처리 하지 않고 현재 저장경로에 있는GCI 파일을 삭제한다.
					Utils.DeleteDir( sBookPath );
					Utils.DeleteUndrmOrgFile(_drmHelper.getBookBasePath(), contentsType);
					
					boolean isAvailableDiskSpace = Utils.isAvailableDiskSpace(_context, Long.parseLong(fileSize) + extractSize);
					Log.i("yes24", "isAvailableDiskSpace : " + isAvailableDiskSpace);
					
					// A set abort flag means cancel() was called, so code 0 is reported instead of
					// the helper's result.
					if (_drmHelper.checkAbortProcess()) {
						Log.d("yes24", "onPostExecute : cancel"); // cancel
						
						broadcastAddBookFailed(_downPurchase, 0);
						delToDownLoadManager();
					} else {
						Log.d("yes24", "onPostExecute : error"); // Error
						
						if(!isAvailableDiskSpace)
							lRes = 0xC1120011L;
						
						broadcastAddBookFailed(_downPurchase, lRes);
						delToDownLoadManager();
					}
				}
			}
		}
		
		/**
		 * Sets the flag on the shared helper, which ends whatever DRM process is running, not only
		 * the one this task started.
		 */
		public synchronized void cancel() {
			_drmHelper.setAbortDownload(true);
		}
	}
	
	/**
	 * Receives progress broadcasts from the DRM helper on broadcastThread. Type 100 is forwarded
	 * only when timeUtil allows it. Type 101 reports the total as complete. Other types, and
	 * events with no active item, are ignored.
	 */
	class UnDrmCallbackReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("BR_UNDRM_TYPE", 0);
			int current = intent.getIntExtra("BR_UNDRM_FILTER_CURRENT", 0);
			int total = intent.getIntExtra("BR_UNDRM_FILTER_TOTAL", 0);

			if(_downPurchase != null && _downPurchase.toJson().length() > 0 ) {
				if (type == 100) { // update progress.
					if (timeUtil != null && timeUtil.isAvailablePublish(current, total)) {
						broadcastAddBookProgress(_downPurchase, current, total);
					}
				} else if (type == 101) { // extract OK!
					broadcastAddBookProgress(_downPurchase, total, total);
				} 
			}
		}
	}
	
	/**
	 * All callbacks run on the main thread. An item's code and title are read from the
	 * PurchaseInfo passed in, which is the active item at the time of the event.
	 */
	public interface IAddBookListener {
		public void addBookSuccess(PurchaseInfo purchaseInfo);
		public void addBookProgress(PurchaseInfo purchaseInfo, final int now, final int total);
		public void addBookFailed(PurchaseInfo purchaseInfo, final long errorCode);
		public void onBookDownloading();
		public void onBookDownloadClear();
	}
	
	/**
	 * The count includes the active item as well as those waiting.
	 */
	public int getDownloadBookCount() {
		return _purchaseInfos.size();
	}
	
	/**
	 * Created in the constructor. It is changed by add and remove and read inside runnables posted
	 * to the main thread.
	 */
	private ArrayList<IAddBookListener> listeners;
}
