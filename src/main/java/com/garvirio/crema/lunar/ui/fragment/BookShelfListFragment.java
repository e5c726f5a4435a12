/*
 * Shows the books of one shelf view as a list or grid and lets the user open, select, delete or
 * move them. The shelf view can be a plain shelf, a set shelf, a reading-state filter or a
 * category, and so can its shelf id and sort and search inputs. refreshList reads these inputs,
 * queries the database and reallocates the selection flags. It then notifies the adapter, which
 * builds each row from the books list and the static view and edit flags. A pull-to-refresh first
 * sends a device check; on success it sends a sync request, and the sync reply is written to the
 * database before the list is queried again. The view mode, edit mode, ordering and series flags
 * are static, so every instance shares them.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.util.ArrayList;

/**
 * Registered as the connection listener for both requests it sends, so each reply comes back
 * through connectionSuccess or connectionFailed and is told apart by its identifier string.
 */
public class BookShelfListFragment extends CremaFragment implements JHHttpConnection.IConnListener {

    /**
     * onCreateView reads each of these keys from the saved-state bundle when there is one, and
     * from the arguments otherwise; KEY_PULLTOREFRESH_ENABLE is read only from the arguments.
     */
    public static final String	KEY_SHELF_ID									= "shelf_id";
    public static final String	KEY_SHELF_TYPE									= "shelf_type";
    public static final String	KEY_PULLTOREFRESH_ENABLE						= "PULLTOREFRESH_ENABLE";
    public static final String	KEY_SELECTION_TYPE								= "selection_type";
    public static final String	KEY_CATEGORY_NO									= "category_no";
    /**
     * The value is a four-element array in fixed order: productType, seriesCode, productCode,
     * sellerOrderCd. onSaveInstanceState writes it in the same order.
     */
    public static final String	KEY_PARENT_BOOK_KEY								= "KEY_PARENT_BOOK_KEY";

    /**
     * Indexed by the sort type stored in preferences, so a stored index must lie in 0..5; for
     * example, 5 selects "serialNumber", which is the default used for series set shelves.
     */
    private static String[]		sortKey											= new String[] { "downloadDate", "lastReadDate", "title", "authorName", "rentEndDate",
			"serialNumber", };

    /**
     * Only the ordinal of each constant is stored in shelfType and in bundles, so reordering the
     * constants would change the meaning of saved values.
     */
    public enum ShelfType {
	SHELF,					// 일반 책장
	SET_SHELF,				// 세트 책장
	READ_STATE,				// 책읽기상태
	CATEGORY,				// 카테고리
    }

    // grid 모드에서 한 줄에 표시될 책 수 (태블릿 : 4, 그 외 : 3)
    private int		_hor_count							= 3;

    private String		bookShelfId;						// 표시할 책장 고유 번호
    private String		productType;						// 상품 구분, 세트 책장에서 사용됨
    private String		seriesCode;							// 시리즈별 코드값, 시리즈 책장 일 경우 필요
    private String		productCode;						// 묶음 상품일경우 대표 값
    private String		sellerOrderCd;						// 판매사 값
    /**
     * For READ_STATE only the values 1, 2 and 3 run a query; any other value leaves books as it
     * was before, which is the empty list on the first load.
     */
    private int			_bookSelectionTypeIndex		= 0;	// 선택 타입 값
    private String		categoryNo;							// 카테고리 번호, 책장 카테고리 사용시 값이 반드시 있어야함

    /**
     * These four flags are static, so a setter called for one instance changes every instance; the
     * new value shows on the next refreshList or adapter redraw.
     */
    private static boolean		listmode									= false;
    private static boolean		orderFlag									= false;
    /**
     * In list mode the check buttons appear only when this is 1, while in grid mode they appear
     * for any nonzero value; clicks toggle a selection only when it is 1.
     */
    private static int			_editMode									= 0;

    /**
     * Compared against ShelfType ordinals in refreshList and onCreateView.
     */
    private int					shelfType;								// ShelfType 값이여야 함.
    private static boolean		isSeries									= false;
    private String				searchText									= "";
    /**
     * Replaced on every refreshList; adapter positions, view tags and _isChecked indexes all point
     * into this list.
     */
    private ArrayList<BookInfo>		books;											// 책장 목록

    private ListView							lvList;
    private PullToRefreshListView	ptrList;
    /**
     * Parallel to books, one flag per book; refreshList reallocates it all false, so any selection
     * is lost on a refresh such as the one in onResume.
     */
    private boolean[] 								_isChecked;

    /**
     * When this is a SetBookShelfFragment, refreshList writes the book count into its count label.
     */
    private Fragment	parentFagment;										// 부모 Fragment (SetShelf 목록 수 바꿔주기 위함)

