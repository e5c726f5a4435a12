/*
 * Opens a stored e-book in the viewer that matches its content type, after checking the file, the
 * reader's ownership and any rental state. runViewer sets the shared fields (context, book,
 * request code, sync listener) and shows a loading dialog. It then either opens the book at once,
 * starts a server sync, or requests a renewed DRM license first. Sync and HTTP callbacks come back
 * through the listener methods below, which continue into syncAll or start_viewer. The isLoading
 * flag lets only one open run at a time, and hideLoadingDialog clears it.
 */
package com.garvirio.crema.lunar.ui.viewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbevia.UnDrmAuthHelper;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.runner.CpubRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.EpubRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.PDFRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.Runner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used as a single shared instance, so its fields hold the state of the one open in progress and
 * are read later by the asynchronous callbacks.
 */
public class ViewerRunner implements CremaBookSyncManager.CremaSyncListener {

	/**
	 * Tag passed with the license request and checked in the HTTP callbacks, so only this
	 * request's responses are handled.
	 */
	private static final String IDENTIFIER_LICENSE_UPDATE = "IDENTIFIER_LICENSE_UPDATE";
	private Context _context; // require
	private BookInfo _bookInfo; // require
	/**
	 * -1 means no request code; start_viewer reads this field, not a parameter, so a direct call
	 * to start_viewer uses the value left by the last runViewer.
	 */
	private int _requestCode = -1;
	private ProgressDialog _loadingDialog;

	/**
	 * Set at the start of runViewer and cleared by hideLoadingDialog; while it is true, further
	 * runViewer calls return at once.
	 */
	private boolean isLoading;

	private static ViewerRunner INSTANCE;
	static final String KEY_PREFERENCE = "pref";

	private ViewerRunner() {
	}

