/*
 * Synchronizes one book's annotations and last-read position with the sync server. Callers first
 * set the DBHelper, Context, BookInfo and listener, then call syncAll or syncAnnotateXpath, which
 * build a request from the database and send it with an identify key. The reply reaches
 * syncConnListener, which branches on that key, writes merged data through the DBHelper and
 * reports to the listener. The listener is called without a null check, so it must be set. On the
 * first sync, a differing position may be settled by a Yes/No dialog.
 */
package com.garvirio.crema.lunar.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.RequestEbookXpathMigration;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.publicmodule.R;

public class CremaBookSyncManager {
	private DBHelper _dbHelper = null;
	/**
	 * The book whose data is sent and updated. It is reassigned to the updated BookInfo after each
	 * database write, so later requests use the latest values.
	 */
	private BookInfo _bookInfo;// 현재 보고 있는 책.
	/**
	 * Changes only through setsyncdBookInfo. The callbacks read it back to walk the returned ebook
	 * list and to pass a book to the listener on failure.
	 */
	BookInfo _syncBookInfo = null; // sync가 갱신될 책.

	CremaSyncListener _listener = null;
	Context mContext;

	public void setDBHelper(DBHelper dbHelper) {
		_dbHelper = dbHelper;
	}

	public void setContxt(Context context) {
		mContext = context;
	}

	public void setsyncdBookInfo(BookInfo bookInfo) {
		_bookInfo = bookInfo;
		_syncBookInfo = bookInfo;
	}

	public BookInfo getsyncdBookInfo() {
		return _syncBookInfo;
	}

	public void setBookSyncListener(CremaSyncListener listener) {
		_listener = listener;
	}

	public interface CremaSyncListener {
		public void syncBookInfoSuccess(String identify, BookInfo bookInfo);

		public void syncBookInfoFailed(int errorCode, String errorMessage, String identify, BookInfo bookInfo);

	}