    /**
     * Read once when the view is created; while it is null, a pull-to-refresh only resets the
     * indicator and sends nothing.
     */
    private UserInfo	yes24UserInfo;
    private TextView	tvListEmptyMsg;										// 빈 목록 노출시

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// A saved state takes precedence over the arguments, so values restored after recreation
		// win over the values the fragment was first created with.
		if (savedInstanceState != null) {
			bookShelfId = savedInstanceState.getString(KEY_SHELF_ID);
			shelfType = savedInstanceState.getInt(KEY_SHELF_TYPE);
			if (shelfType == ShelfType.SET_SHELF.ordinal()) {
				if (savedInstanceState.getStringArray(KEY_PARENT_BOOK_KEY) != null) {
					productType = savedInstanceState.getStringArray(KEY_PARENT_BOOK_KEY)[0];
					seriesCode = savedInstanceState.getStringArray(KEY_PARENT_BOOK_KEY)[1];
					productCode = savedInstanceState.getStringArray(KEY_PARENT_BOOK_KEY)[2];
					sellerOrderCd = savedInstanceState.getStringArray(KEY_PARENT_BOOK_KEY)[3];
				} else {
					// A set shelf cannot be queried without the four parent keys, so the screen is
					// left instead.
					getActivity().onBackPressed();
				}
			}
			_bookSelectionTypeIndex = savedInstanceState.getInt(KEY_SELECTION_TYPE);
			categoryNo = savedInstanceState.getString(KEY_CATEGORY_NO);
		} else {
			bookShelfId = getArguments().getString(KEY_SHELF_ID);
			shelfType = getArguments().getInt(KEY_SHELF_TYPE);
			if (shelfType == ShelfType.SET_SHELF.ordinal()) {
				if (getArguments().getStringArray(KEY_PARENT_BOOK_KEY) != null) {
					productType = getArguments().getStringArray(KEY_PARENT_BOOK_KEY)[0];
					seriesCode = getArguments().getStringArray(KEY_PARENT_BOOK_KEY)[1];
					productCode = getArguments().getStringArray(KEY_PARENT_BOOK_KEY)[2];
					sellerOrderCd = getArguments().getStringArray(KEY_PARENT_BOOK_KEY)[3];
				} else {
					getActivity().onBackPressed();
				}
			}

			_bookSelectionTypeIndex = getArguments().getInt(KEY_SELECTION_TYPE);
			categoryNo = getArguments().getString(KEY_CATEGORY_NO);
		}

		BookShelf bookShelf = getDBHelper().selectBookShelf(bookShelfId);

		// An unknown shelf or a system shelf leaves the id null, and that null is what the queries
		// in refreshList and runBookViewer receive.
		if (bookShelf == null || bookShelf.isSystemBookshelf()) {
			bookShelfId = null;
		}

		// Starts empty so that getCount and getView work before the first refreshList runs.
		books = new ArrayList<BookInfo>();

		// 태블릿 : 4, 그 외 : 3
		if (Utils.isTablet(getActivity())) {
			_hor_count = 4;
		} else {
			_hor_count = 3;
		}

		yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();

		View v = inflater.inflate(R.layout.bookshelf_list_fragment, null);

		ptrList = (PullToRefreshListView)v.findViewById(R.id.ptr_list);
		lvList = ptrList.getRefreshableView();
		// The adapter goes on the ListView inside the pull-to-refresh wrapper, not on the wrapper
		// itself.
		lvList.setAdapter(_listModeAdapter);

		tvListEmptyMsg = (TextView) v.findViewById(R.id.tv_list_empty_msg);

		// 부모 프래그먼트
		parentFagment = getParentFragment();
		// Defaults to enabled when the argument is absent.
		ptrList.setPullToRefreshEnabled(getArguments().getBoolean(KEY_PULLTOREFRESH_ENABLE, true));

