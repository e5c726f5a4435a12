/*
 * Builds a home screen with one featured book at the top and a paged grid of a library's newest
 * books below it. After attach, one posted task runs setLastReadBook, which fills the top section
 * from the local database, and resultStoreBookList, which starts BookListTask to fetch a page.
 * Each page is appended to the shared bookList. The first page fills the top section with its
 * first book only when no last-read book was found. Lend or reserve taps, either here through
 * MyActionTask or on the detail screen, report back an action flag (0 lend, 1 reserve) and a list
 * position, where -1 means the top section. Matching rows are then updated locally without
 * refetching.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.activity.ViewerActivity;
import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.task.MyActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.util.EBookHelper;
import com.soltetor.viewer.view.BookView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

public class HomeFragment extends BaseFragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private final static int SHOW_DETAIL_REQUEST = 1;
	private final static String KEY_POSITION = "KEPH:KEY_POSITION";

	/**
	 * Value returned when the detail screen sends no position back; onActivityResult ignores it
	 * because it is neither -1 nor a valid index.
	 */
	private final static int POSITION_DEFAULT = -2;
	/**
	 * Marks the top-section book rather than a grid row; it goes into the detail intent and, as
	 * the string "-1", into MyActionTask so both result paths map it to list index 0.
	 */
	private final static int POSITION_LAST_READ = -1;

	// 도서 목록 페이징 관련 변수
	int CURRENT_PAGE = 0;
	/**
	 * Number of rows asked for per server request; pages are numbered from 1 by BookListTask.
	 */
	int PAGE_ROW = 20;
	/**
	 * Server-reported total from the latest page; the scroll listener keeps loading only while
	 * this exceeds the rows already shown.
	 */
	int TOTAL_COUNT = 0;

	private BookListAdapter bookListAdapter;
	/**
	 * Stays null until the first non-empty page arrives; that page's list object becomes this
	 * field and later pages are appended to it, and the adapter reads this same reference.
	 */
	protected List<HashMap<String, String>> bookList;

	private GridView slide_home_books_list;
	private RelativeLayout rlRemainingCont;
	private BookView bookView;

	private TextView slide_home_last_booK_doctype, slide_home_last_book_title, slide_home_last_book_auther,
			slide_home_last_book_publisher, slide_home_last_book_enddate, slide_home_last_book_reserve,
			slide_home_last_book_reading, slide_home_last_book_dday, slide_home_new;

	/*
	 * 최신도서 대출 예약 관련
	 */
	private TextView ivActionBtn; // 대출예약 버튼

	/**
	 * Non-null only while the top section shows a last-read book, which stops the first page from
	 * replacing it with the newest book.
	 */
	String lastInternalId = null;

	// 가장 최신도서 대출/예약 상태 (TaskListener 의 결과를 받은 후 갱신을 위한 플래그)
	private int mNewestBookActionType = -1;

	/**
	 * Inflates the layout, adds a cover view sized from dimension resources, binds every TextView
	 * and gives the grid an adapter with no data, so the grid reports zero rows until BookListTask
	 * supplies a list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout slide_layout = (LinearLayout) inflater.inflate(R.layout.slide_home, null);

		int w = getResources().getDimensionPixelSize(R.dimen.store_book_detail_cover_width);
		int h = getResources().getDimensionPixelSize(R.dimen.store_book_detail_cover_height);
		bookView = new BookView(getActivity(), w, h);

		FrameLayout slide_home_last_book = (FrameLayout) slide_layout.findViewById(R.id.slide_home_last_book);
		slide_home_last_book.addView(bookView);

		slide_home_last_booK_doctype = (TextView) slide_layout.findViewById(R.id.slide_home_last_book_doctype);
		slide_home_last_book_title = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_title);
		slide_home_last_book_auther = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_auther);
		slide_home_last_book_publisher = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_publisher);
		slide_home_last_book_enddate = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_enddate);
		slide_home_last_book_reserve = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_reserve);
		slide_home_last_book_reading = (TextView) slide_layout
				.findViewById(R.id.slide_home_last_book_reading);
		slide_home_last_book_dday = (TextView) slide_layout.findViewById(R.id.slide_home_last_book_dday);
		rlRemainingCont = (RelativeLayout) slide_layout.findViewById(R.id.fl_dday_container);

		/* 최신도서 대출 예약 관련 */
		ivActionBtn = (TextView) slide_layout.findViewById(R.id.iv_action_btn);

		slide_home_new = (TextView) slide_layout.findViewById(R.id.slide_home_new);

		slide_home_books_list = (GridView) slide_layout.findViewById(R.id.slide_home_books_list);
		bookListAdapter = new BookListAdapter(getActivity(), R.layout.slide_home_books_item, null);
		slide_home_books_list.setAdapter(bookListAdapter);

		String newText = getString(R.string.text_home_new);
		// On tablets the heading is prefixed with the library name, looked up by the logged-in
		// user's lib_id in the cached library data.
		if(getActivity() instanceof SlideFrameActivity) { // SlideFrameActivity 가 아닌 곳에서 쓰일 때의 방어코드
			if(((SlideFrameActivity) getActivity()).isTable()) {
				String name = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(Keph.sharedKeph().getLogonInfo().lib_id).get("lib_name");
				newText =  name + " "+newText;
			}
		}
		slide_home_new.setText(newText);

		slide_home_books_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpater, View view, int position, long arg3) {

				// 리스트의 도서 선택을 통한 상세정보 화면 진입 시, 대출/예약 유형을 같이 넘겨준다.
				String goods_id = (String) ((HashMap) adpater.getItemAtPosition(position)).get("goods_id");
				// The holder's flag is the action chosen in getView for this row (-1 none, 0 lend,
				// 1 reserve) and is forwarded so the detail screen knows it.
				final BookListAdapter.ViewHolder viewHolder = (BookListAdapter.ViewHolder) view.getTag();

				startBookDetailFrgAct(position, goods_id, viewHolder.flag);
			}
		});

		slide_home_books_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// Next page is requested only when the last row is visible, the server reports
				// more rows than loaded and no loading indicator is up. The indicator check stops
				// a second request while BookListTask is still running.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// 현재 보이고 있는 아이템의 맨 마지막 Row와 전체 아이템 숫자 비교
					// 서버 도서 전제수량과 데이터 페이징을 고려
					if (slide_home_books_list.getLastVisiblePosition() + 1 == slide_home_books_list
							.getCount()
							&& TOTAL_COUNT > slide_home_books_list.getCount() && !isShowLoading()) {
						// 다음 페이지 내용을 불러온다.
						resultStoreBookList();
					}
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

		});

		return slide_layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Posting defers both loads to a later main-thread message instead of running them inside
		// onAttach; setLastReadBook writes to views that onCreateView assigns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				setLastReadBook();
				resultStoreBookList();

			}
		});
	}

	/**
	 * Always asks for CURRENT_PAGE + 1. Because CURRENT_PAGE advances only after a non-empty
	 * result, a failed or empty fetch is requested again on the next call. Returns false and shows
	 * an alert when there is no network.
	 */
	public boolean resultStoreBookList() {
		BFADevice device = new BFADevice(getActivity());

		if (device.isNetworkAlived()) {

			new BookListTask(CURRENT_PAGE + 1).execute();
			return true;
		} else {
			BFAAlert.alert(getActivity(), getString(R.string.app_nofity),
					getString(R.string.message_network_connection_fail)).show();
		}
		return false;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reads the internal id of the last opened book from preferences and looks it up for the
	 * current library and user. If found, it fills the top section with reading progress and days
	 * left, and hides the action button.
	 */
	public void setLastReadBook() {
		PreferenceManager pm = PreferenceManager.getInstance(getActivity());
		lastInternalId = pm.getString("Keph:Pref:LastBookInternalId", null);
		if (lastInternalId != null) {
			KephLogon logon = Keph.sharedKeph().getLogonInfo();
			KephDatabaseAdapter databaseAdapter = KephDatabaseAdapter.getInstance(getActivity());
			final BookItem item = databaseAdapter.getBook(logon.lib_id, lastInternalId, logon.user_id);

			if (item == null) {
				Log.i(TAG, "no BookItem with lastInternalId " + lastInternalId);
				// Clearing the id lets the first list page fill the top section with the newest
				// book instead.
				lastInternalId = null;
			} else {

				String thumbnail = item.getThumbnailPath();
				String doctype = EBookHelper.getDocTypeText(getActivity(), item.getDocType());
				String title = item.getTitle();
				String authorText = getString(R.string.text_book_author);
				String publisherText = getString(R.string.text_book_publisher);
				String returnText = getString(R.string.text_book_return_date);

				String author = String.format(authorText, item.getAuthors());
				String publisher = String.format(publisherText, item.getPublisher());
				// Keeps only the first 10 characters when the return date is longer than 10; a
				// value of 10 characters or fewer, or null, gives the format an empty string.
				String returnDate = String
						.format(returnText, item.getReturnDate() != null
								&& item.getReturnDate().length() > 10 ? item.getReturnDate()
								.substring(0, 10) : "");

				bookView.setThumbnailImageURL(thumbnail);
				slide_home_last_booK_doctype.setText(doctype);
				slide_home_last_book_title.setText(title);
				slide_home_last_book_auther.setText(author);
				slide_home_last_book_publisher.setText(publisher);
				slide_home_last_book_enddate.setText(returnDate);
				slide_home_last_book_reserve.setText("");
				slide_home_last_book_reserve.setVisibility(View.INVISIBLE);
				slide_home_last_book_reading.setText(item.getProgress() + "% " + getString(R.string.text_book_reading));

				// 대출 D-day update. if no return_date, set as '-'
				slide_home_last_book_dday.setText(Html.fromHtml(getRemainDate(item.getReturnDate())+ "일 <small>남음</small>"));
				rlRemainingCont.setVisibility(View.VISIBLE);
				ivActionBtn.setVisibility(View.GONE);

				bookView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the cover opens the viewer only for a book with a recorded
						// download date; otherwise the tap does nothing.
						if (item.getDownloadDate() != null && !item.getDownloadDate().equals("")) {
							startViewer(item);
						}
					}
				});
			}
		}
	}

	/**
	 * Position and action flag travel in the intent so the detail screen can send them back
	 * through onActivityResult.
	 */
	private void startBookDetailFrgAct(int position, String goodsId, int actionType) {
		// 도서 상세화면 이동
		Intent intent = BookDetailFragmentActivity.newInstance(getActivity(), goodsId);
		intent.putExtra(KEY_POSITION, position);
		intent.putExtra("keph:key_action_flag", actionType);
		startActivityForResult(intent, SHOW_DETAIL_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case SHOW_DETAIL_REQUEST:
			// 도서 상세화면에서 대출/예약을 했다면 리스트를 갱신한다.
			if (resultCode == RESULT_OK) {
				// Only a non-negative action flag changes the list. Position is either a grid
				// index or -1 for the top section; the default -2 matches neither branch.
				int actionDone = data.getIntExtra("keph:key_action_flag", -1);
				int position = data.getIntExtra(KEY_POSITION, POSITION_DEFAULT);
				if (actionDone >= 0) {
					if (position >= 0) {
						updateList(position, actionDone);
					} else {
						// The top section's newest book is the first item of page one, so its
						// result is also applied to list index 0.
						if (position == POSITION_LAST_READ) { // 메인 섹션 도서의 액션을 반영함, 섹션과 리스트 모두 업데이트
							updateMain();
							updateList(0, actionDone);
						}
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Opens the reader for a downloaded book using its server id, internal id and user id.
	 */
	public void startViewer(BookItem item) {

		String lib_id = item.getServerId();
		String internalId = item.getInternalId();
		String user_id = item.getUserid();

		Intent intent = ViewerActivity.newInstance(getActivity(), lib_id, internalId, user_id);
		startActivity(intent);
	}

	/**
	 * Fills the top section from a server list item with lend and reserve counts instead of
	 * reading progress. It shows a lend or reserve button depending on the action computed from
	 * those counts, and records that action in mNewestBookActionType for the button and cover
	 * clicks.
	 */
	private void setNewestBookOnMainSection(final Map<String, String> selectedItem) {

		String thumbnail = selectedItem.get("thumbnail");
		String title = selectedItem.get("pdName");
		String authorText = getString(R.string.text_book_author);
		String publisherText = getString(R.string.text_book_publisher);

		String author = String.format(authorText, selectedItem.get("author"));
		String publisher = String.format(publisherText, selectedItem.get("publisher"));

		bookView.setThumbnailImageURL(thumbnail);
		slide_home_last_book_title.setText(title);
		slide_home_last_book_auther.setText(author);
		slide_home_last_book_publisher.setText(publisher);

		slide_home_last_book_reserve.setVisibility(View.VISIBLE);
		slide_home_last_book_reading.setText("");
		slide_home_last_book_dday.setText("");
		rlRemainingCont.setVisibility(View.GONE);

		KephService.UserAction action = null;
		String lendInfo = "";
		String reserveInfo = "";

		// If any count is missing or not a number, parsing throws, action stays null, both info
		// strings stay empty and the button is hidden.
		try {
			int volumeCnt = Integer.parseInt(selectedItem.get("volumeCNT"));
			int lentCnt = Integer.parseInt(selectedItem.get("lentCNT"));
			int reservedCnt = Integer.parseInt(selectedItem.get("reserveCNT"));
			boolean haveLent = "Y".equalsIgnoreCase(selectedItem.get("lending_flag"));
			boolean haveReserved = "Y".equalsIgnoreCase(selectedItem.get("reserve_flag"));

			lendInfo = new StringBuilder().append("대출 : ").append(lentCnt).append("/").append(volumeCnt)
					.toString();
			reserveInfo = new StringBuilder().append("예약 : ").append(reservedCnt).toString();
			action = KephService.computeUserAction(volumeCnt, lentCnt, reservedCnt, haveLent, haveReserved);

		} catch (Exception e) {
			Log.d(TAG, new StringBuilder().append("error occurs while retrieving lent info. e=").append(e)
					.toString());
		}

		slide_home_last_book_enddate.setText(lendInfo);
		slide_home_last_book_reserve.setText(reserveInfo);

		/* 최신도서 대출 예약 관련 - 조사후 섹션과 리스트 뷰 버튼 부분 처리 */
		if ((action != null) && (action != KephService.UserAction.USER_CANNOT)) {

			// 대출/예약 텍스트 처리
			ivActionBtn
					.setText(action == KephService.UserAction.USER_CAN_LEND ? R.string.desc_book_lent
							: R.string.desc_book_reserve);
			ivActionBtn.setTextAppearance(getActivity(), R.style.ButtonTextStyle);
			if (action != KephService.UserAction.USER_CAN_LEND) {
				ivActionBtn.setTextAppearance(getActivity(), R.style.ButtonTextStyleReservation);
			}
			// Uses the same coding as the grid rows and updateList: 0 lend, 1 reserve.
			mNewestBookActionType = (action == KephService.UserAction.USER_CAN_LEND ? 0 : 1);
			ivActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KephLogon logon = Keph.sharedKeph().getLogonInfo();

					if (logon != null) {
						// Position "-1" tells taskListener that the result belongs to the top
						// section.
						new MyActionTask(getActivity(), logon.lib_id, logon.user_id, logon.user_passwd, taskListener).execute(
							"-1",
							String.valueOf(mNewestBookActionType),
							selectedItem.get("goods_id"),
							selectedItem.get("epubID"),
							selectedItem.get("contentsort")
						);
					}
				}
			});

			ivActionBtn.setVisibility(View.VISIBLE);

		} else { // 액션이 불가능한 버튼을 숨김
			ivActionBtn.setVisibility(View.GONE);
			mNewestBookActionType = -1;
		}

		// Opens the detail screen with position -1, so its result is applied through the
		// top-section branch of onActivityResult.
		bookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goods_id = selectedItem.get("goods_id");

				// 일단 리스트에서 클릭한 것과는 다른 액션을 준다.
				startBookDetailFrgAct(POSITION_LAST_READ, goods_id, mNewestBookActionType);
			}
		});
	}

	/**
	 * Serves rows from its own datas list; getCount and getItem are overridden, so the list handed
	 * to the ArrayAdapter constructor is never read.
	 */
	private class BookListAdapter extends ArrayAdapter<HashMap<String, String>> {

		/**
		 * Shared by every row button. The button's tag is the row holder set in getView, and its
		 * position and flag become the first two task parameters that taskListener parses back.
		 */
		private View.OnClickListener bookFlagClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();

				BFADevice device = new BFADevice(mContext);
				if (device.isNetworkAlived()) {

					KephLogon logon = Keph.sharedKeph().getLogonInfo();
					if (logon != null) {
						new MyActionTask(getActivity(), logon.lib_id, logon.user_id, logon.user_passwd, taskListener)
								.execute(
										String.valueOf(viewHolder.position),
										String.valueOf(viewHolder.flag),
										getItem(viewHolder.position).get("goods_id"),
										getItem(viewHolder.position).get("epubID"),
										getItem(viewHolder.position).get("contentsort")
								);

					}
				} else {
					BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity),
							mContext.getString(R.string.message_network_connection_fail)).show();
				}
			}
		};

		public class ViewHolder {

			FrameLayout book;
			BookView bookimg;
			TextView title;
			TextView author;
			TextView publisher;
			TextView count;
			TextView button;

			int position;
			int flag;
		}

		private Context mContext;
		private List<HashMap<String, String>> datas;
		/**
		 * Layout resource inflated for each new row.
		 */
		private int redId;

		public BookListAdapter(Context context, int t, List<HashMap<String, String>> objects) {
			super(context, t, objects);
			mContext = context;
			redId = t;
			datas = objects;
		}

		/**
		 * Replaces the list reference only; callers must call notifyDataSetChanged afterwards, as
		 * onPostExecute does.
		 */
		public void setDatas(List<HashMap<String, String>> datas) {
			this.datas = datas;
		}

		/**
		 * Initialised while the adapter is constructed, using the enclosing fragment's resources,
		 * so the adapter must be created after the fragment is attached.
		 */
		int w = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_width);
		int h = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_height);

		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		public HashMap<String, String> getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when given one and creates a holder and cover view only for new
		 * rows. Every displayed value is then reset from the item at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
				view = vi.inflate(redId, null);
				ViewHolder holder = new ViewHolder();
				holder.book = (FrameLayout) view.findViewById(R.id.slide_home_books_item_book);

				holder.title = (TextView) view.findViewById(R.id.slide_home_books_item_title);
				holder.author = (TextView) view.findViewById(R.id.slide_home_books_item_author);
				holder.publisher = (TextView) view.findViewById(R.id.slide_home_books_item_publisher);
				holder.count = (TextView) view.findViewById(R.id.slide_home_books_item_count);
				holder.button = (TextView) view.findViewById(R.id.slide_home_books_item_button);

				holder.bookimg = new BookView(mContext, w, h);
				holder.book.addView(holder.bookimg);

				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			HashMap<String, String> item = getItem(position);

			String thumbnail = item.get("thumbnail");
			String title = item.get("pdName");
			String fileType = EBookHelper.getDocTypeText(mContext, item.get("fileType"));
			String authorText = getString(R.string.text_book_author);
			String publisherText = getString(R.string.text_book_publisher);
			String countText = getString(R.string.text_store_book_count);

			String author = String.format(authorText, item.get("author"));
			String publisher = String.format(publisherText, item.get("publisher"));

			int lent_cnt = Integer.parseInt(getItem(position).get("lentCNT"));
			int volume_cnt = Integer.parseInt(getItem(position).get("volumeCNT"));
			String count = String.format(countText, lent_cnt, volume_cnt, getItem(position).get("reserveCNT"));

			holder.bookimg.setThumbnailImageURL(thumbnail);

			// Appends the document type in small text when one is known, for example "Title
			// <small>/ ePub</small>" rendered through Html.fromHtml.
			if (fileType != null && fileType.length() != 0) {
				String titleWithType = new StringBuilder().append(title).append("  <small>/ ").append(fileType)
						.append("</small>").toString();
				holder.title.setText(Html.fromHtml(titleWithType));
			} else {
				holder.title.setText(title);
			}

			holder.author.setText(author);
			holder.publisher.setText(publisher);
			holder.count.setText(count);

			boolean isLending = getItem(position).get("lending_flag").equals("Y");
			boolean isReserve = getItem(position).get("reserve_flag").equals("Y");

			// -1: 액션 없음, 0: 대출, 1: 예약
			int flag = -1;

			// Style and visibility are reset first because a recycled row may carry the state of
			// another book.
			holder.button.setTextAppearance(getActivity(), R.style.ButtonTextStyle);
			holder.button.setVisibility(View.VISIBLE);
			// Order matters: an existing loan hides the button. Otherwise, with volume 3 and lent
			// 3, a user with no reservation gets reserve (flag 1); with volume 3 and lent 2 the
			// user gets lend (flag 0).
			if (isLending) {// 대출함
				holder.button.setVisibility(View.INVISIBLE);
			} else if (volume_cnt <= lent_cnt) {// 대출불가능
				if (isReserve) {// 이미예약해서 예약하기 못함
					holder.button.setVisibility(View.INVISIBLE);
				} else {// 예약가능한 순간
					holder.button.setText(R.string.desc_book_reserve);
					holder.button.setTextAppearance(getActivity(), R.style.ButtonTextStyleReservation);
					holder.button.setBackgroundResource(R.drawable.selector_bt_yellow);
					flag = 1;
				}
			} else { // 대출가능
				holder.button.setText(R.string.desc_book_lent);
				holder.button.setBackgroundResource(R.drawable.selector_bt_purple);
				flag = 0;
			}

			// Storing the position and flag in the holder lets bookFlagClick and the grid click
			// read them back from the tag.
			holder.position = position;
			holder.flag = flag;
			holder.button.setTag(holder);

			holder.button.setOnClickListener(bookFlagClick);
			return view;
		}
	}

	/**
	 * Hides the top-section button once its action has succeeded.
	 */
	private void updateMain() {
		ivActionBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Applies a successful action locally instead of refetching. Flag 0 turns lentCNT "2" into "3"
	 * and sets lending_flag, flag 1 does the same for reserveCNT and reserve_flag, and a redraw
	 * then recomputes the row's button.
	 */
	private void updateList(int position, int flag) {
		HashMap<String, String> resultItem = bookListAdapter.getItem(position);

		if (flag == 0) { // 대출
			int lent_cnt = Integer.parseInt(resultItem.get("lentCNT"));
			resultItem.put("lentCNT", String.valueOf(lent_cnt + 1));
			resultItem.put("lending_flag", "Y");

		} else if (flag == 1) { // 예약
			int reserve_cnt = Integer.parseInt(resultItem.get("reserveCNT"));
			resultItem.put("reserveCNT", String.valueOf(reserve_cnt + 1));
			resultItem.put("reserve_flag", "Y");
		}
		bookListAdapter.notifyDataSetChanged();
	}

	/**
	 * Receives MyActionTask results from both the grid buttons and the top-section button, showing
	 * a loading indicator while the task runs.
	 */
	TaskListener taskListener = new TaskListener() {

		@Override
		public void onTaskStart() {
			showLoading();

		}

		@Override
		public void onTaskProgress(Integer... values) {

		}

		@Override
		public void onTaskComplete(int flag, IN3Book result, String... params) {
			dismissLoading();

			if (result != null) {

				// Code "Y" means success. params repeats the execute arguments, so params[0] is
				// the list position and params[1] the action flag. The server message is shown
				// whether or not the action succeeded.
				if (result.getCode().equals("Y")) {
					// 포지션은 리스트에서의 위치, 음수면 메인 섹션 도서
					int position = Integer.parseInt(params[0]);
					int actionType = Integer.parseInt(params[1]);
					if (position < 0) {// 메인 섹션 도서일 경우

						// 리스트의 0번 인덱스만 업데이트 하므로 0 전달
						updateMain();
						updateList(0, actionType);

					} else {

						updateList(position, actionType);
					}
				}
				BFAAlert.alert(getActivity(), result.getMessage()).show();

			} else {
				BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
			}
		}
	};

	/**
	 * Fetches one page of the newest-books list off the main thread and merges it into bookList on
	 * completion.
	 */
	public class BookListTask extends AsyncTask<String, Integer, IN3Book> {

		private int requestedPageNo = 1;

		private BookListTask(int requestPage) {
			requestedPageNo = requestPage;
		}

		@Override
		protected void onPreExecute() {

			showLoading();
		}

		/**
		 * Looks up the library URL for the logged-in user's library; with no login, or when the
		 * service throws, it returns null and onPostExecute changes nothing.
		 */
		protected IN3Book doInBackground(String... args) {

			KephLogon logon = Keph.sharedKeph().getLogonInfo();
			IN3Book in3Book = null;

			if (logon != null) {
				String cmsURL = Keph.sharedKeph().getCachedIN3Library(getActivity())
						.getFindByLibraryId(logon.lib_id).get("lib_url");

				IN3BookService bookService = KephIN3BookService.newIN3BookService(getActivity(), true);

				try {
					in3Book = bookService.getBookNewTop50ForIN3Book(cmsURL, logon.user_id, requestedPageNo,
							PAGE_ROW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return in3Book;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Empty or null results leave the list, TOTAL_COUNT and CURRENT_PAGE unchanged, so the
		 * same page is requested next time.
		 */
		protected void onPostExecute(final IN3Book result) {

			dismissLoading();
			int bookCount = 0;
			if (result != null && result.getBookList() != null) {
				bookCount = result.getBookList().size();
			}

			if (bookCount > 0) {
				if (result != null) {

					TOTAL_COUNT = result.getCount();

					// The first page's list object becomes the shared list and later pages are
					// appended to that same object.
					if (bookList == null) {
						bookList = result.getBookList();
					} else {
						bookList.addAll(result.getBookList());
					}

					bookListAdapter.setDatas(bookList);
					bookListAdapter.notifyDataSetChanged();
				}

				if (lastInternalId == null && requestedPageNo == 1) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							// Runs for the first page only, so the main section shows the newest
							// book. It stays skipped while a last-read book is shown, because
							// setLastReadBook leaves lastInternalId non-null.
							if (!isAdded()) return;
							setNewestBookOnMainSection(result.getBookList().get(0));
						}
					});
				}
				// Advances only after books arrived, which keeps resultStoreBookList asking for
				// the right next page.
				CURRENT_PAGE = requestedPageNo;
			}
		}
	}

	/**
	 * Returns whole days until the end date, rounded to nearest, or "-" for empty, unparsable,
	 * past or zero results. For example, 36 hours left gives 1.5 and rounds to "2"; 12 hours gives
	 * 0.5 and rounds to "1"; 11 hours rounds to 0 and gives "-".
	 */
	public static String getRemainDate(String enddate){
		String remainDate="-";
		if (enddate!=null && enddate.length() != 0) {
			Date endDate = EBookHelper.parseDate(enddate);
			if (endDate != null) {
				long currenttime = System.currentTimeMillis();
				long endtime = endDate.getTime();
				int days = (int) Math.round((endtime - currenttime) / (1000.0 * 60 * 60 * 24));
				if (days > 0) {
					remainDate = String.valueOf(days);
				}
			}
		}
		return remainDate;
	}
}
