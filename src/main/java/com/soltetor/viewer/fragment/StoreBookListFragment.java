/*
 * Shows a paged grid of library store books and lets the user lend, reserve, return or cancel a
 * reservation from each row. onCreateView builds the grid and an adapter over the shared bookList,
 * then starts StoreBookListTask, which fetches page currentPage of pageRowCnt rows and appends it.
 * Scrolling to the end loads further pages while totalCnt exceeds the loaded count. A row button
 * runs MyActionTask, and taskListener patches that row locally through updateList. Subclasses fix
 * searchMode through setMode, and the tab callbacks only reset filters and paging, so the next
 * resultStoreBookList call picks them up.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenex.epub.TextViewCustom;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.listener.TabHandler;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.task.MyActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.view.BookView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

/**
 * 도서 목록 (new:최신순,best:베스트,recommend:추천,all:전체,lent:대출가)
 */
public abstract class StoreBookListFragment extends BaseFragment implements TabHandler {
	/**
	 * Request code that onActivityResult handles itself; results with any other code go to the
	 * superclass.
	 */
	private final static int SHOW_DETAIL_REQUEST = 1;
	
	/**
	 * Rows shared by reference with BookListAdapter, each a map of string fields such as goods_id,
	 * lentCNT, volumeCNT, lending_flag and reserve_flag; pages are appended, and only
	 * resultStoreBookList(true) clears them.
	 */
	protected List<HashMap<String, String>> bookList = new ArrayList<HashMap<String, String>>();

	/**
	 * Mode sent to the service: a subclass's fixed value from setMode, or "search" or "category"
	 * set by onTabSearch.
	 */
	protected String searchMode = "";

	private BookListAdapter bookListAdapter;
	private GridView slide_store_books_list;
	private TextView emptyview;
	/**
	 * One-based page requested by the next load; it is raised before a scroll load and lowered
	 * again when the load cannot start or returns null.
	 */
	private int currentPage = 1;
	private int pageRowCnt = 20;
	/**
	 * Total row count reported by the server; the scroll listener loads more only while it exceeds
	 * the rows already in the grid, and it is 0 before the first result.
	 */
	private int totalCnt = 0;

	/**
	 * Filters set by onTabSearch and read by the load task; onTabSelect clears key, category and
	 * sort.
	 */
	private String mKey;
	private String mCategory;
	private String mSort;
	private String mContentsort;

	/**
	 * Callback for MyActionTask; param[0] is the row position and param[1] the action flag, both
	 * as strings, in the order bookFlagClick passes them.
	 */
	private TaskListener taskListener = new TaskListener() {
		@Override
		public void onTaskStart() {
			showLoading();
		}

		public void onTaskProgress(Integer... status) {
		}

		@Override
		public void onTaskComplete(int status, IN3Book result, String... param) {
			// On code "Y" the row is patched, then a lend (0) offers the shelf popup and a reserve
			// (1) shows a completion alert; other successful flags and all failures show the
			// server's message.
			dismissLoading();
			if (result != null) {
				int position = Integer.parseInt(param[0]);
				int actionType = Integer.parseInt(param[1]);
				if (result.getCode().equals("Y")) {
					// Broadcasts the app-widget update action so home-screen widgets refresh after
					// the change.
					getActivity().sendBroadcast(new Intent("android.appwidget.action.APPWIDGET_UPDATE"));
					updateList(position, actionType);
					
					if (actionType == 0) {
						showBookActionPopup();
						return;
					} else if (1 == actionType) {
						BFAAlert.alert(getActivity(), getString(R.string.message_book_reserve_completed)).show();			
						return;
					}

				}
				BFAAlert.alert(getActivity(), result.getMessage()).show();
			} else {
				BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout slide_layout = (LinearLayout) inflater.inflate(R.layout.slide_store_books, null);
		slide_store_books_list = (GridView) slide_layout.findViewById(R.id.slide_store_books_list);
		emptyview = (TextView) slide_layout.findViewById(android.R.id.empty);
		// The empty view shows the loading text until onPostExecute replaces it with an empty or
		// error message.
		emptyview.setText(R.string.message_data_loading);
		slide_store_books_list.setEmptyView(emptyview);

		// Tablets take their grid column count from a resource.
		if (BFADevice.isTablet(getActivity())) {
			int nums = getResources().getInteger(R.integer.grid_num_cols);
			slide_store_books_list.setNumColumns(nums);
			
			pageRowCnt = 20;
		}

		// The adapter wraps bookList directly, so appending to the list and calling
		// notifyDataSetChanged is enough to show new rows.
		bookListAdapter = new BookListAdapter(getActivity(), R.layout.slide_store_books_item, bookList);
		slide_store_books_list.setAdapter(bookListAdapter);
		slide_store_books_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				HashMap<String, String> book = bookListAdapter.getItem(position);
				String goods_id = book.get("goods_id");
				String contentSort = book.get("contentsort");
				// The clicked view's tag is the ViewHolder set in getView, so its flag is the
				// button state computed for this row and becomes the detail screen's action type.
				startBookDetailFrgAct(position, goods_id, ((BookListAdapter.ViewHolder) view.getTag()).flag, contentSort);
			}
		});