	JHHttpConnection.IConnListener syncConnListener = new JHHttpConnection.IConnListener() {

		@Override
		public void connectionSuccess(JHHttpConnection.IDataSet result, String identify) {
			Log.i("connlog", "----------------connectionSuccess---------------------/" + identify);
			// Identify keys must match those passed to syncAll or syncAnnotateXpath; a key that
			// matches none of the three branches leaves the listener uncalled.
			if (identify.equals("KEY_SYNC_ALL_FIRST")) {
				ResAnnotatePageSync res = (ResAnnotatePageSync) ((CremaDataSet) result).getData();
				Log.d("devlog", "Book LastPage first Sync res : " + res.toJson());
				if (res.isSuccess()) {

					SyncAnnotationHelper service = new SyncAnnotationHelper();
					service.setDBHelper(_dbHelper);
					// Annotations for the book in _bookInfo are handed to SyncAnnotationHelper
					// before any position is compared.
					service.processSyncResponse(_bookInfo, _bookInfo.storeId, res);
					/**
					 * 북정보 업데이트 현재 보던 페이지와 비교해 다른 형태가 나왔을 경우 처리. (이동 하기, 계속하기)
					 */
					for (ResAnnotatePageSync.EbookList ebook : res.syncEbookList) {

						// Each pass of the loop reads the same sync book, so every entry in
						// syncEbookList is compared against, and written into, that one object.
						BookInfo bookInfo = getsyncdBookInfo();
						if (bookInfo == null) {
							continue;
						}
						// 책정보 비교후 틀린경우 해당페이지로 이동
						if (bookInfo.equals(_bookInfo)) {
							boolean isSame = true;
							// 서버 싱크작업후 current 표시 로직과 비교처리한다. (Sync한 로직중 ebook만.)
							if (bookInfo.contentsType.equals("EPUB_COMIC") || bookInfo.contentsType.equals("COMIC") || bookInfo.contentsType.equals("PDF")
									|| bookInfo.contentsType.equals("PDF_KPC")) {

								// For comic and PDF types, the local page number lives in
								// chapterNo, and an empty value becomes "0". With syncType "0" the
								// server page is in startPath: local "12" against server "15"
								// marks the position as different, while an empty startPath leaves
								// it the same.
								if (TextUtils.isEmpty(bookInfo.chapterNo)) {
									bookInfo.chapterNo = "0";
								}
								if (ebook.syncLastpage.syncType.equals("0")) {
									// 서버에는 페이지 번호가 startPath에 넘어온다
									// + 로컬에는 chapter에 pagenum이 저장되어 있다.
									if (TextUtils.isEmpty(ebook.syncLastpage.startPath)) {
									} else if (!bookInfo.chapterNo.equals(ebook.syncLastpage.startPath)) {
										isSame = false;
									}

								} else if (ebook.syncLastpage.syncType.equals("1")) {
									// With syncType "1", the server's chapterNo is compared
									// directly with the local one.
									if (ebook.syncLastpage.chapterNo.equals(bookInfo.chapterNo)) {

									} else {
										isSame = false;
									}
								}
							} else { // epub로 읽어온 업데이트
								// For the other, EPUB-style types, an empty server syncType means
								// there is no position to compare, so isSame stays true.
								if (TextUtils.isEmpty(ebook.syncLastpage.syncType)) {

								} else {

									// An unset local offset or chapter is made "0" so that it
									// compares like "0".
									if (TextUtils.isEmpty(bookInfo.startOffset)) {
										bookInfo.startOffset = "0";
									}
									if (TextUtils.isEmpty(bookInfo.chapterNo)) {
										bookInfo.chapterNo = "0";
									}
									// syncType "0" compares the server startPath with the local
									// startXPath, and syncType "1" compares it with startPath. The
									// offset and chapter must also match, and any mismatch sets
									// isSame to false.
									if (ebook.syncLastpage.syncType.equals("0")) {

										if (!bookInfo.startXPath.equals(ebook.syncLastpage.startPath) || !bookInfo.startOffset.equals(ebook.syncLastpage.startOffset)
												|| !bookInfo.chapterNo.equals(ebook.syncLastpage.chapterNo)) {
											isSame = false;
										}

									} else if (ebook.syncLastpage.syncType.equals("1")) {
										if (!bookInfo.startPath.equals(ebook.syncLastpage.startPath) || !bookInfo.startOffset.equals(ebook.syncLastpage.startOffset)
												|| !bookInfo.chapterNo.equals(ebook.syncLastpage.chapterNo)) {
											isSame = false;
										}
									}
								}

							}

							/**
							 * 라스트 페이지가 틀렸다?? 현재 북정보는 로컬에서 받은 정보임. 서버에 있는정보를 사용한다면 UI에서 의사선택을 해야 함.
							 */
							if (!isSame && mContext != null) {
								/**
								 * Local,server comp of lastread info start <<
								 */
								ResAnnotatePageSync.StatusList statusListData = null;

								// Takes the first status entry whose syncTypeCd is "0", the same
								// code setServerBookInfo reads for the last-page update date.
								if (ebook.syncStatusList.size() > 0) {
									for (ResAnnotatePageSync.StatusList statusList : ebook.syncStatusList) {
										if (statusList.syncTypeCd.equals(String.valueOf(0))) {
											statusListData = statusList;
											break;
										}
									}

									// When this device made the last update, no dialog is shown.
									// The two dates are compared as strings, so they need a
									// sortable format, and a later server date picks the server
									// position. The return ends the whole callback, so later ebook
									// entries and the trailing metadata write are skipped.
									if (statusListData != null && !TextUtils.isEmpty(statusListData.lastUpdateDeviceId) && statusListData.lastUpdateDeviceId.equals(DeviceUUID.getDeviceId())) {
										/**
										 * local data success compare date &
										 * direct syncing
										 */
										if (statusListData.lastUpdateDate.compareTo(bookInfo.lastReadDate) > 0) {
											Log.e(">>>>", "last page not same and server is lastes so server book info call");
											setServerBookInfo(ebook, bookInfo);
										} else {
											Log.e(">>>>", "last page not same and local is lastes so local book info call");
											setLocalBookInfo(ebook, bookInfo);
										}
										_listener.syncBookInfoSuccess(identify, bookInfo);
										return;
									}
								}

								/**
								 * server data informs compare...
								 */
								String lastDevice = statusListData != null ? statusListData.LastUpdateDeviceName : "";
								// Missing status gives an empty device name and date; otherwise
								// the date is reformatted from millisecond precision into a Korean
								// display form.
								String lastDate = statusListData != null ? statusListData.lastUpdateDate : null;
								lastDate = lastDate != null ? Utils.DateFormatChanger(lastDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy년 MM월 dd일 HH시 mm분") : "";
								// Only the type "EPUB" shows a percent, and an empty
								// lastReadPercent shows "0%". Every other type shows the server
								// chapterNo as a page.
								String lastPercent = (TextUtils.isEmpty(ebook.lastReadPercent) ? "0" : ebook.lastReadPercent) + "%";
								if (!bookInfo.contentsType.equals("EPUB")) {
									lastPercent = ebook.syncLastpage.chapterNo + " page";
								}
								String msg = String.format("%s에서\n%s에\n저장한 페이지(%s)로 이동하겠습니까?", lastDevice, lastDate, lastPercent);
								// Both buttons save and then call the listener, so on this path
								// success is reported later, from the click handler, once the user
								// answers.
								AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										setServerBookInfo(ebook, bookInfo);
										_listener.syncBookInfoSuccess(identify, bookInfo);
									}
								}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										setLocalBookInfo(ebook, bookInfo);
										_listener.syncBookInfoSuccess(identify, bookInfo);
									}
								}).show();
								TextView message = (TextView) dialog.findViewById(android.R.id.message);
								message.setGravity(Gravity.CENTER);
								// Not cancelable, so the dialog can't be dismissed without
								// choosing Yes or No.
								dialog.setCancelable(false);
								dialog.show();
							} else {
								/**
								 * 같은 경우 서버 싱크 정보만 기록한다.
								 */
								// 서버 싱크데이타 기록

								bookInfo.favor = ebook.favor;
								// When positions match, or there is no Context for a dialog, the
								// local position is kept and only the server's sync bookkeeping is
								// copied before success is reported.
								bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
								bookInfo.lastPageSyncStatusCd = ebook.syncLastpage.statusCd;
								bookInfo.lastPageSyncLastUpdateDate = ebook.lastUpdateDate;
								bookInfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
								bookInfo.ebookSeq = ebook.seq;
								bookInfo.ebookSyncStatusCd = ebook.statusCd;
								bookInfo.ebookSyncRegDt = ebook.regDt;
								_bookInfo = bookInfo;
								_dbHelper.updateBookInfo(bookInfo);

								_listener.syncBookInfoSuccess(identify, _bookInfo);
							}
						}
						// 서버 싱크데이타 기록

						bookInfo.favor = ebook.favor;
						// Runs for every ebook entry after the branch above, whether or not the
						// book matched and even while a dialog is open, so the bookkeeping is
						// saved again here.
						bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
						bookInfo.lastPageSyncStatusCd = ebook.syncLastpage.statusCd;
						bookInfo.lastPageSyncLastUpdateDate = ebook.lastUpdateDate;
						bookInfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
						bookInfo.ebookSeq = ebook.seq;
						bookInfo.ebookSyncStatusCd = ebook.statusCd;
						bookInfo.ebookSyncRegDt = ebook.regDt;
						_bookInfo = bookInfo;
						_dbHelper.updateBookInfo(bookInfo);
					}
					// An empty ebook list never enters the loop, so success is reported here
					// instead.
					if (res.syncEbookList.isEmpty()) {
						_listener.syncBookInfoSuccess(identify, _bookInfo);
					}

				}

				else {
					_listener.syncBookInfoFailed(Integer.parseInt(res.resultCode), res.resultMessage, identify, getsyncdBookInfo());
				}

			} else if (identify.equals("KEY_SYNC_ALL")) {
				// For this key only annotations are merged, and the last-read position is not
				// compared.
				ResAnnotatePageSync res = (ResAnnotatePageSync) ((CremaDataSet) result).getData();
				Log.longMessage("devlog", "Annotation Sync res : " + res.toJson());
				if (res.isSuccess()) {
					SyncAnnotationHelper service = new SyncAnnotationHelper();
					service.setDBHelper(_dbHelper);
					service.processSyncResponse(_bookInfo, _bookInfo.storeId, res);
					_listener.syncBookInfoSuccess(identify, _bookInfo);
				}

				else {
					_listener.syncBookInfoFailed(Integer.parseInt(res.resultCode), res.resultMessage, identify, getsyncdBookInfo());
				}
			} else if (identify.equals("KEY_ANNOTATE_SYNC_XPATH")) {
				// The XPath migration reply is only checked for success; nothing from it is
				// written to the database.
				ResAnnotatePageSync res = (ResAnnotatePageSync) ((CremaDataSet) result).getData();
				Log.longMessage("devlog", "Annotation Xpath res : " + res.toJson());
				if (res.isSuccess()) {
					_listener.syncBookInfoSuccess(identify, _bookInfo);
				}

				else {
					_listener.syncBookInfoFailed(Integer.parseInt(res.resultCode), res.resultMessage, identify, getsyncdBookInfo());
				}
			}
		}

		@Override
		public void connectionProgress(int now, int total) {
			// 필요 없음.
		}

		@Override
		public void connectionFailed(int errorType, String errorMessage, String identify) {
			_listener.syncBookInfoFailed(errorType, errorMessage, identify, getsyncdBookInfo());
		}

		// Adopts the server's last-read position. For syncType "0" on comic or PDF books, the page
		// in startPath is first copied into the server's chapterNo so the assignment below uses
		// it: startPath "15" against local "12" makes chapterNo "15".
		private void setServerBookInfo(ResAnnotatePageSync.EbookList ebook, BookInfo bookInfo) {
			/**
			 * 서버에 있는 데이타는 저장후. 현재 보는 책을 교체한다.
			 */

			if (ebook.syncLastpage.syncType.equals("0")) {
				if (bookInfo.contentsType.equals("EPUB_COMIC") || bookInfo.contentsType.equals("COMIC") || bookInfo.contentsType.equals("PDF") || bookInfo.contentsType.equals("PDF_KPC")) {
					if (TextUtils.isEmpty(ebook.syncLastpage.startPath)) {

					} else if (!bookInfo.chapterNo.equals(ebook.syncLastpage.startPath)) {
						ebook.syncLastpage.chapterNo = ebook.syncLastpage.startPath;
						bookInfo.chapterNo = ebook.syncLastpage.startPath;
					} else {

					}

				}
			}
			bookInfo.lastReadPercent = ebook.lastReadPercent;
			bookInfo.chapterNo = ebook.syncLastpage.chapterNo;
			bookInfo.ebookSeq = ebook.syncLastpage.ebookSeq;
			bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
			bookInfo.startOffset = ebook.syncLastpage.startOffset;
			bookInfo.startPath = ebook.syncLastpage.startPath;
			// The single server path fills both startPath and startXPath, so the local fields hold
			// the same value whichever syncType was used.
			bookInfo.startXPath = ebook.syncLastpage.startPath;
			bookInfo.syncType = ebook.syncLastpage.syncType;
			// 서버 싱크데이타 기록
			for (ResAnnotatePageSync.StatusList status : ebook.syncStatusList) {
				// The loop doesn't break, so the last status with syncTypeCd "0" sets the update
				// date.
				if ("0".equals(status.syncTypeCd)) {
					bookInfo.lastPageSyncLastUpdateDate = status.lastUpdateDate;
				}
			}
			_bookInfo = bookInfo;
			_dbHelper.updateBookInfo(bookInfo);
			Log.d("devlog", "LastRead update first : " + bookInfo.title);

		}

		// Keeps the local position fields and only records the server's ebook bookkeeping;
		// syncType "1" marks the position as set locally.
		private void setLocalBookInfo(ResAnnotatePageSync.EbookList ebook, BookInfo bookInfo) {

			bookInfo.favor = ebook.favor;
			bookInfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
			bookInfo.ebookSeq = ebook.seq;
			bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
			bookInfo.ebookSyncStatusCd = ebook.statusCd;
			bookInfo.ebookSyncRegDt = ebook.regDt;
			// 로컬에서 하는것으로 싱크타입 설정
			bookInfo.syncType = "1";
			_bookInfo = bookInfo;
			_dbHelper.updateBookInfo(bookInfo);

		}

	};

	public void syncAll(String identify) {

		// The request is built from the database and _bookInfo, so setDBHelper and
		// setsyncdBookInfo must be called first. The identify key is echoed back and chooses the
		// branch in syncConnListener.
		ReqAnnotationSyncUp annotateUpload = SyncAnnotationHelper.makeReqSyncAllData(_dbHelper, _bookInfo, identify);
		Log.longMessage("devlog", "===== annotateUpload : " + annotateUpload.toJson());
		CremaRequest.send(mContext, syncConnListener, Const.SYNC_SERVICE_URL, annotateUpload, identify, new CremaDataSet(ResAnnotatePageSync.class), 100000, true);
	}

	public void syncAnnotateXpath(String identify, String UserId) {
		// Builds the XPath migration request for UserId and the current book. When identify is the
		// KEY_ANNOTATE_SYNC_XPATH key, that branch handles the reply.
		RequestEbookXpathMigration annotateUpload = SyncAnnotationHelper.makeRequestEbookXpathMigration(_dbHelper, _bookInfo, UserId);
		Log.longMessage("devlog", "===== annotateUploadXpth : " + annotateUpload.toJson());
		CremaRequest.send(mContext, syncConnListener, Const.SYNC_SERVICE_URL, annotateUpload, identify, new CremaDataSet(ResAnnotatePageSync.class), 1000, true);
	}

}