	public static synchronized ViewerRunner getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ViewerRunner();
		}
		return INSTANCE;
	}

	/**
	 * The null literal cannot convert to int, so this resolves to the listener overload, giving
	 * requestCode -1 and this instance as the sync listener.
	 */
	public static void run(Context context, BookInfo bookInfo) {
		run(context, bookInfo, null);
	}

	public static void run(Context context, BookInfo bookInfo,
			final int requestCode) {
		ViewerRunner viewerRunner = ViewerRunner.getInstance();
		viewerRunner.runViewer(context, bookInfo, null, requestCode);
	}

	public static void run(Context context, BookInfo bookInfo,
			CremaBookSyncManager.CremaSyncListener l) {
		ViewerRunner viewerRunner = ViewerRunner.getInstance();
		viewerRunner.runViewer(context, bookInfo, l, -1);
	}

	/**
	 * Receives sync results; when the caller passes no listener it is this object, so
	 * syncBookInfoSuccess and syncBookInfoFailed below continue the flow.
	 */
	CremaBookSyncManager.CremaSyncListener mCremaSyncListener;

	private void runViewer(final Context context, final BookInfo bookInfo,
			CremaBookSyncManager.CremaSyncListener l, final int requestCode) {
		// A second call made while a book is loading is dropped, not queued.
		if (context == null || bookInfo == null || isLoading == true) {
			return;
		}
		isLoading = true;

		this._bookInfo = bookInfo;
		this._context = context;
		this._requestCode = requestCode;
		Log.i("yes24", "ViewRunner runViewer"); //$NON-NLS-1$
		Log.ShowFiled(_bookInfo);
		showLoadingDialog();

		if (l == null) {
			mCremaSyncListener = this;
		} else {
			mCremaSyncListener = l;
		}
		// Clears the internal book base path before every open.
		Utils.DeleteDir(Const.getInternalBookBasePath(), false);

		// check file available
		if (!Utils.isAvailableBookPath(_bookInfo.savePath)) {
			// check whether the file is in the book base path
			int i = _bookInfo.savePath.lastIndexOf("/");
			// With no slash there is no file name to move, so the book cannot be found. For
			// example, savePath "/old/dir/a.epub" gives i pointing at the last slash and the name
			// "a.epub".
			if (i == -1) {
				showUnavailablePathDialog(context);
				return;
			}
			// Looks for the same file name under the current book base path. When it exists, both
			// the in-memory book and the database row are pointed at it.
			String changePath = Const.getBookBasePath()
					+ _bookInfo.savePath.substring(i + 1);
			if (Utils.isAvailableBookPath(changePath)) {
				_bookInfo.savePath = changePath;
				DBHelper.getInstance(context).updateSavePath(
						_bookInfo.uniqueId, changePath);
			} else {
				showUnavailablePathDialog(context);
				return;
			}
		}

		// check user
		if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
			// Books with this store code open at once, with no account, rental or sync checks.
			start_viewer(_context, _bookInfo);
		} else if (CremaAccountManager.getInstance().getYes24UserInfo() != null) { // 로그인 정보 있음
			// Rental and sync checks apply only when the logged-in user owns the book; other
			// users' books and the logged-out case open directly.
			if (CremaAccountManager.getInstance().getYes24UserInfo().userNo
					.equals(_bookInfo.userNo) == true) {

				PurchaseInfo pInfo = DBHelper.getInstance(_context)
						.selectPurchaseInfo(_bookInfo);

				if (Utils.isRentType(_bookInfo) == true) { // 대여
					// A sale type of "3" needs the stored book-club flag. When the flag is false,
					// a toast is shown and the viewer does not open.
					if (_bookInfo.saleType.equals("3")
							&& !Yes24PrefrenceManager
									.getInstance(context)
									.getBoolean(
											"KEY_BOOK_CLUB_USER_INFO_USEYN")) { // 북클럽	이용기간 만료
						Toast.makeText(context,
								"북클럽 이용기간이 만료 되었습니다.",
								Toast.LENGTH_SHORT).show();
						hideLoadingDialog();
					} else if (Utils.isExtendRentDate(_bookInfo, pInfo) == true) { // 대여 연장 되었는지 확인
						if (NetworkUtil.isNetworkStat(_context)) {
							requestLicense(pInfo);
						} else {
							// Offline choice: the positive button opens Wi-Fi settings, and the
							// negative button opens the book with its current license.
							new AlertDialog.Builder(_context)
									.setMessage(
											R.string.msg_rent_date_extended_check_network)
									.setPositiveButton("이동",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															Settings.ACTION_WIFI_SETTINGS);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													_context.startActivity(intent);
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"열기",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													start_viewer(_context,
															_bookInfo);
												}
											}).show();
						}
					} else if (Utils.isAvailableRent(_bookInfo)) { // 대여만기 여부 확인
						// For a valid rental, syncs first when online; otherwise it opens straight
						// away.
						if (NetworkUtil.isNetworkStat(_context)) {
							syncAll();
						} else {
							start_viewer(_context, _bookInfo);
						}
					} else {
						// The rental has expired: the user can delete the book, and the loading
						// state is cleared here because no viewer will open.
						new AlertDialog.Builder(_context)
								.setTitle(R.string.alert)
								.setMessage(R.string.rent_date_over)
								.setPositiveButton(
										R.string.delete,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												cremaUtils
														.onDelete(
																bookInfo,
																DBHelper.getInstance(_context),
																_context);
												// The broadcast tells other components that the book
												// list has changed after the delete.
												_context.sendBroadcast(new Intent(
														"com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.cancel, null)
								.show();
						hideLoadingDialog();
						isLoading = false;
					}
				} else { // 소장
					// Purchased books follow the same online-sync-then-open rule as valid rentals.
					if (NetworkUtil.isNetworkStat(_context)) {
						syncAll();
					} else {
						start_viewer(_context, _bookInfo);
					}
				}
			} else { // 내 도서 아님.
				start_viewer(_context, _bookInfo);
			}
		} else { // 로그인 정보 없음
			start_viewer(_context, _bookInfo);
		}
	}

	/**
	 * Shows the missing-file alert and resets the loading state so that a new runViewer call is
	 * accepted.
	 */
	private void showUnavailablePathDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert)
				.setMessage(R.string.alert_message_not_exist_file)
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
		hideLoadingDialog();
		isLoading = false;
		return;
	}

	/**
	 * Starts an annotation sync; both of its callbacks, success or failure, continue into syncAll.
	 */
	private void anootationXpathSync() {
		CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
		syncBookManager.setContxt(_context);
		// The cast requires the stored context to be a CremaActivity.
		syncBookManager.setDBHelper(((CremaActivity) _context).getDBHelper());
		syncBookManager.setsyncdBookInfo(_bookInfo);
		syncBookManager.setBookSyncListener(mCremaSyncListener);
		syncBookManager.syncAnnotateXpath("KEY_ANNOTATE_SYNC_XPATH", "");
	}

	/**
	 * Syncs only when the context is set, the network is up and auto-sync is enabled; otherwise it
	 * opens the book directly. The sync result arrives in the listener under KEY_SYNC_ALL_FIRST,
	 * which then opens the viewer.
	 */
	private void syncAll() {
		if (_context != null
				&& NetworkUtil.isNetworkStat(_context)
				&& SettingFragment.useAutoSync(_context)) {
			CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
			syncBookManager.setContxt(_context);
			syncBookManager.setDBHelper(((CremaActivity) _context)
					.getDBHelper());
			syncBookManager.setsyncdBookInfo(_bookInfo);
			syncBookManager.setBookSyncListener(mCremaSyncListener);
			syncBookManager.syncAll("KEY_SYNC_ALL_FIRST");
		} else {
			start_viewer(_context, _bookInfo);
		}
	}

	/**
	 * Reuses an existing dialog. A new one gets its transparent background and custom layout after
	 * show(), and it cannot be cancelled by the user.
	 */
	private void showLoadingDialog() {
		if (_loadingDialog == null) {
			if (_context != null) {
				_loadingDialog = new ProgressDialog(_context);
				_loadingDialog.show();
				_loadingDialog.setCancelable(false);
				_loadingDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				_loadingDialog.setContentView(R.layout.dialog_loadiong);
			}
		} else {
			_loadingDialog.show();
		}
	}

	/**
	 * Also clears isLoading, so every path that ends the load through here unblocks runViewer.
	 */
	private void hideLoadingDialog() {
		isLoading = false;
		if (_loadingDialog != null) {
			_loadingDialog.dismiss();
			_loadingDialog = null;
		}
	}

	/**
	 * Records the book as last read and selected, then hands it to a type-specific runner.
	 */
	public void start_viewer(Context context, BookInfo bookInfo) {
		Toast.makeText(context, R.string.start_viewer, Toast.LENGTH_SHORT)
				.show();
		DBHelper.getInstance(context).updateLastReadTime(bookInfo);
		CremaBookManager.getInstance().setSelectedBook(bookInfo);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString(
				"key_last_book_bookshelf", "book");
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString(
				"uniqueId", bookInfo.uniqueId);

		// Comic, user zip, PDF and PDF_EDU types get their own runners, USER_TXT gets none, and
		// any other type falls back to the EPUB runner.
		Runner runner = null;
		if (bookInfo.contentsType.equals("EPUB_COMIC")
				|| bookInfo.contentsType.equals("COMIC"))
			runner = new CpubRunner(context, bookInfo);
		else if (bookInfo.contentsType.equals("USER_ZIP"))
			runner = new CpubRunner(context, bookInfo);
		else if (bookInfo.contentsType.equals("PDF"))
			runner = new PDFRunner(context, bookInfo);
		else if (bookInfo.contentsType.equals("USER_TXT"))
			runner = null; // no runner for plain text
		else if (bookInfo.contentsType.equals("PDF_EDU"))
			runner = new PDFRunner(context, bookInfo);
		else
			runner = new EpubRunner(context, bookInfo);

		if (runner != null) {
			// The request code is passed only when it is 0 or more, so the default -1 uses the
			// plain run().
			if (_requestCode >= 0) {
				runner.run(_requestCode);
			} else {
				runner.run();
			}
		}

		hideLoadingDialog();
		isLoading = false;
	}

	/**
	 * After the annotation sync, the full sync runs; after the first full sync, the viewer opens
	 * with the synced book info. KEY_SYNC_ALL needs no action.
	 */
	@Override
	public void syncBookInfoSuccess(String identifier, BookInfo syncBookInfo) {
		Log.d("redpig", "===== LastRead success, start viewr");
		if (identifier.equals("KEY_ANNOTATE_SYNC_XPATH")) {
			syncAll();
		} else if (identifier.equals("KEY_SYNC_ALL_FIRST")) {
			start_viewer(_context, syncBookInfo);
		} else if (identifier.equals("KEY_SYNC_ALL")) {

		}
	}

	@Override
	public void syncBookInfoFailed(int statusCode, String resultMsg,
			String identifier, BookInfo _syncBookInfo) {
		// A null identifier only ends the loading state and does not open the book.
		if (identifier == null) {
			hideLoadingDialog();
		} else {
			Log.d("redpig", "LastRead Faild : " + identifier + ", " + statusCode
					+ " , " + resultMsg);
			if (identifier.equals("KEY_ANNOTATE_SYNC_XPATH")) {
				syncAll();
			} else if (identifier.equals("KEY_SYNC_ALL_FIRST")) {
				// A failed first sync still opens the book after an error toast, so reading does
				// not depend on the server.
				Toast.makeText(
						_context,
						"[" + statusCode + ": " + resultMsg + "] \n"
								+ _context.getString(R.string.error_Ebook_Sync_Fail),
						Toast.LENGTH_LONG).show();
				start_viewer(_context, _syncBookInfo);
			} else if (identifier.equals("KEY_SYNC_ALL")) {
				Toast.makeText(
						_context,
						"[" + statusCode + ": " + resultMsg + "] \n"
								+ _context.getString(R.string.ebook_sync_all_upload_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// ///////////// 대여일수 연장 관련
	public void requestLicense(PurchaseInfo pInfo) {

		// Missing rental dates are replaced by the current time in "yyyy-MM-dd HH:mm:ss" format
		// before the request is sent.
		String startDate = pInfo.rentStartDate;
		String endDate = pInfo.rentEndDate;

		if (TextUtils.isEmpty(pInfo.rentStartDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis();
			Date nowTime = new Date(now);
			startDate = sdf.format(nowTime);
		}

		if (TextUtils.isEmpty(pInfo.rentEndDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis();
			Date nowTime = new Date(now);
			endDate = sdf.format(nowTime);
		}

		ReqGetDRMLicense reqGetDRMLicense = new ReqGetDRMLicense();
		reqGetDRMLicense.setData(pInfo.storeId, pInfo.userNo, pInfo.drmType,
				pInfo.productType, pInfo.productCode, pInfo.ebookCode,
				pInfo.orderDetailSeq, pInfo.purchaseListSeq,
				pInfo.rentPeriod, startDate, endDate, pInfo.saleType,
				pInfo.sellerOrderCd, pInfo.ebookId,
				2);
		// Sends the request asynchronously; the result arrives in iConnListener under
		// IDENTIFIER_LICENSE_UPDATE.
		CremaRequest.send(_context, iConnListener, Const.LICENSE_URL,
				reqGetDRMLicense, IDENTIFIER_LICENSE_UPDATE,
				new CremaDataSet(ResLicenseDRM.class));
	}

	/**
	 * Handles the license response. On every outcome it ends with hideLoadingDialog, and the book
	 * opens only on success, through syncAll.
	 */
	private JHHttpConnection.IConnListener iConnListener = new JHHttpConnection.IConnListener() {
		@Override
		public void connectionProgress(int read, int total) {
		}

		@Override
		public void connectionSuccess(JHHttpConnection.IDataSet ds, String identifier) {
			if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {
				CremaDataSet dataSet = (CremaDataSet) ds;
				ResLicenseDRM res = (ResLicenseDRM) dataSet.getData();
				if (res.isSuccess()) {
					UnDrmAuthHelper helper = new UnDrmAuthHelper();
					helper.setContext(_context);
					helper.setDeviceID(DeviceUUID.getDeviceId());
					helper.setBaseInfo(res.license);
					// Applies the server license to the stored book file; 0 means success.
					long renew = helper.reNewAuthDRMProcess(_bookInfo.savePath);
					if (renew == 0L) {
						Toast.makeText(
								_context,
								String.format("이용기간 업데이트 성공"),
								Toast.LENGTH_SHORT).show();

						// Stores the new rental dates from the server response before syncing and
						// opening.
						_bookInfo.rentStartDate = res.rentStartDate;
						_bookInfo.rentEndDate = res.rentEndDate;
						DBHelper.getInstance(_context).updateBookInfo(_bookInfo);
						syncAll();
					} else {
						// A non-zero code is looked up as hex text; for example, renew 255 becomes
						// "ff".
						String errMsg = Utils.getUndrmErrormessage(_context,
								Integer.toHexString((int) renew));
						Toast.makeText(
								_context,
								String.format(
										"이용기간 업데이트 실패. 고객센터로 문의해 주세요.\nerrorCode = %d, errorMessage = %s",
										renew, errMsg), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(
							_context,
							String.format(
									"서버 라이선스 요청 오류. 고객센터로 문의해 주세요\nerrorCode = %s, errorMessage = %s",
									res.resultCode, res.resultMessage),
							Toast.LENGTH_SHORT).show();
				}
			}
			// This also runs after a successful renewal. syncAll has then already shown or reused
			// the dialog, so the open may go ahead without the loading dialog.
			hideLoadingDialog();
		}

		@Override
		public void connectionFailed(int errorCode, String errorMessage,
				String identifier) {
			if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {
				Toast.makeText(
						_context,
						String.format(
								"서버 라이선스 요청이 실패. 고객센터로 문의해 주세요\nerrorCode = %d, errorMessage = %s",
								errorCode, errorMessage), Toast.LENGTH_SHORT)
						.show();
			}
			hideLoadingDialog();
		}
	};
}