		slide_store_books_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					// Example: 20 rows loaded, totalCnt 45, last visible position 19, so 19 + 1 ==
					// 20 and 45 > 20, and page 2 loads; the isShowLoading check stops a second
					// request while one runs.
					case SCROLL_STATE_IDLE:
						// load the next page when scrolled to the end and more items remain
						if ((slide_store_books_list.getLastVisiblePosition() + 1) == slide_store_books_list.getCount() && totalCnt > slide_store_books_list.getCount()
							&& !isShowLoading()) {
							currentPage++;
							boolean isPopulated = resultStoreBookList();
							if (!isPopulated) {
								currentPage--;
							}
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Initial load of page 1 into a cleared list.
		resultStoreBookList(true);

		return slide_layout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes tablet columns after rotation; pageRowCnt ends up 20 in either orientation.
		if (BFADevice.isTablet(getActivity())) {
			int nums = getResources().getInteger(R.integer.grid_num_cols);
			slide_store_books_list.setNumColumns(nums);
						
			if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
				pageRowCnt = 20;
			}else{
				pageRowCnt = 20;
			}
		}
	}

	public boolean resultStoreBookList() {
		return resultStoreBookList(false);
	}

	/**
	 * Returns true once the task has started, not when data has arrived. With newList true the
	 * list is cleared even when the device is offline.
	 */
	public boolean resultStoreBookList(boolean newList) {
		boolean loadData = false;

		if (newList && this.bookList != null) {
			bookList.clear();
		}

		BFADevice device = new BFADevice(getActivity());
		if (device.isNetworkAlived()) {

			new StoreBookListTask().execute();

			loadData = true;
		} else {
			BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
		}

		return loadData;
	}

	/**
	 * Loads one page: onPreExecute and onPostExecute run on the UI thread, and the service call
	 * runs in doInBackground.
	 */
	public class StoreBookListTask extends AsyncTask<String, Integer, IN3Book> {

		@Override
		protected void onPreExecute() {
			emptyview.setText(R.string.message_data_loading);
			showLoading();
		}

		@Override
		protected IN3Book doInBackground(String... params) {
			// Without logon info the task returns null, which onPostExecute reports as an action
			// error.
			KephLogon logon = Keph.sharedKeph().getLogonInfo();
			IN3Book in3Book = null;
			if (logon != null) {
				
				// The service URL comes from the cached library entry matching the logon's lib_id.
				String cmsURL = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(logon.lib_id).get("lib_url");
				
				String unique_id = logon.unique_id;
				// Falls back to user_id when unique_id is null or blank.
				if (unique_id == null || unique_id.trim().isEmpty()) {
					unique_id = logon.user_id;
				}
				
				IN3BookService bookService = KephIN3BookService.newIN3BookService(getActivity());				

				try {
					// Empty filters become ""; category and sort also map the literal text "null"
					// to "".
					String key = TextUtils.isEmpty(mKey) ? "" : mKey;
					String cate = TextUtils.isEmpty(mCategory) || "null".equals(mCategory) ? "" : mCategory;
					String sort = TextUtils.isEmpty(mSort) || "null".equals(mSort) ? "" : mSort;					
					
					in3Book = bookService.getBookStoreListForIN3Book(cmsURL, unique_id, searchMode, sort, key, cate, mContentsort, "2", currentPage, pageRowCnt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return in3Book;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(IN3Book result) {
			dismissLoading();
			if (result != null) {
				// The server's total count replaces totalCnt, and the page rows are appended after
				// the existing ones.
				StoreBookListFragment.this.totalCnt = result.getCount();
				bookList.addAll(result.getBookList());
				bookListAdapter.notifyDataSetChanged();
				// Sets the text the empty view shows only if the list is still empty: a general
				// message without a search key, a search-specific one with it.
				if (TextUtils.isEmpty(mKey)) {
					emptyview.setText(R.string.message_data_empty);
				} else {
					emptyview.setText(R.string.message_search_result_empty);
				}
			} else {
				emptyview.setText(R.string.message_action_error);
				// A failed page is rolled back so the next scroll retries it; page 1 is never
				// lowered.
				if (currentPage > 1) {
					currentPage--;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Each nested subclass only supplies a fixed mode through setMode; this one uses "".
	 */
	public static class BookAll extends StoreBookListFragment {
		@Override
		public void setMode() {
			this.searchMode = mode;
		}

		private final String mode = "";

		public BookAll() {
		}
	}

	public static class BookBest extends StoreBookListFragment {
		@Override
		public void setMode() {
			this.searchMode = mode;
		}

		private final String mode = "best";

		public BookBest() {
		}
	}

	public static class BookNew extends StoreBookListFragment {
		@Override
		public void setMode() {
			this.searchMode = mode;
		}

		private final String mode = "new";

		public BookNew() {
		}
	}

	public static class BookRecommand extends StoreBookListFragment {

		@Override
		public void setMode() {
			this.searchMode = mode;
		}

		private final String mode = "recommend";

		public BookRecommand() {

		}
	}

	public static class BookPossibleLent extends StoreBookListFragment {

		@Override
		public void setMode() {
			this.searchMode = mode;
		}

		private final String mode = "lent";

		public BookPossibleLent() {

		}
	}

	@Override
	public void onTabSelect() {
		// Resets filters and paging without clearing bookList or starting a load.
		setMode();
		mKey = null;
		mCategory = null;
		mSort = null;

		currentPage = 1;
		totalCnt = 0;
	}

	public abstract void setMode();

	@Override
	public void onTabSearch(String key, String cate, String sort, String contentsort) {
		this.mKey = key;
		this.mCategory = cate;
		this.mSort = sort;
		this.mContentsort = contentsort;
		this.currentPage = 1;
		// Precedence: a non-blank key gives "search", otherwise a non-blank category gives
		// "category", otherwise the subclass mode; for example key "" and category "A" gives
		// "category".
		if (!(key == null || key.trim().equals(""))) {
			this.searchMode = "search";
		} else if (!(cate == null || cate.trim().equals(""))) {
			this.searchMode = "category";
			this.mContentsort = contentsort;
		} else {
			setMode();
		}
	}

	/**
	 * Binds book maps to grid cells and handles the per-row action button.
	 */
	private class BookListAdapter extends ArrayAdapter<HashMap<String, String>> {
		private Context mContext;
		private int redId;
		private Typeface face;
		
		public BookListAdapter(Context context, int resource, List<HashMap<String, String>> datas) {
			super(context, resource, datas);
			mContext = context;
			redId = resource;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public FrameLayout book;
			public BookView bookimg;
			public TextView title;
			public TextView info;
			public TextView count;
			public TextViewCustom button;
			public int flag;
			public int position;
		}

		
		/**
		 * Cover size in pixels, read from the fragment's resources when the adapter is created;
		 * each BookView is built at this size.
		 */
		int w = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_width);
		int h = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_height);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a cell and adds its BookView only when no recycled view is given; recycled
			// cells reuse the holder stored in their tag.
			if (convertView == null) {
				LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
				convertView = vi.inflate(redId, null);

				holder = new ViewHolder();
				holder.book = (FrameLayout) convertView.findViewById(R.id.slide_store_books_item_book);
				holder.title = (TextView) convertView.findViewById(R.id.slide_store_books_item_title);
				holder.info = (TextView) convertView.findViewById(R.id.slide_store_books_item_info);
				holder.count = (TextView) convertView.findViewById(R.id.slide_store_books_item_count);
				holder.button = (TextViewCustom) convertView.findViewById(R.id.slide_store_books_item_button);
				holder.bookimg = new BookView(mContext, w, h);
				holder.book.addView(holder.bookimg, new FrameLayout.LayoutParams(w, h));
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> item = getItem(position);
			String thumbnail = item.get("thumbnail");
			String title = item.get("pdName");
			String infoText = getString(R.string.text_store_book_info);
			String countText = getString(R.string.text_store_book_count);
			String info = String.format(infoText, item.get("author"), item.get("publisher"));
			// lentCNT and volumeCNT must be integer strings or parseInt throws; reserveCNT goes
			// into the text unparsed.
			int lent_cnt = Integer.parseInt(item.get("lentCNT"));
			int volume_cnt = Integer.parseInt(item.get("volumeCNT"));			
			String count = String.format(countText, lent_cnt, volume_cnt, item.get("reserveCNT"));
			

			holder.bookimg.setThumbnailImageURL(thumbnail);
			
			holder.title.setText(title);
			holder.info.setText(info);
			holder.count.setText(count);
			
			String contentSort = item.get("contentsort");			
			// toggleNewBookIcon runs on every bind, and toggleVodIcon only when contentsort is
			// "109".
			holder.bookimg.toggleNewBookIcon();
			
			if(contentSort != null && "109".equals(contentSort)){
				holder.bookimg.toggleVodIcon();
			}
			
			boolean isLending = getItem(position).get("lending_flag").equals("Y");
			boolean isReserve = getItem(position).get("reserve_flag").equals("Y");
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setTextAppearance(getActivity(), R.style.ButtonTextStyle);
			// Flags: a lent book gives 3 (return). When every volume is out, for example volume 2
			// and lent 2, the flag is 2 (cancel) if already reserved and 1 (reserve) otherwise.
			// Any other case gives 0 (lend).
			int flag = 0;
			if (isLending) {// 대출중
				holder.button.setText(R.string.desc_book_return);
				holder.button.setBackgroundResource(R.drawable.selector_bt_purple);
				flag = 3;
			} else if (volume_cnt <= lent_cnt) {// 대출가 불가능
				holder.button.setBackgroundResource(R.drawable.selector_bt_yellow);
				holder.button.setTextAppearance(getActivity(), R.style.ButtonTextStyleReservation);
				if (isReserve) {
					holder.button.setText(R.string.desc_cancel);
					flag = 2;
				} else {
					holder.button.setText(R.string.desc_book_reserve);
					flag = 1;
				}
			} else { // 대출가 가능(예약 불가능)
				holder.button.setText(R.string.desc_book_lent);
				holder.button.setBackgroundResource(R.drawable.selector_bt_purple);
				flag = 0;
			}
			holder.position = position;
			holder.flag = flag;
			// The button carries its holder so the single shared listener can read the position
			// and flag of the row.
			holder.button.setTag(holder);
			holder.button.setOnClickListener(bookFlagClick);
			
			try{                  
				// The custom typeface loads once and is cached in face, only when the package name
				// contains the given text; any failure keeps the default typeface.
				if(getContext().getPackageName().toLowerCase().contains("kbinsure")){	
					if(face == null){
						face = Typeface.createFromAsset(StoreBookListFragment.this.getActivity().getAssets(), "in3_web_lib/fonts/KBFGDisplayB.ttf");
					}                                                  
					holder.button.setTypeface(face);					                  
				}                       
			}catch(Exception ignore){
			}
			return convertView;
		}

		/**
		 * When online and logged in, runs MyActionTask with position, flag, goods_id, epubID and
		 * contentsort; without logon info nothing happens. Offline, flags 0 and 1 get specific
		 * messages and the others a generic one.
		 */
		private View.OnClickListener bookFlagClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();

				BFADevice device = new BFADevice(getActivity());
				if (device.isNetworkAlived()) {
					KephLogon logon = Keph.sharedKeph().getLogonInfo();
					if (logon != null) {
						HashMap<String, String> item = getItem(holder.position);

						new MyActionTask(getActivity(), logon.lib_id, logon.user_id, logon.user_passwd, taskListener).execute(String.valueOf(holder.position), String.valueOf(holder.flag), item.get("goods_id"), item.get("epubID"), item.get("contentsort"));
					}
				} else {
					String message = getString(R.string.message_network_connection_fail);
					switch (holder.flag) {
						case 0:
							message = getString(R.string.message_network_lent_fail);
							break;
						case 1:
							message = getString(R.string.message_network_reserve_fail);
							break;
					}
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), message).show();
				}
			}
		};
	}
	
	/**
	 * Opens the detail screen with the row position; contentsort "109" sends action flag 6 instead
	 * of the row's flag. The activity's getmFragment() launches it with request code 6.
	 */
	private void startBookDetailFrgAct(int position, String goodsId, int actionType, String contentSort) {
		Intent intent = BookDetailFragmentActivity.newInstance(getActivity(), goodsId);
		intent.putExtra("KEPH:KEY_POSITION", position);
		if("109".equals(contentSort)){
			intent.putExtra("keph:key_action_flag", 6);
		}else{
			intent.putExtra("keph:key_action_flag", actionType);
		}
		SlideFrameActivity activity = (SlideFrameActivity) getActivity();
		activity.getmFragment().startActivityForResult(intent, 6);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHOW_DETAIL_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Missing extras default to -1, and the list is updated only when both the flag
				// and the position are non-negative.
				int actionDone = data.getIntExtra("keph:key_action_flag", -1);
				int position = data.getIntExtra("KEPH:KEY_POSITION", -1);
				if (actionDone >= 0 && position >= 0) {
					updateList(position, actionDone);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Mirrors a completed server action in the row: 0 raises lentCNT and sets lending_flag Y, 1
	 * raises reserveCNT and sets reserve_flag Y, 3 and 2 lower those counts without going below 0
	 * and set the flags to N. Example: lentCNT "1" with flag 0 becomes "2" with lending_flag Y, so
	 * the next bind shows the return button with flag 3. Other flags only refresh.
	 */
	public void updateList(int position, int flag) {
		HashMap<String, String> resultItem = bookListAdapter.getItem(position);
		if (flag == 0) { 
			resultItem.put("lentCNT", String.valueOf(Integer.parseInt(resultItem.get("lentCNT")) + 1));
			resultItem.put("lending_flag", "Y");
		} else if (1 == flag) {
			resultItem.put("reserveCNT", String.valueOf(Integer.parseInt(resultItem.get("reserveCNT")) + 1));
			resultItem.put("reserve_flag", "Y");
		} else if (3 == flag) {
			int lent_cnt = Integer.parseInt(resultItem.get("lentCNT"));
			if (lent_cnt > 0) {
				lent_cnt -= 1;
			}
			resultItem.put("lentCNT", String.valueOf(lent_cnt));
			resultItem.put("lending_flag", "N");
		} else if (2 == flag) {
			int reserve_cnt = Integer.parseInt(resultItem.get("reserveCNT"));
			if (reserve_cnt > 0) {
				reserve_cnt -= 1;
			}
			resultItem.put("reserveCNT", String.valueOf(reserve_cnt));
			resultItem.put("reserve_flag", "N");
		}

		bookListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * After a lend, asks whether to open the shelf: the positive button, labelled cancel, just
	 * dismisses, and the negative one, labelled OK, switches content to ShelfFragment.
	 */
	private void showBookActionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.message_book_lent_completed);
		builder.setPositiveButton(R.string.desc_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((SlideFrameActivity) getActivity()).switchContent(new ShelfFragment());
			}
		});
		builder.create().show();
	}

}