		return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The refresh listener is attached after the activity exists, because the request chain it
		// starts needs getActivity.
		ptrList.setOnRefreshListener(onRefreshListener);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_SHELF_ID, bookShelfId);
		outState.putInt(KEY_SHELF_TYPE, shelfType);
		// The parent-key array is saved for every shelf type, with null entries where the fields
		// were never set; only SET_SHELF reads it back.
		outState.putStringArray(KEY_PARENT_BOOK_KEY, new String[] {productType, seriesCode, productCode, sellerOrderCd});
		outState.putInt(KEY_SELECTION_TYPE, _bookSelectionTypeIndex);
		outState.putString(KEY_CATEGORY_NO, categoryNo);
    }

    @Override
    public void onResume() {
		super.onResume();

		// Runs on every resume, so returning from the viewer or the info screen re-queries the
		// database and clears any selection.
		refreshList();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /**
     * Starts the chain requestDeviceCheck, then connectionSuccess for the device check, then
     * bookShelfSync, then connectionSuccess for the sync, which updates the database and calls
     * refreshList.
     */
    private final PullToRefreshBase.OnRefreshListener	onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			requestDeviceCheck();
		}
    };

    /**
     * Returns when there is no selection array. Otherwise it asks for confirmation with the
     * checked count and deletes each checked book on accept. It then clicks the activity's
     * shelf-complete view and broadcasts a list refresh.
     */
    public void deleteBookInfo() {
		if (_isChecked == null || _isChecked.length == 0) {
			return;
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.delete)
				.setMessage(String.format(getString(R.string.delete_bookshelf_book), getCheckCount()))
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Indexes are matched between _isChecked and books, so both must be
						// unchanged between showing the dialog and accepting it.
						for (int i = 0; i < _isChecked.length; i++) {
							if (_isChecked[i]) {
								deleteBook(books.get(i));
							}
						}

						getActivity().findViewById(R.id.tv_shelf_complete).performClick();
						broadcastListRefresh();

					}
				}).setNegativeButton(R.string.cancel, null).show();
    }

	/**
	 * Counts the true flags; for example, [true, false, true] gives 2. _isChecked must be
	 * non-null, which every caller checks first.
	 */
	private int getCheckCount() {
		int count = 0;
		for(boolean checked : _isChecked) {
			if (checked) {
				count++;
			}
		}
		return count;
	}

    /**
     * Collects the checked books in list order, clears their flags and hands the list to the book
     * list manager. It then opens the side menu; the activity must be a MainActivity or the cast
     * throws ClassCastException.
     */
    public void moveBookShelf() {
		if (_isChecked == null || _isChecked.length == 0) {
			return;
		}

		// 이동 할 책 목록을 모음
		ArrayList<BookInfo> moveBooks = new ArrayList<>();
		for (int i = 0; i < _isChecked.length; i++) {
			if (_isChecked[i]) {
				BookInfo moveBook = books.get(i);
				moveBooks.add(moveBook);
				// Clearing the flag here keeps a later move or delete from picking up the same
				// book again.
				_isChecked[i] = false;
			}
		}
		CremaBookListManager.getInstance().setMoveBookList(moveBooks);

		((MainActivity)getActivity()).openSideMenu();
    }

    // 그리드/리스트 화면 모드 변환
    public static void toggleViewMode(boolean listMode) {
		// Static, so it switches list or grid mode for every instance; getCount and getView read
		// it on the next redraw.
		listmode = listMode;
    }

    // 편집 모드 변환
    public static void setEditMode(int editMode) {
		_editMode = editMode;
    }

    public static void setOrdering(boolean ordering) {
		// Passed as the ordering argument of the SHELF, SET_SHELF and CATEGORY queries; READ_STATE
		// always passes false.
		orderFlag = ordering;
    }

    // 시리즈 목록 여부
    public static void setListType(boolean val) {
		// When set, the SHELF query groups books by series instead of listing them one by one.
		isSeries = val;
    }

    // 검색시 사용됨
    public void setSearchText(String serchText) {
		// Only stores the text; the caller must call refreshList for the filter to take effect.
		searchText = serchText;
    }

    /**
     * Hides the empty message, runs the query that matches shelfType and updates the parent count
     * label. It then sizes a fresh all-false _isChecked to the new list and redraws.
     */
    public void refreshList() {
		Log.i("yes24", "refreshList");

		// 빈 목록 메시지 초기화
		if (tvListEmptyMsg != null) {
			tvListEmptyMsg.setVisibility(View.GONE);
		}

		if (shelfType == ShelfType.SHELF.ordinal()) {
			// The stored sort type picks the column name from sortKey.
			int index = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_BOOKSHELF_SORT_TYPE");

			if (isSeries) {
				books = getDBHelper().selectBookInfoPageSeries(bookShelfId, searchText, sortKey[index], orderFlag);
			} else {
				books = getDBHelper().selectBookInfoPage(bookShelfId, searchText, sortKey[index], orderFlag);
			}

			// 빈 목록일때 대응
			if (tvListEmptyMsg != null && books.size() == 0) {
				tvListEmptyMsg.setText(R.string.msg_shelf_list_empty);
				tvListEmptyMsg.setVisibility(View.VISIBLE);
			}

		} else if (shelfType == ShelfType.SET_SHELF.ordinal()) {
			// productType "2" selects the series query, sorted by its own preference, which
			// defaults to index 5, "serialNumber". Any other product type uses the set query with
			// the general sort preference and the selection index.
			if (Integer.toString(2).equals(productType)) {
				int index = JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
						"KEY_BOOKSHELF_SERIES_SORT_TYPE",
						5);
				books = getDBHelper().selectSeriesBookInfo(seriesCode, null, searchText, sortKey[index], orderFlag);
			} else {
				int index = JHPreferenceManager.getInstance(getActivity(), "pref")
						.getInt("KEY_BOOKSHELF_SORT_TYPE");
				books = getDBHelper().selectSetBookInfoPage(productCode,
						sellerOrderCd,
						sortKey[index],
						0,
						0,
						searchText,
						_bookSelectionTypeIndex,
						orderFlag);
			}
		} else if (shelfType == ShelfType.READ_STATE.ordinal()) {
			// Each selection index chooses its own sort column, numeric argument and empty
			// message: 2 uses lastReadDate with 15, 3 uses lastReadDate with 0, and 1 uses
			// downloadDate with 0.
			if (_bookSelectionTypeIndex == 2) {
				books = getDBHelper().selectBookInfoReadstate(searchText,
						"lastReadDate", 15, _bookSelectionTypeIndex, false);

				// 빈 목록 방어용
				if (books.size() == 0) {
					tvListEmptyMsg.setText(R.string.msg_reading_list_empty);
					tvListEmptyMsg.setVisibility(View.VISIBLE);
				}
			} else if (_bookSelectionTypeIndex == 3) {
				books = getDBHelper().selectBookInfoReadstate(searchText,
						"lastReadDate", 0, _bookSelectionTypeIndex, false);

				// 빈 목록 방어용
				if (books.size() == 0) {
					tvListEmptyMsg.setText(R.string.msg_finish_reading_list_empty);
					tvListEmptyMsg.setVisibility(View.VISIBLE);
				}
			} else if (_bookSelectionTypeIndex == 1) {
				books = getDBHelper().selectBookInfoReadstate(searchText,
						"downloadDate", 0, _bookSelectionTypeIndex, false);

				// 빈 목록 방어용
				if (books.size() == 0) {
					tvListEmptyMsg.setText(R.string.msg_never_read_list_empty);
					tvListEmptyMsg.setVisibility(View.VISIBLE);
				}
			}
		} else if (shelfType == ShelfType.CATEGORY.ordinal()) {
			int index = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_BOOKSHELF_SORT_TYPE");
			// The category query uses categoryNo with the general sort preference and a fixed 3 as
			// its second argument.
			books = getDBHelper().selectBookInfoByCategory(categoryNo,
					3, sortKey[index], searchText,
					orderFlag);
		}

		// Shows the count in parentheses; for example, 7 books gives "(7)".
		if (parentFagment != null && parentFagment instanceof SetBookShelfFragment) {
			((SetBookShelfFragment) parentFagment).tvListCount.setText(String.format("(%s)", books.size()));
		}

		// The flags are reallocated after every query so that their length always equals
		// books.size() for the getView and click lookups.
		_isChecked = new boolean[books.size()];
		_listModeAdapter.notifyDataSetChanged();
    }

    /**
     * 셀을 구성하는 구조체.
     */
    BaseAdapter	_listModeAdapter	= new BaseAdapter() {

		@Override
		public int getCount() {
			if (listmode) {
				return books.size();
			}
			else {
				// Grid rows round up; for example, 10 books with 3 per row gives ceil(10 / 3) = 4
				// rows, and the last row holds one book.
				int p = books.size();
				return (int) Math.ceil((double) p / _hor_count);
			}
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookInfo ebookInfo;
			View v;

			if (listmode) {// 리스트모드
				v = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_list_mode_cell, null);
				if (books == null || books.size() == 0) {
					v.setVisibility(View.GONE);
				}
				else {
					v.setVisibility(View.VISIBLE);
					ebookInfo = books.get(position);

					LinearLayout listBookSelect = (LinearLayout) v.findViewById(R.id.list_book);
					// The position tag is how the click and long-click listeners find the book in
					// books.
					listBookSelect.setTag(position);
					listBookSelect.setOnClickListener(itemClickListener);
					listBookSelect.setOnLongClickListener(itemLongClickListener);

					AsyncImageView ivImage = (AsyncImageView) v.findViewById(R.id.image_thumbnail);
					View ivImageSecret = v.findViewById(R.id.image_thumbnail_secret);
					ImageView ivBookNew = (ImageView) v.findViewById(R.id.image_book_new);
					ImageView iv_book_type = (ImageView) v.findViewById(R.id.image_book_type);
					View readPercent = v.findViewById(R.id.read_progress);
					View ivReadibleState = v.findViewById(R.id.image_disable);
					TextView tvTitle = (TextView) v.findViewById(R.id.text_title);
					TextView tvAuthor = (TextView)v.findViewById(R.id.text_author);
					TextView tvPublisher = (TextView)v.findViewById(R.id.text_publisher);
					TextView tvDate = (TextView) v.findViewById(R.id.text_date);
					tvDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_6ea0fc));

					// 선택
					View buCkeck = v.findViewById(R.id.button_book_check);

					// The fix-up is written into the BookInfo itself, so the later parseInt of
					// lastReadPercent sees "0" instead of an empty string.
					if (TextUtils.isEmpty(ebookInfo.lastReadPercent) || ebookInfo.lastReadPercent.trim().length() == 0) {
						ebookInfo.lastReadPercent = "0";
					}

					// A locked book shows the secret placeholder and only the first two characters
					// of its title; for example, "Sample" becomes "Sa...", while a two-character
					// title stays whole.
					if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
						ivImage.setVisibility(View.GONE);
						ivImageSecret.setVisibility(View.VISIBLE);
						ivBookNew.setVisibility(View.GONE);
						iv_book_type.setVisibility(View.GONE);
						tvTitle.setText(ebookInfo.title.length() > 2 ? ebookInfo.title.substring(0, 2) + "..." : ebookInfo.title);
						tvAuthor.setVisibility(View.GONE);
						tvPublisher.setVisibility(View.GONE);
						tvDate.setVisibility(View.GONE);
					} else {

						Log.i("yes24", "position = " + position);
						Log.i("yes24", "ebookInfo.thumbnailUrl=" + ebookInfo.thumbnailUrl);
						ivImage.setVisibility(View.VISIBLE);
						ivImageSecret.setVisibility(View.GONE);
						// The no-image picture shows until the asynchronous load of the thumbnail
						// URL replaces it.
						ivImage.setImageResource(R.drawable.icon_noimage);
						// 이미지 로딩
						ivImage.setIsAsyncFileLoad(true);
						ivImage.loadImage(ebookInfo.thumbnailUrl, false);
						ivBookNew.setVisibility(View.VISIBLE);

						// The new badge is hidden once the book has been read or annotated. For
						// productType "1" or "2" a database lookup on productCode decides, and
						// true hides the badge; any other type keeps it.
						if (!TextUtils.isEmpty(ebookInfo.lastReadDate) || !TextUtils.isEmpty(ebookInfo.editAnnotationDate)) {
							ivBookNew.setVisibility(View.GONE);
						} else {
							if (ebookInfo.productType.equals(Integer.toString(1)) ||
								ebookInfo.productType.equals(Integer.toString(2))) {
								if (getDBHelper().selectSetBookInfoPageNew(ebookInfo.productCode)) {
									ivBookNew.setVisibility(View.GONE);
								} else {
									ivBookNew.setVisibility(View.VISIBLE);
								}
							} else {
								ivBookNew.setVisibility(View.VISIBLE);
							}
						}

						iv_book_type.setVisibility(View.VISIBLE);
						// BOOK_SHELF_LIST_BOOK_TYPE 배열의 인덱스
						int labelIndex = 0;
						if (TextUtils.isEmpty(ebookInfo.contentsType)) {
							if (ebookInfo.productType.equals(Integer.toString(1))) {
								labelIndex = 3;
							} else if (ebookInfo.productType.equals(Integer.toString(2))) {
								labelIndex = 4;
							}
						} else {

							if (ebookInfo.contentsType.equals("EPUB") || ebookInfo.contentsType.equals("EPUB_KPC") ||
								ebookInfo.contentsType.equals("EPUB_LWD")) {
								labelIndex = 0;
								if (ebookInfo.contentsSubType.equals("2") || ebookInfo.contentsSubType.equals("3")) {
									labelIndex = 6;
								}
							} else if (ebookInfo.contentsType.equals("EPUB_COMIC") || ebookInfo.contentsType.equals("COMIC")) {
								labelIndex = 1;
							} else if (ebookInfo.contentsType.equals("PDF")) {
								labelIndex = 2;
								if (ebookInfo.contentsSubType.equals("2")) {
									labelIndex = 7;
								}
							} else if (ebookInfo.contentsType.equals("USER_ZIP")) {
								labelIndex = 5;
							} else if (ebookInfo.contentsType.equals("PDF_EDU")) {
								labelIndex = 7;
							}
						}
						iv_book_type.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[labelIndex]);
						tvTitle.setText(ebookInfo.title);
						if (ebookInfo.lastReadPercent == null || ebookInfo.lastReadPercent.trim().length() == 0) {
							ebookInfo.lastReadPercent = "0";
						}

						if (TextUtils.isEmpty(ebookInfo.authorName) && TextUtils.isEmpty(ebookInfo.publishingName)) {
							tvAuthor.setVisibility(View.GONE);
							tvPublisher.setVisibility(View.GONE);
						} else {
							tvAuthor.setVisibility(View.VISIBLE);
							tvPublisher.setVisibility(View.VISIBLE);
							tvAuthor.setText(ebookInfo.authorName);
							tvPublisher.setText(ebookInfo.publishingName);
						}

						// A productType "1" book with no parentCode shows neither the disabled
						// mark nor a date line.
						if (ebookInfo.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(ebookInfo.parentCode)) {
							ivReadibleState.setVisibility(View.GONE);
							tvDate.setVisibility(View.GONE);
						} else {

							// 대여일 관련 처리
							PurchaseInfo purchaseInfo = DBHelper.getInstance(getActivity()).selectPurchaseInfo(ebookInfo);
							// The checks run in order: saleType "3" while the stored flag is
							// false, then saleType "3" with a purchase marked userSelected "2",
							// then rental types. Only the first match sets the date line.
							if (ebookInfo.saleType.equals("3") && !Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
								// 도서클럽 사용기간내에 있지 않음
								ivReadibleState.setVisibility(View.VISIBLE);
								tvDate.setVisibility(View.VISIBLE);
								tvDate.setText(R.string.msg_book_club_use_date_expired);
							} else if (ebookInfo.saleType.equals("3") && purchaseInfo != null && purchaseInfo.userSelected.equals("2")) {
								// 도서클럽 선택해제됨
								ivReadibleState.setVisibility(View.VISIBLE);
								tvDate.setVisibility(View.VISIBLE);
								tvDate.setText(R.string.msg_book_club_deselect);
							} else if (Utils.isRentType(ebookInfo)) {
								// When the extension rule applies, the remaining time is taken
								// from the purchase row and drawn in the alternate color.
								// Otherwise it comes from the book, and the disabled mark shows if
								// the rental is no longer available.
								if (purchaseInfo != null && Utils.isExtendRentDate(ebookInfo, purchaseInfo)) {
									tvDate.setVisibility(View.VISIBLE);
									tvDate.setText(Utils.getRentRemainDate(getActivity(), purchaseInfo));
									tvDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_F79798));
								} else {
									tvDate.setVisibility(View.VISIBLE);
									tvDate.setText(Utils.getRentRemainDate(getActivity(), ebookInfo));
									if (!Utils.isAvailableRent(ebookInfo)) {
										ivReadibleState.setVisibility(View.VISIBLE);
									}
								}
							} else {
								tvDate.setVisibility(View.GONE);
							}
						}
					}

					// _isChecked[position] is valid here because refreshList sized the array to
					// books.
					if (_editMode == 1) {
						// 체크버튼 세팅
						buCkeck.setSelected(_isChecked[position]);
						buCkeck.setVisibility(View.VISIBLE);
					}
					else {
						buCkeck.setVisibility(View.GONE);
					}

					// Progress is hidden for productType "2" and for productType "1" without a
					// parentCode. In the other cases lastReadPercent must be integer text, or
					// parseInt throws NumberFormatException.
					if (ebookInfo.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(ebookInfo.parentCode)) {
						readPercent.setVisibility(View.INVISIBLE);
					} else if (ebookInfo.productType.equals(Integer.toString(2))) {
						readPercent.setVisibility(View.INVISIBLE);
					} else {
						readPercent.setVisibility(View.VISIBLE);
						TextView tvPercent = (TextView) v.findViewById(R.id.tv_percent);
						ProgressBar barPercent = (ProgressBar) v.findViewById(R.id.pb_percent);
						if (ebookInfo.lastReadPercent.equals("")) {
							tvPercent.setText("0");
							barPercent.setProgress(0);
						}
						else {
							tvPercent.setText(ebookInfo.lastReadPercent);
							barPercent.setProgress(Integer.parseInt(ebookInfo.lastReadPercent));
						}
					}
				}
			}
			else
			{ // 썸네일모드

				v = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_grid_mode_cell, null);

				if (books == null || books.size() == 0) {
					v.setVisibility(View.GONE);
				}
				else {
					// Each grid row clears its container and fills it with up to _hor_count
					// thumbnails.
					LinearLayout layout = (LinearLayout) v.findViewById(R.id.grid_horizontal);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.removeAllViews();
					for (int i = 0; i < _hor_count; i++) {
						// The book index is row times columns plus column; for example, row 2 with
						// 3 columns and i = 1 gives 7. With 10 books, row 3 yields only index 9,
						// and the other slots are skipped.
						int tag = position * _hor_count + i;
						if (tag < books.size()) // 현재 줄에 보일 책이 있다면
						{
							ebookInfo = books.get(tag);

							View thumbCell = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_grid_book, null);

							// 화면 너비를 한 줄의 책 수로 나눔
							DisplayMetrics outMetrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
							// Each thumbnail gets an equal share of the screen width; for example,
							// 1080 px over 3 columns gives 360 px.
							int screenWidth = outMetrics.widthPixels;
							screenWidth /= _hor_count;

							LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
							p.gravity = Gravity.CENTER_VERTICAL;
							thumbCell.setLayoutParams(p);

							// 체크 버튼
							View buThumbview = thumbCell.findViewById(R.id.button_book_check);
							// 이미지 셋팅
							AsyncImageView imgView = (AsyncImageView) thumbCell.findViewById(R.id.grid_book_cover);
							ImageView iv_book_new = (ImageView) thumbCell.findViewById(R.id.image_thumnail_book_new);
							ImageView iv_book_tag = (ImageView) thumbCell.findViewById(R.id.grid_booklabel);
							ImageView bookmark = (ImageView) thumbCell.findViewById(R.id.grid_bookmark);
							// 대여일 만료시
							FrameLayout disableLayout = (FrameLayout) thumbCell.findViewById(R.id.grid_book_disable);
							TextView tvDisableMessage = (TextView) thumbCell.findViewById(R.id.tv_book_disable_message);

							// Here any nonzero edit mode shows the check button, unlike list mode,
							// which needs exactly 1.
							if (_editMode == 0) {
								buThumbview.setVisibility(View.GONE);
							}
							else {
								buThumbview.setVisibility(View.VISIBLE);
								buThumbview.setSelected(_isChecked[tag]);
							}

							// 암호 설정했을경우
							if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
								imgView.setImageResource(R.color.transparent);
								imgView.setBackgroundResource(R.drawable.icon_secret);
								iv_book_new.setVisibility(View.GONE);
								iv_book_tag.setVisibility(View.GONE);
							}
							else {
								imgView.setImageResource(R.drawable.icon_noimage);
								// 이미지 로딩
								imgView.setIsAsyncFileLoad(true);
								imgView.loadImage(ebookInfo.thumbnailUrl, false);

								iv_book_new.setVisibility(View.VISIBLE);

								if (!TextUtils.isEmpty(ebookInfo.lastReadDate) || !TextUtils.isEmpty(ebookInfo.editAnnotationDate)) {
									iv_book_new.setVisibility(View.GONE);
								} else {
									if (ebookInfo.productType.equals(Integer.toString(1)) ||
										ebookInfo.productType.equals(Integer.toString(2))) {
										if (getDBHelper().selectSetBookInfoPageNew(ebookInfo.productCode)) {
											iv_book_new.setVisibility(View.GONE);
										} else {
											iv_book_new.setVisibility(View.VISIBLE);
										}
									} else {
										iv_book_new.setVisibility(View.VISIBLE);
									}
								}

								iv_book_tag.setVisibility(View.VISIBLE);

								// BOOK_SHELF_LIST_BOOK_TYPE 배열의 인덱스
								int labelIndex = 0;
								if (TextUtils.isEmpty(ebookInfo.contentsType)) {
									if (ebookInfo.productType.equals(Integer.toString(1))) {
										labelIndex = 3;
									} else if (ebookInfo.productType.equals(Integer.toString(2))) {
										labelIndex = 4;
									}
								} else {
									if (ebookInfo.contentsType.equals("EPUB") || ebookInfo.contentsType.equals("EPUB_KPC") ||
										ebookInfo.contentsType.equals("EPUB_LWD")) {
										labelIndex = 0;
										if ( ebookInfo.contentsSubType.equals("2") || ebookInfo.contentsSubType.equals("3")) {
											labelIndex = 6;
										}
									} else if (ebookInfo.contentsType.equals("EPUB_COMIC") || ebookInfo.contentsType.equals("COMIC")) {
										labelIndex = 1;
									} else if (ebookInfo.contentsType.equals("PDF")) {
										labelIndex = 2;
										if (ebookInfo.contentsSubType.equals("2")) {
											labelIndex = 7;
										}
									} else if (ebookInfo.contentsType.equals("USER_ZIP")) {
										labelIndex = 5;
									} else if (ebookInfo.contentsType.equals("PDF_EDU")) {
										labelIndex = 7;
									}

								}
								iv_book_tag.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[labelIndex]);
							}

							// 북마크(어노테이션 타입 1) 개수
							long bookMarkCount = getDBHelper().getBookAnnotationListCount(ebookInfo.ebookId, ebookInfo.storeId, "1");
							if (bookMarkCount == 0) {
								bookmark.setVisibility(View.INVISIBLE);
							}
							else {
								bookmark.setVisibility(View.VISIBLE);
							}

							// 프로그래스바
							ProgressBar barPercent = (ProgressBar) thumbCell.findViewById(R.id.pb_percent);
							// lastReadPercent must be empty or integer text here, or parseInt
							// throws.
							if (TextUtils.isEmpty(ebookInfo.lastReadPercent)) {
								barPercent.setProgress(0);
							}
							else {
								barPercent.setProgress(Integer.parseInt(ebookInfo.lastReadPercent));
							}

							// 대여일 관련 처리
							PurchaseInfo purchaseInfo = DBHelper.getInstance(getActivity()).selectPurchaseInfo(ebookInfo);
							// Same order of checks as in list mode. For a rental that is still
							// available and has no extension, the overlay keeps whatever
							// visibility the inflated layout gives it.
							if (ebookInfo.saleType.equals("3") && !Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
								// 도서클럽 사용기간내에 있지 않음
								disableLayout.setVisibility(View.VISIBLE);
								tvDisableMessage.setText(R.string.remain_date_over);
							} else if (ebookInfo.saleType.equals("3") && purchaseInfo != null && purchaseInfo.userSelected.equals("2")) {
								// 도서클럽 선택해제됨
								disableLayout.setVisibility(View.VISIBLE);
								tvDisableMessage.setText("선택 해제");
							} else if (Utils.isRentType(ebookInfo)) {
								if (purchaseInfo != null && Utils.isExtendRentDate(ebookInfo, purchaseInfo)) {
									disableLayout.setVisibility(View.GONE);
								} else if (!Utils.isAvailableRent(ebookInfo)) {
									disableLayout.setVisibility(View.VISIBLE);
									tvDisableMessage.setText(R.string.remain_date_over);
								}
							} else {
								disableLayout.setVisibility(View.GONE);
							}

							layout.addView(thumbCell);
							// The tag holds the book index, not the row, so the click listeners
							// can index books directly.
							thumbCell.setTag(tag);
							thumbCell.setOnClickListener(itemClickListener);
							thumbCell.setOnLongClickListener(itemLongClickListener);
						}
					}
				}
			}
			return v;
		}
    };

    View.OnClickListener		itemClickListener = new View.OnClickListener() {
		// Reacts only to views with the list_book or grid_book id. Outside edit mode 1 it opens
		// the viewer for the tagged book with the current shelf id. In edit mode it flips that
		// book's flag and updates the check button in place, without a redraw.
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// 책읽기
			if (id == R.id.list_book || id == R.id.grid_book) {
				// 편집모드 아닐때
				if (_editMode != 1) {
					int index = (Integer) v.getTag();
					BookInfo bookInfo = books.get(index);
					runBookViewer(bookInfo, bookShelfId);
				}
				// 편집모드 일때.
				else {
					int index = (Integer) v.getTag();
					_isChecked[index] = !_isChecked[index];
					v.findViewById(R.id.button_book_check).setSelected(_isChecked[index]);
				}
			}
		}
    };

    View.OnLongClickListener		itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int tag = (Integer) v.getTag();

			final BookInfo bookInfoBook = books.get(tag);
			if (isParentBook(bookInfoBook)) {
				// 부모책은 책 정보 표시 안함
			}
			else {

				// 암호 처리
				if (!TextUtils.isEmpty(bookInfoBook.lockPW)) {
					BookShelfFragment.showPasswordCheckDialog(getActivity(), bookInfoBook.lockPW, new PasswordCheckResult() {
						@Override
						public void onResult(boolean resultOk) {
							if (resultOk) {
								BookShelfFragment.showBookInfoFragment(BookShelfListFragment.this, bookInfoBook);
							} else {
								BookShelfFragment.showIncorrectPasswordDialog(getActivity());
							}
						}
					});
				}
				else {
					BookShelfFragment.showBookInfoFragment(BookShelfListFragment.this, bookInfoBook);
				}

			}
			return true;
		}
    };

    /**
     * Override Method
     * 
     * @param result
     *            응답 데이터
     * @param identifier
     *            요청 구분값
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
	super.connectionSuccess(result, identifier);
	if ("IDENTIFIER_DEVICECHECK".equals(identifier) == true) {
	    ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
	    if (res.isSuccess()) {
			bookShelfSync();
	    }
	    else {
		if (res.resultCode.equals("-104")) {
			resultCodeRemovedThisDevice(res.storeId, res.userNo);
		} else {
			new AlertDialog.Builder(getActivity()).setTitle(getText(R.string.alert)).setMessage(R.string.error_Ebook_Sync_Fail).setPositiveButton(getText(R.string.accept), null).show();
		}
		ptrList.onRefreshComplete();
		dismissLoadingDialog();
	    }
	} else 	if ("IDENTIFIER_SYNC".equals(identifier) == true) {
	    ResBookSyncList res = (ResBookSyncList) ((CremaDataSet) result).getData();
	    if (res.isSuccess()) {
			// The server data is written to the database before refreshList, so the re-query
			// already sees it.
			getDBHelper().updateBookInfo(res);
			refreshList();
	    }
	    ptrList.onRefreshComplete();
	    dismissLoadingDialog();
	}
	else {
	    // 그 외 응답도 새로고침 종료
	    ptrList.onRefreshComplete();
	    dismissLoadingDialog();
	}

    }

    /**
     * Override Method
     * 
     * @param errorCode
     *            에러 코드
     * @param errorMessage
     *            에러 메세지
     * @param identifier
     *            요청 구분값
     */
    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
	super.connectionFailed(errorCode, errorMessage, identifier);
	// Only the two refresh identifiers reset the pull indicator; no loading dialog is dismissed in
	// this method.
	if ("IDENTIFIER_DEVICECHECK".equals(identifier) == true || "IDENTIFIER_SYNC".equals(identifier) == true) {
	    ptrList.onRefreshComplete();
	}
    }

    /**
     * Override Method
     * 
     * @param now
     *            동작 현재
     * @param allByteCount
     *            동작 전체
     */
    @Override
    public void connectionProgress(int now, int allByteCount) {
	// Progress is only passed to the superclass.
	super.connectionProgress(now, allByteCount);
    }

    /**
     * Checks the network and the account before showing the loading dialog. Each early exit resets
     * the pull indicator so it does not spin forever.
     */
    private void requestDeviceCheck() {

	// Without a network the refresh is not requested, and the pull indicator is reset here.
	if (NetworkUtil.isNetworkStat(getActivity()) == false) {
		showNetworkDialog(getActivity());
		ptrList.onRefreshComplete();
	    return;
	}

	if (yes24UserInfo != null) {
	    Log.i("yes24", "bookshelflist showloading 1");
		showLoadingDialog();
	    ReqUserDeviceCheck req = new ReqUserDeviceCheck();
	    req.setData(yes24UserInfo.storeId, yes24UserInfo.userId, yes24UserInfo.userNo);
	    // The identifier must match the string that connectionSuccess compares against, or the
	    // reply falls into the generic branch and no sync follows.
	    CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "IDENTIFIER_DEVICECHECK", new CremaDataSet(ResAuthService.class));
	}
	else {
	    ptrList.onRefreshComplete();
	}
    }

	/**
	 * Builds one entry per book that the database reports as needing sync for this account and
	 * store, then sends the request even when it holds no entries. Its reply arrives under the
	 * sync identifier.
	 */
	private void bookShelfSync() {

		// 유저가 바꾸는 데이터(읽음Y/N, 즐겨찾기 Y/N, 책 갱신정보, 완독회차)

		if (yes24UserInfo != null) {
			ReqBookshelfSync bookshelfSync = new ReqBookshelfSync();
			bookshelfSync.userNo = yes24UserInfo.userNo;
			bookshelfSync.storeId = yes24UserInfo.storeId;

			ArrayList<BookInfo> bookInfoSyncBooks = getDBHelper().selectBookInfoSyncList(yes24UserInfo.storeId, yes24UserInfo.userNo);
			for (int i = 0; i < bookInfoSyncBooks.size(); i++) {
				BookInfo syncBook = bookInfoSyncBooks.get(i);
				SyncBookshelfEbookList syncBooklist = new SyncBookshelfEbookList();

				syncBooklist.seq = syncBook.ebookSeq;
				syncBooklist.lastReadPercent = syncBook.lastReadPercent;
				syncBooklist.ebookId = syncBook.ebookId;
				syncBooklist.favor = syncBook.favor;
				// Books that already have a server sequence are sent as "U"; books without one are
				// sent as "C" with sequence "0".
				syncBooklist.statusCd = "U";
				syncBooklist.finishRead = syncBook.finishRead;
				syncBooklist.finishReadCount = syncBook.finishReadCount;
				syncBooklist.finishReadDate = syncBook.finishReadDate;
				syncBooklist.lastUpdateDate = syncBook.ebookSyncLastUpdateDate;

				if (TextUtils.isEmpty(syncBooklist.seq)) {
					syncBooklist.statusCd = "C";
					syncBooklist.seq = "0";
				}

				// Only books with a contentsType are added to the request; the others are skipped.
				if (!TextUtils.isEmpty(syncBook.contentsType)) {
					bookshelfSync.setSyncData(syncBooklist);
				}

			}
			CremaRequest.send(getActivity(), this, Const.SYNC_SERVICE_URL, bookshelfSync, "IDENTIFIER_SYNC", new CremaDataSet(ResBookSyncList.class));
		}
	}

	/**
	 * Needs _isChecked to exist, which means refreshList has run; it sets every flag and redraws
	 * so the check buttons match.
	 */
	public void setAllchecked(boolean ischeked) {
		int count = _isChecked.length;
		for (int i = 0; i < count; i++) {
			_isChecked[i] = ischeked;
		}

		_listModeAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	// 대여일 만료시 자동 삭제
	public void deleteRentExpire() {

		if (books != null) {
			for (BookInfo bookInfo : books) {
				PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(bookInfo);
				if (purchaseInfo != null && Utils.isRentType(bookInfo) && !Utils.isAvailableRent(bookInfo) && !Utils.isExtendRentDate(bookInfo, purchaseInfo)) {
					deleteBook(bookInfo);
				}
			}
			// The activity can be gone by the time this runs, so the broadcast is sent only while
			// it is attached.
			if (getActivity() != null) {
				getActivity().sendBroadcast(new Intent("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
			}
		}
	}
}
