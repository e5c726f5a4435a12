/*
 * Shows the detail panel for one purchased book and drives its two action buttons. onCreateView
 * fills the title, publisher, author, store, content type, size and a date line from the
 * PurchaseInfo given to newInstance. resetDownloadButtonText then re-reads the purchase and local
 * book rows from the database and chooses the download button's label and its enabled and selected
 * state. Download listener callbacks and a broadcast registered in onCreate feed progress and
 * completion back into that button. The other button either toggles subscription selection for
 * sale type "3" through a network request, or, after a checkbox-confirmed dialog, deletes the
 * local copy and asks the server to hide the purchase; responses are routed through
 * connectionSuccess by identifier.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.common.util.StringUtil;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqHiddenProduct;
import com.garvirio.crema.lunar.sync.connection.request.ReqSetFlatRateEbookSelect;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResHiddenProduct;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.Yes24Util;

public class PurchaseListBookInfoFragment extends CremaFragment implements View.OnClickListener,
		CremaBookDownloadManager.IAddBookListener, JHHttpConnection.IConnListener {

	/**
	 * Identifier sent with the hide-product request so connectionSuccess can tell its response
	 * apart from the subscription select response.
	 */
	private static final String REQUEST_HIDDEN_PRODOUCT = "request_hidden_prodouct";
	private TextView mTitleTextView;
	private TextView mPublishTextView;
	private TextView mAuthorTextView;
	private TextView mDownloadTextView;
	private TextView deleteButton;
	/**
	 * Reset to 0 when an add fails; addBookProgress treats a value of 100 as finished, the same as
	 * now == total.
	 */
	private int _lastPercent = 0;

	/**
	 * Purchase shown by this screen; it must be set before onCreateView dereferences it, and each
	 * resetDownloadButtonText call replaces it with the database copy, so download callbacks are
	 * matched with equals against that refreshed object.
	 */
	private PurchaseInfo mPurchaseInfo;
	private UserInfo yes24UserInfo;
	private ProgressBar mDownloadProgressView;

	/**
	 * Mirrors the delete dialog's checkbox: written by its change listener, read by the accept
	 * handler and cleared whenever the dialog is dismissed.
	 */
	private boolean isChecked;

	/**
	 * 책 정보 화면 인스턴스
	 *
	 * @param bookInfo 책 정보
	 */
	public static PurchaseListBookInfoFragment newInstance(PurchaseInfo bookInfo) {
		PurchaseListBookInfoFragment f = new PurchaseListBookInfoFragment();
		f.setPurchaseInfo(bookInfo);

		return f;
	}

	/**
	 * 책 정보를 셋팅한다
	 *
	 * @param bookInfo 책 정보
	 */
	public void setPurchaseInfo(PurchaseInfo bookInfo) {
		this.mPurchaseInfo = bookInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver and the download listener are registered here and both are removed in
		// onDestroy; the two calls must stay paired so a destroyed fragment stops getting updates.
		getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
		CremaBookDownloadManager.getInstance(getActivity()).removeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Account info read here later supplies the store id and user number for the subscription
		// select request.
		yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
		View rootView = inflater.inflate(R.layout.purchaselist_bookinfo, null);
		Button closeButton = (Button) rootView.findViewById(R.id.purchaseList_bookInfo_closeBtn);
		closeButton.setOnClickListener(this);
		AsyncImageView bookCoverImage = (AsyncImageView) rootView.findViewById(R.id.purchaseList_bookInfo_book_cover);
		bookCoverImage.setVisibility(View.VISIBLE);
		bookCoverImage.setIsAsyncFileLoad(true);
		Log.e("bookCoverImage", bookCoverImage.toString());
		Log.e("thumbnailUrl", mPurchaseInfo.toString());
		// When loadImage reports false, the no-image icon is set instead.
		if (!bookCoverImage.loadImage(mPurchaseInfo.thumbnailUrl, false)) {
			bookCoverImage.setImageResource(R.drawable.icon_noimage);
		}
		mTitleTextView = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_book_title);
		mTitleTextView.setText(mPurchaseInfo.title);
		mPublishTextView = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_book_publish);
		mPublishTextView.setText(mPurchaseInfo.publishingName);
		mAuthorTextView = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_book_author);
		mAuthorTextView.setText(mPurchaseInfo.authorName);

		Context context = rootView.getContext();

		TextView mallNameText = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_info_mallName);
		// The label's layout text is kept as a prefix, and the store name is appended to it.
		mallNameText.setText(mallNameText.getText() + CremaCommon.getStoreName(context, mPurchaseInfo.storeId));

		TextView orderDateText = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_info_buyDate);

		TextView fileTypeText = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_contentInfo_contentType);
		fileTypeText.setText(fileTypeText.getText() + CremaCommon.getContentTypeName(context, mPurchaseInfo));
		TextView filesizesText = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_contentInfo_contentSize);
		filesizesText.setText(StringUtil.getFileSizeString(mPurchaseInfo.fileSize));

		deleteButton = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_delete);
		deleteButton.setOnClickListener(this);

		mDownloadTextView = (TextView) rootView.findViewById(R.id.purchaseList_bookInfo_download);
		mDownloadTextView.setOnClickListener(this);
		mDownloadProgressView = (ProgressBar) rootView.findViewById(R.id.bdownload_progress);

		// 버튼 상태 셋팅

		resetDownloadButtonText();

		// The date line has three forms. For sale type "3" it shows the expired-use message when
		// the stored usage flag is false, and otherwise the ebook date as yy.MM.dd. For rentals it
		// shows the rental end, reformatted to yyyy.MM.dd HH:mm and colored. In all other cases
		// the order date is appended to the label's text.
		if (mPurchaseInfo.saleType.equals("3")) {
			if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")){
				orderDateText.setText(R.string.msg_book_club_use_date_expired);
			}else {
				orderDateText.setText(String.format("출간일 : %s", CremaDateUtil.changeDateString(mPurchaseInfo.ebookDate, "yy.MM.dd")));
			}
		} else if(Utils.isRentType(mPurchaseInfo)){
			orderDateText.setText(String.format(getString(R.string.rent_date), Utils.DateFormatChanger(mPurchaseInfo.rentEndDate, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd HH:mm")) + " 까지");
			orderDateText.setTextColor(getResources().getColor(R.color.color_6ea0fc));
		} else{
			orderDateText.setText(orderDateText.getText() + CremaDateUtil.changeDateString(mPurchaseInfo.orderDate, "yy.MM.dd"));
		}
		// With no author, both the author caption and the author value are hidden.
		if(TextUtils.isEmpty(mPurchaseInfo.authorName)){
			rootView.findViewById(R.id.purchaseList_bookInfo_book_author_title).setVisibility(View.GONE);
			mAuthorTextView.setVisibility(View.GONE);
		}else {
			mAuthorTextView.setText(mPurchaseInfo.authorName);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// The setSelected calls below run on every resume, so they are reapplied whenever the
		// fragment comes back to the foreground.
		super.onResume();

		// 책정보 페이지 TextView의 글씨 길 때 마퀴효과
		mPublishTextView.setSelected(true);
		mTitleTextView.setSelected(true);
		mAuthorTextView.setSelected(true);
	}

	/**
	 * Dispatches by view id. The delete and download paths check connectivity first and show the
	 * network dialog when offline, except that opening a book already stored locally skips that
	 * check.
	 */
	@Override
	public void onClick(View v) {
		BookInfo bookInfo;
		int id = v.getId();
		if (id == R.id.purchaseList_bookInfo_closeBtn) { // 닫기
			closeFragment();
		} else if (id == R.id.purchaseList_bookInfo_delete) { // 구매목록에서 삭제/구독 선택, 해제
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else {
				// For sale type "3" this button toggles subscription selection instead of
				// deleting. Its selected state, set by resetDownloadButtonText from userSelected,
				// picks the deselect method when selected and the select method otherwise. The
				// response comes back to connectionSuccess under the matching identifier.
				if (mPurchaseInfo.saleType.equals("3")) {
					ReqSetFlatRateEbookSelect reqSetFlatRateEbookSelect = new ReqSetFlatRateEbookSelect();
					reqSetFlatRateEbookSelect.storeId = yes24UserInfo.storeId;
					reqSetFlatRateEbookSelect.userNo = yes24UserInfo.userNo;
					reqSetFlatRateEbookSelect.ebook.ebookCode = mPurchaseInfo.ebookCode;

					if (!v.isSelected()) {
						reqSetFlatRateEbookSelect.methodName = "SetFlatRateEbookSelect";
					} else {
						reqSetFlatRateEbookSelect.methodName = "SetFlatRateEbookDeSelect";
					}
					CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, reqSetFlatRateEbookSelect, "IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT", new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
				} else {
					showDeleteConfirmDialog();
				}
			}
		} else if (id == R.id.purchaseList_bookInfo_download) { // 다운로드/이어 읽기
			// resetDownloadButtonText only sets the selected state to true when a local book row
			// exists, so in that branch this row is the one passed to the viewer.
			bookInfo = getDBHelper().selectBookInfo(mPurchaseInfo);

			if (mDownloadTextView.isSelected()) {
				runBookViewer(bookInfo);
			} else {
				if (!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
				} else {
					checkAndShowDownloadPathAlertDialog();
					// The same click toggles the queue state: it cancels the item currently
					// downloading, removes one that is queued, or else queues it. Before queuing
					// it asks through a dialog when the data popup preference is on and isUseData
					// reports true.
					if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo)) {
						CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(mPurchaseInfo);
					} else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(mPurchaseInfo)) {
						CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(mPurchaseInfo);
					} else {
						if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DATA_POPUP") && Yes24Util.isUseData(getActivity())) {
							new AlertDialog.Builder(getActivity()).setMessage(R.string.msg_use_data).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(mPurchaseInfo);
								}
							}).show();
						} else
							CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(mPurchaseInfo);
					}
					// Refreshes the button at once; on the dialog path the add happens later, so
					// this call still shows the state from before the user answers.
					resetDownloadButtonText();
				}
			}
		}
	}

	/**
	 * 다운로드 버튼의 상태를 갱신한다 1.구독자의 선택 여부에 따라 구매목록에서 삭제 버튼의 텍스트와 상태를 변경한다 2.다운로드 가능 여부에 따라
	 * 다운로드 버튼의 텍스트와 상태를 변경한다
	 */
	private void resetDownloadButtonText() {
		// Re-reads the purchase from the database first, so the userSelected, download and CDN
		// flags reflect the stored row rather than the object passed in.
		mPurchaseInfo = getDBHelper().selectPurchaseInfo(mPurchaseInfo);
		// For sale type "3", a userSelected of "1" marks the delete button selected, which onClick
		// turns into a deselect request, and shows the download button; any other value hides it.
		// For every other sale type the download button is hidden here, because the branches below
		// set its text but never its visibility.
		if (mPurchaseInfo.saleType.equals("3")) {
			if (mPurchaseInfo.userSelected.equals("1")) {
				deleteButton.setText(R.string.text_button_flat_rate_selected);
				deleteButton.setSelected(true);
				mDownloadTextView.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setText(R.string.text_button_flat_rate_deselected);
				deleteButton.setSelected(false);
				mDownloadTextView.setVisibility(View.GONE);
			}
		} else {
			deleteButton.setText(R.string.removeFromPurchaseList);
			mDownloadTextView.setVisibility(View.GONE);
		}
		// With no local book row, the label is chosen in this order: queued but not current gives
		// the waiting text; current and downloading gives the in-progress text; current and
		// registering gives the registering text; a CDN flag of "0" disables the button as not
		// ready; rentals depend on the download flag and the rental period; anything else offers a
		// download.
		BookInfo bookInfoPage = getDBHelper().selectBookInfo(mPurchaseInfo);
		if (bookInfoPage == null) {
			if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(mPurchaseInfo) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo)) {
				mDownloadTextView.setText(R.string.download_stay);
				mDownloadTextView.setEnabled(true);
				mDownloadTextView.setSelected(false);
				mDownloadProgressView.setProgress(0);
			} else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
				mDownloadTextView.setText(R.string.purchase_download_ing);
				mDownloadTextView.setEnabled(true);
				mDownloadTextView.setSelected(false);
			} else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
				mDownloadTextView.setText(R.string.registering);
				mDownloadTextView.setSelected(false);
				mDownloadProgressView.setProgress(0);
			} else if ("0".equals(mPurchaseInfo.isCdnUpload)) {
				mDownloadTextView.setText(R.string.ready);
				mDownloadTextView.setEnabled(false);
				mDownloadProgressView.setProgress(0);
			} else if(Utils.isRentType(mPurchaseInfo)){
				// An empty download flag or "2" offers a download without checking the rental
				// period; any other value is checked with isAvailableRent.
				if(TextUtils.isEmpty(mPurchaseInfo.download) || "2".equals(mPurchaseInfo.download)) {
					mDownloadTextView.setText(R.string.download);
					mDownloadTextView.setEnabled(true);
					mDownloadTextView.setSelected(false);
					mDownloadProgressView.setProgress(0);
				}else {
					if (!Utils.isAvailableRent(mPurchaseInfo)) {
						mDownloadTextView.setText(R.string.remain_date_over);
						mDownloadTextView.setEnabled(false);
						mDownloadProgressView.setProgress(0);
					}else {
						mDownloadTextView.setText(R.string.download);
						mDownloadTextView.setEnabled(true);
						mDownloadTextView.setSelected(false);
						mDownloadProgressView.setProgress(0);
					}
				}
			} else {
				mDownloadTextView.setText(R.string.download);
				mDownloadTextView.setEnabled(true);
				mDownloadTextView.setSelected(false);
				mDownloadProgressView.setProgress(0);
			}
		} else {
			// With a local copy, an available update comes first. A rental past its period still
			// opens when isExtendRentDate holds and is otherwise disabled, and everything else
			// opens. Only the open branches set the selected state that onClick reads as a request
			// to open the viewer.
			if (Utils.isUpdateContents(bookInfoPage, mPurchaseInfo)) {
				mDownloadTextView.setText(R.string.update);
				mDownloadTextView.setSelected(false);
				mDownloadProgressView.setProgress(0);
			} else if (Utils.isRentType(mPurchaseInfo)) {
				if (!Utils.isAvailableRent(mPurchaseInfo)) {
					if(Utils.isExtendRentDate(bookInfoPage, mPurchaseInfo)){
						mDownloadTextView.setText(R.string.open);
						mDownloadTextView.setSelected(true);
						mDownloadProgressView.setProgress(0);
					}else {
						mDownloadTextView.setText(R.string.remain_date_over);
						mDownloadTextView.setEnabled(false);
						mDownloadProgressView.setProgress(0);
					}
				}else {
					mDownloadTextView.setText(R.string.open);
					mDownloadTextView.setSelected(true);
					mDownloadProgressView.setProgress(0);
				}
			} else {
				mDownloadTextView.setText(R.string.open);
				mDownloadTextView.setSelected(true);
				mDownloadProgressView.setProgress(0);
			}
		}
	}

	/** 삭제 버튼 클릭시 확인창 표시 */
	private void showDeleteConfirmDialog() {
		// The confirmation view carries a checkbox, and its state is mirrored into isChecked.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.checkbox_delete_view, null);
		CheckBox checkBoxView = (CheckBox) view.findViewById(R.id.checkbox);
		checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PurchaseListBookInfoFragment.this.isChecked = isChecked;
			}
		});
		CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
		final AlertDialog dialog = builder.setView(view).setTitle(R.string.remove_from_purchaselist_title)
				.setMessage(R.string.remove_from_purchaselist_msg).create();
		dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// setButton2 fills the negative button slot, so this accept button is the one fetched
		// below as BUTTON_NEGATIVE; the listener set here is replaced after show.
		dialog.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 다이얼로그가 dismiss 될 때 마다 isChecked 값을 false로 초기화한다.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isChecked = false;
			}
		});
		dialog.show();
		// 확인 버튼은 체크박스가 선택된 경우에만 삭제 후 popup을 dismiss() 한다.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChecked) {
					deleteBook();
					dialog.dismiss();
				}
			}
		});
	}

	private void deleteBook() {
		// Any local copy is removed first, and then the server is asked to hide this purchase by
		// its list sequence. The loading dialog stays up until connectionSuccess handles
		// REQUEST_HIDDEN_PRODOUCT.
		BookInfo mBookInfo = getDBHelper().selectBookInfo(mPurchaseInfo);
		if (mBookInfo != null) {
			cremaUtils.onDelete(mBookInfo, getDBHelper(), getActivity());
		}
		ReqHiddenProduct req = new ReqHiddenProduct();
		req.setData(mPurchaseInfo.storeId, mPurchaseInfo.userNo);

		// EbookInfo is an inner class, so it is created from the request instance with req.new.
		ReqHiddenProduct.EbookInfo newEbook = req.new EbookInfo();
		newEbook.purchaseListSeq = mPurchaseInfo.purchaseListSeq;
		req.ebook = newEbook;
		showLoadingDialog(R.drawable.loading_circle_ani);
		CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, req, REQUEST_HIDDEN_PRODOUCT, new CremaDataSet(ResHiddenProduct.class));
		Log.d("DELETE PURCHASE_INFO", req.toJson());
	}

	/** 프래그먼트를 닫는다 */
	private void closeFragment() {
		popBackStack();
	}

	@Override
	public void addBookSuccess(PurchaseInfo purchaseInfo) {
		Log.d("devone", "addBookSuccess : " + purchaseInfo);
	}

	@Override
	public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode) {
		// The error code is logged as hex of its low 32 bits; for example, 255 logs as ff.
		Log.i("devtwo", "addBookFailed = " + Integer.toHexString((int) errorcode));
		// Download callbacks arrive for every purchase, so any callback whose purchase does not
		// equal the one shown here is ignored.
		if (mPurchaseInfo.equals(purchaseInfo)) {
			_lastPercent = 0;
			mDownloadTextView.setText(R.string.download);
			mDownloadTextView.setSelected(false);
		}
	}

	@Override
	public void addBookProgress(PurchaseInfo purchaseInfo, int now, int total) {
		Log.i("devtwo", "addBookProgress = ");
		if (mPurchaseInfo.equals(purchaseInfo)) {
			// Reaching total switches the label to registering at 100. Otherwise the progress
			// rounds up; for example, now 3 of total 7 gives 42.86, which shows as 43.
			if (now == total || _lastPercent == 100) {
				mDownloadTextView.setText(R.string.registering);
				mDownloadTextView.setSelected(false);
				mDownloadProgressView.setProgress(100);
			} else {
				int progress = (int) Math.ceil((double) now / total * 100.0);

				mDownloadProgressView.setProgress(progress);

				mDownloadTextView.setSelected(false);
				mDownloadTextView.setText(R.string.purchase_download_ing);
			}
		}
	}

	/**
	 * The queue-state callbacks are left empty; the button follows the progress callbacks and the
	 * completion broadcast instead.
	 */
	@Override
	public void onBookDownloading() {

	}

	@Override
	public void onBookDownloadClear() {

	}

	/**
	 * Runs on the download completion broadcast registered in onCreate and re-derives both buttons
	 * from the database.
	 */
	private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			resetDownloadButtonText();
		}
	};

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		super.connectionSuccess(result, identifier);
		if (REQUEST_HIDDEN_PRODOUCT.equals(identifier)) {
			ResHiddenProduct res = (ResHiddenProduct) ((CremaDataSet) result).getData();
			Log.d("DELETE PURCHASE_INFO", res.toJson());
			// On success the purchase list is synced for the store and user in the response, the
			// parent purchase screen, if present, runs its device check, and this panel closes. On
			// failure the server message is shown, replaced by a local string when resultCode is
			// "-100".
			if (res != null && res.isSuccess()) {
				CremaBookListManager.getInstance().syncPurchase(res.storeId, res.userNo);
				PurchaseFragment fragment = (PurchaseFragment) findFragmentByTag(PurchaseFragment.TAG);
				if(fragment != null){
					fragment.requestDeviceCheck();
				}
				dismissLoadingDialog();
				popBackStack();
			} else {
				dismissLoadingDialog();
				String Message = res.resultMessage;
				if (res.resultCode.equals("-100"))
					Message = getString(R.string.error_PurchaseList_Request_Fail);
				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert)).setMessage(Message).setPositiveButton(getText(R.string.accept), null).show();
			}
		} else if ("IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT".equals(identifier)) {
			// A successful select or deselect refreshes the buttons, which re-read the stored
			// purchase; a failed one leaves them unchanged.
			ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo) ((CremaDataSet) result).getData();
			if (res.isSuccess()) {
				resetDownloadButtonText();
			}
		}

	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {

		super.connectionFailed(errorCode, errorMessage, identifier);
	}

	@Override
	public void connectionProgress(int now, int total) {

		super.connectionProgress(now, total);
	}
}
