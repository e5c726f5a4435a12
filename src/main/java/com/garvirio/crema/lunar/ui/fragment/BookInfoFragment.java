/*
 * Shows one book's detail popup: cover, title, publisher, author, store, order date, file type and
 * size, read state and lock state, with buttons to close, open, delete and lock or unlock. The
 * BookInfo passed in through newInstance is the shared state that every handler edits. Lock
 * changes and deletion are written to the database at once. The read state picked in the dialog is
 * only kept in a field until onDestroyView stores it, copies it into finishRead, broadcasts a
 * shelf refresh and requests an ebook sync. The book must be set before onCreate runs, because
 * onCreate reads its lockPW.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.common.util.ResourcesUtil;
import com.garvirio.crema.lunar.common.util.StringUtil;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.lunar.ui.fragment.dialog.SetPasswordDialog;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class BookInfoFragment extends CremaFragment implements View.OnClickListener {
	private DBHelper _dbHelper;

	private TextView titleTextView;
	private TextView publishTextView;
	private TextView authorTextView;
	private TextView tvReadState;
	private View secretButton;
	private TextView secretBtnText;
	private ImageView secretBtnIcon;

	private TextView btnOpen;
	private TextView btnDelete;

	/**
	 * Mirrors whether the book has a non-empty lockPW; it decides both the secret button's look
	 * and whether a click unlocks or sets a password.
	 */
	private boolean isSetPasswd;

	private BookInfo _bookInfoBook;
	/**
	 * Last read status chosen or loaded; it is written back to the database only in onDestroyView.
	 */
	private int readState;

	/**
	 * Index into R.array.read_state for the label, also passed to the picker as its current row;
	 * only ever set to 0, 1 or 2.
	 */
	private int readStateArrayIndex;

	/**
	 * The book is handed over through a setter, not fragment arguments, so it has to be set here
	 * before the fragment is attached.
	 */
	public static BookInfoFragment newInstance(BookInfo bookInfo) {
		BookInfoFragment f = new BookInfoFragment();
		f.setBookinfo(bookInfo);
		return f;
	}

	public void setBookinfo(BookInfo bookInfo) {
		_bookInfoBook = bookInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetPasswd = false;

		// TextUtils.isEmpty treats both null and "" as no password, so either leaves the button in
		// its set-password state.
		if (!TextUtils.isEmpty(_bookInfoBook.lockPW)) {
			isSetPasswd = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bookshelf_bookinfo, null);

		_dbHelper = getDBHelper();

		final Context context = rootView.getContext();

		Button closeBtn = (Button) rootView.findViewById(R.id.bookInfo_closeBtn);
		closeBtn.setOnClickListener(this);

		AsyncImageView bookCoverImage = (AsyncImageView) rootView.findViewById(R.id.bookInfo_book_cover);

		// A bitmap already in the hard cache is shown at once; otherwise the no-image placeholder
		// stays up while the cover loads asynchronously from thumbnailUrl.
		final Bitmap bitmap = AsyncImageView.getHardCache(_bookInfoBook.thumbnailUrl);
		if (bitmap == null) {
			bookCoverImage.setImageResource(R.drawable.icon_noimage);
			bookCoverImage.setIsAsyncFileLoad(true);
			bookCoverImage.loadImage(_bookInfoBook.thumbnailUrl, false);
		} else {
			bookCoverImage.setImageBitmap(bitmap);
		}

		titleTextView = (TextView) rootView.findViewById(R.id.bookInfo_book_title);
		publishTextView = (TextView) rootView.findViewById(R.id.bookInfo_book_publish);
		authorTextView = (TextView) rootView.findViewById(R.id.bookInfo_book_author);

		titleTextView.setText(_bookInfoBook.title);

		String publishingName = _bookInfoBook.publishingName;

		// An empty or null publisher hides both the label and the value, so no bare caption is
		// left behind; the author block below follows the same rule.
		if (TextUtils.isEmpty(publishingName)) {
			TextView publishTitle = (TextView) rootView.findViewById(R.id.bookInfo_book_publish_title);
			publishTextView.setVisibility(View.GONE);
			publishTitle.setVisibility(View.GONE);

		} else {
			publishTextView.setText(publishingName);
		}

		String authorName = _bookInfoBook.authorName;
		if (TextUtils.isEmpty(authorName)) {
			TextView authorTitle = (TextView) rootView.findViewById(R.id.bookInfo_book_author_title);
			authorTitle.setVisibility(View.GONE);
			authorTextView.setVisibility(View.GONE);
		} else {
			authorTextView.setText(authorName);
		}

		TextView mallNameText = (TextView) rootView.findViewById(R.id.bookInfo_info_mallName);
		TextView orderDateText = (TextView) rootView.findViewById(R.id.bookInfo_info_buyDate);
		TextView fileTypeText = (TextView) rootView.findViewById(R.id.bookInfo_contentInfo_contentType);
		TextView fileSizeText = (TextView) rootView.findViewById(R.id.bookInfo_contentInfo_contentSize);

		// These three texts are appended to the caption already in the layout, while the file size
		// below replaces its text outright.
		mallNameText.setText(mallNameText.getText() + CremaCommon.getStoreName(context, _bookInfoBook.storeId));
		orderDateText.setText(orderDateText.getText() + CremaDateUtil.changeDateString(_bookInfoBook.orderDate, "yy.MM.dd"));
		fileTypeText.setText(fileTypeText.getText() + CremaCommon.getContentTypeName(context, _bookInfoBook));
		fileSizeText.setText(StringUtil.getFileSizeString(_bookInfoBook.fileSize));

		tvReadState = (TextView) rootView.findViewById(R.id.tv_read_state);
		tvReadState.setOnClickListener(this);

		// Loads the stored read status; this also sets readState, so closing without picking
		// writes the same value back.
		setReadStatusText(getDBHelper().getBookReadStatus(_bookInfoBook));

		secretButton = rootView.findViewById(R.id.bookInfo_secret_setBtn);
		secretButton.setOnClickListener(this);

		secretBtnText = ((TextView) rootView.findViewById(R.id.bookInfo_secret_setText));
		secretBtnIcon = ((ImageView) rootView.findViewById(R.id.bookInfo_secret_icon));

		setSecretButtonState(isSetPasswd);

		btnOpen = (TextView) rootView.findViewById(R.id.bookInfo_book_bookOpenBtn_Text);
		btnDelete = (TextView) rootView.findViewById(R.id.bookInfo_book_bookDelBtn_Text);

		btnOpen.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// May be null; every branch below that reads its fields checks for null first.
		PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(_bookInfoBook);

		// Precedence: a saleType of "3" with the preference flag false wins first, then saleType
		// "3" with userSelected "2", and only then rent handling; each case overwrites the order
		// date text set above, and non-rent books keep it.
		if (_bookInfoBook.saleType.equals("3")
				&& Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN") == false) {
			orderDateText.setText(R.string.msg_book_club_use_date_expired);
		} else if ("3".equals(_bookInfoBook.saleType) && purchaseInfo != null
				&& "2".equals(purchaseInfo.userSelected)) {
			orderDateText.setText(R.string.msg_book_club_deselect);
		} else {
			if (Utils.isRentType(_bookInfoBook)) {

				// An extended rental takes its remaining time from the purchase record; otherwise
				// it comes from the book record, and the open button is disabled when the rental
				// is no longer available.
				if (purchaseInfo != null && Utils.isExtendRentDate(_bookInfoBook, purchaseInfo)) {
					orderDateText.setText(String.format(getString(R.string.rent_date), Utils.getRentRemainDate(getActivity(), purchaseInfo)));

					orderDateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_F79798));
				} else {
					orderDateText.setText(String.format(getString(R.string.rent_date), Utils.getRentRemainDate(getActivity(), _bookInfoBook)));

					orderDateText.setTextColor(getResources().getColor(R.color.color_6ea0fc));

					if (!Utils.isAvailableRent(_bookInfoBook)) {
						btnOpen.setText(R.string.remain_date_over);
						btnOpen.setEnabled(false);
					}
				}
			}
		}

		return rootView;
	}

	/**
	 * When locked, asks for confirmation; accept clears lockPW to "", saves it, flips the flag,
	 * restyles the button and refreshes the shelf, while cancel does nothing.
	 */
	public void clickSetPassword() {
		final Context context = getActivity();

		if (isSetPasswd) {
			AlertDialog dialog = new CremaAlertBuilder(context).setTitle(R.string.alert).setMessage(R.string.unlock_password).create();

			dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_bookInfoBook.lockPW = "";
					_dbHelper.updateBookInfo(_bookInfoBook);
					isSetPasswd = false;
					setSecretButtonState(isSetPasswd);

					refreshShelf();
				}
			});
			dialog.show();
		} else {
			showSetPasswordDialog();
		}
	}

	/**
	 * Three outcomes on confirm: empty password shows an alert, matching entries save the lock,
	 * and anything else shows a mismatch alert; dismiss is called explicitly only on success.
	 */
	private void showSetPasswordDialog() {
		final Context context = getActivity();
		final SetPasswordDialog spd = new SetPasswordDialog(context);

		spd.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (spd.isEmptyPassword()) {
					new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getText(R.string.alert_message_password_is_empty))
							.setPositiveButton(getText(R.string.accept), null).show();
				} else if (spd.isSamePassword()) {
					// Saves first, then signals the shelf, updates the local flag and button,
					// closes the dialog and finally confirms with an alert.
					_bookInfoBook.lockPW = spd.getPassword();
					_dbHelper.updateBookInfo(_bookInfoBook);
					refreshShelf();
					isSetPasswd = true;
					setSecretButtonState(isSetPasswd);
					dialog.dismiss();
					new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordSuccess))
							.setPositiveButton(getText(R.string.accept), null).show();
				} else {
					new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordAlert))
							.setPositiveButton(getText(R.string.accept), null).show();
				}
			}
		});
		spd.show();
	}

	/**
	 * Signals a shelf refresh by sending a broadcast with this action and no extras.
	 */
	private void refreshShelf() {
		Intent intent = new Intent("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Locked shows the red style with the unlock text; unlocked shows the blue style with the
	 * set-password text. Text, background, text colours and icon all change together.
	 */
	private void setSecretButtonState(boolean isSetPassword) {
		Resources res = getResources();
		if (isSetPassword) {
			secretBtnText.setText(R.string.unlock);
			secretButton.setBackgroundResource(R.drawable.btn_popup_red);

			ColorStateList colors = ResourcesUtil.getColorStateList(res, R.drawable.textcolor_popup_red);
			secretBtnText.setTextColor(colors);

			secretBtnIcon.setBackgroundResource(R.drawable.icon_secret_red);
		} else {
			secretButton.setBackgroundResource(R.drawable.btn_popup_blue);
			secretBtnText.setText(R.string.setPasswd);

			ColorStateList colors = ResourcesUtil.getColorStateList(res, R.drawable.textcolor_popup_blue);
			secretBtnText.setTextColor(colors);

			secretBtnIcon.setBackgroundResource(R.drawable.icon_secret_blue);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selecting these TextViews lets them scroll if their layout uses marquee ellipsizing.
		publishTextView.setSelected(true);
		titleTextView.setSelected(true);
		authorTextView.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bookInfo_closeBtn) {
			popBackStack();
		} else if (id == R.id.bookInfo_secret_setBtn) {
			clickSetPassword();
		} else if (id == R.id.bookInfo_book_bookDelBtn_Text) {
			showDeleteConformDialog();
		} else if (id == R.id.bookInfo_book_bookOpenBtn_Text) {
			onOpen();
		} else if (id == R.id.tv_read_state) {
			// Picked rows 0 to 2 only update the label and readState; the database is not touched
			// until the view is destroyed.
			new AlertDialog.Builder(getActivity()).setAdapter(new adapter_SelectSort(getActivity(), readStateArrayIndex, getResources().getStringArray(R.array.read_state)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								setReadStatusText(0);
								break;
							case 1:
								setReadStatusText(1);
								break;
							case 2:
								setReadStatusText(2);
								break;

							default:
								break;
							}

						}
					}).show();
		}
	}

	/**
	 * Any value other than 0, 1 or 2 keeps the previous index but is still stored in readState.
	 * For example, a stored status of 5 on first display shows read_state[0] (the field's default)
	 * and writes 5 back on close.
	 */
	private void setReadStatusText(int readState) {
		if (readState == 1) {
			readStateArrayIndex = 1;
		} else if (readState == 2) {
			readStateArrayIndex = 2;
		} else if (readState == 0) {
			readStateArrayIndex = 0;
		}

		tvReadState.setText(getResources().getStringArray(R.array.read_state)[readStateArrayIndex]);

		this.readState = readState;
	}

	/**
	 * Accept deletes the book through cremaUtils.onDelete and then closes the popup; cancel only
	 * dismisses.
	 */
	private void showDeleteConformDialog() {
		AlertDialog dialog = new CremaAlertBuilder(getActivity()).setTitle(R.string.delete).setMessage(R.string.delete_bookinfo_book).create();

		dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cremaUtils.onDelete(_bookInfoBook, _dbHelper, getActivity());
				popBackStack();
			}
		});

		dialog.show();
	}

	/**
	 * Runs on every way out of the popup, including after open and delete. Order: read status
	 * table, shelf broadcast, then finishRead (for example readState 2 becomes "2") saved with the
	 * book record, then the sync request.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		getDBHelper().updateBookReadStatus(_bookInfoBook, readState);

		refreshShelf();

		_bookInfoBook.finishRead = Integer.toString(readState);
		getDBHelper().updateBookInfo(_bookInfoBook);

		SyncEbookService service = new SyncEbookService();
		// The status code is set on the book just before it is passed to the sync request.
		_bookInfoBook.ebookSyncStatusCd = "U";
		service.requestSyncEbook(getActivity(), _bookInfoBook, null);

	}

	/**
	 * Reloads the book from the database so the viewer gets the stored record; onDestroyView,
	 * triggered by popBackStack, then writes to this reloaded object.
	 */
	private void onOpen() {
		_bookInfoBook = getDBHelper().selectBookInfo(_bookInfoBook);
		runBookViewer(_bookInfoBook);
		popBackStack();
	}

}
