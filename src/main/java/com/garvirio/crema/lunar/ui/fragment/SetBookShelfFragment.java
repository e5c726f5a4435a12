/*
 * Hosts a book shelf screen: a header with the title and count, a search bar, a bottom menu, and a
 * child BookShelfListFragment that shows the books. onCreateView takes the title and shelf type
 * from the arguments or saved state, restores the list view mode preference and installs the child
 * list. Each menu action changes a preference, a static setting on BookShelfListFragment or the
 * child's search text, then reloads the child through refreshList. A receiver registered in
 * onCreateView also reloads the list on each download-success broadcast and is unregistered in
 * onDestroy. onSaveInstanceState copies the arguments into the saved state so a recreated view
 * reads the same keys.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class SetBookShelfFragment extends CremaFragment implements View.OnClickListener {

	/**
	 * Tag built from the class's simple name.
	 */
	public static String FRAGMENT_ID=SetBookShelfFragment.class.getSimpleName();
	
	public final static String KEY_SHELF_TITLE = "shelf_title";

	// View
	private TextView tvPrev;
	private TextView tvTitleName;
	/**
	 * Public, so it can be set from outside; this class only looks it up.
	 */
	public TextView tvListCount;
	private EditText edittextSearch;
	private FrameLayout flShelfList;
	private LinearLayout llShelfSubmenuSearch;
	private Button btnSearchDelete;
	private Button btnSearchRun;
	private Button btnSearchClose;
	private ImageView ivBottomMenuType;
	private ImageView ivBottomMenuSearch;
	private ImageView ivBottomMenuOrder;
	private ImageView ivBottomMenuSorting;
	private ImageView ivBottomMenuViewMode;
	private ImageView ivBottomMenuInfomation;
	private ImageView ivBottomMenuSetting;
	
	/**
	 * Created in onCreateView, and every search, order, sort and view-mode action goes through it,
	 * so onClick and refreshList need onCreateView to have run first.
	 */
	private BookShelfListFragment bookShelfListFragment;
	/**
	 * Read from "KEY_PARENT_BOOK_KEY" and may be null; when its first element is "2", the sort
	 * dialog uses the series list and the series preference key.
	 */
	private String[] parentBookKey;
	
	private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered on the activity, so the receiver stays active until onDestroy unregisters it.
		getActivity().registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
		
    	Bundle param = getArguments();
    	parentBookKey = param.getStringArray("KEY_PARENT_BOOK_KEY");
    	
		View rootView = inflater.inflate(R.layout.set_bookshelf__fragment, null);
		
		tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
		tvPrev.setOnClickListener(this);
		
		tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
		tvListCount = (TextView) rootView.findViewById(R.id.tv_list_count);
		
		flShelfList = (FrameLayout) rootView.findViewById(R.id.fl_shelf_list);
		llShelfSubmenuSearch = (LinearLayout) rootView.findViewById(R.id.ll_shelf_submenu_search);
		edittextSearch = (EditText) rootView.findViewById(R.id.edittext_search);
		// The keyboard's search action clicks the run button, so it searches just like the button;
		// any other action returns false and keeps its default handling.
		edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH: {
					btnSearchRun.performClick();
					consumed = true;
					break;
				}
				}

				return consumed;
			}
		});

		btnSearchDelete = (Button) rootView.findViewById(R.id.btn_search_delete);
		btnSearchDelete.setOnClickListener(this);
		btnSearchRun = (Button) rootView.findViewById(R.id.btn_search_run);
		btnSearchRun.setOnClickListener(this);
		btnSearchClose = (Button) rootView.findViewById(R.id.button_search_close);
		btnSearchClose.setOnClickListener(this);
		
		// 하단 메뉴
		ivBottomMenuType = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_type);
		// The type button is not used on this screen.
		ivBottomMenuType.setVisibility(View.GONE);
		ivBottomMenuSearch = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_search);
		ivBottomMenuSearch.setOnClickListener(this);
		ivBottomMenuOrder = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_order);
		ivBottomMenuOrder.setOnClickListener(this);
		ivBottomMenuSorting = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_sorting);
		ivBottomMenuSorting.setOnClickListener(this);
		ivBottomMenuViewMode = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_viewmode);
		ivBottomMenuViewMode.setOnClickListener(this);
		ivBottomMenuInfomation = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_store);
		ivBottomMenuInfomation.setOnClickListener(this);
		ivBottomMenuSetting = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_setting);
		ivBottomMenuSetting.setOnClickListener(this);

		// After recreation the title and type come from saved state, otherwise from the arguments;
		// onSaveInstanceState puts the argument keys into saved state, so both sources hold the
		// same keys.
		String title = savedInstanceState == null ? getArguments().getString(KEY_SHELF_TITLE)
				: savedInstanceState.getString(KEY_SHELF_TITLE);
		tvTitleName.setText(title);

		int shelfType = savedInstanceState == null ?  getArguments().getInt("shelf_type")
						 	 											   : savedInstanceState.getInt("shelf_type");
			
		// Read-state shelves hide the order and sorting buttons.
		if(shelfType == BookShelfListFragment.ShelfType.READ_STATE.ordinal()){
			
			ivBottomMenuOrder.setVisibility(View.GONE);
			ivBottomMenuSorting.setVisibility(View.GONE);
			
		}
		
		// 목록방식 설정
		listMode = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_VIEW_MODE");
		ivBottomMenuViewMode.setSelected(listMode);

		// list fragment
		bookShelfListFragment = new BookShelfListFragment();
		// The child gets the same bundle, so it sees shelf_type, the title and any other argument
		// keys.
		bookShelfListFragment.setArguments(savedInstanceState != null ? savedInstanceState : getArguments());

		// Fragment transaction BookShelfListFragment
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace rather than add, so running onCreateView again leaves one list in fl_shelf_list
		// instead of stacking a second.
		fragmentTransaction.replace(R.id.fl_shelf_list, bookShelfListFragment);
		fragmentTransaction.commit();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// keep the arguments so the view can be rebuilt from the saved state
		if (getArguments() != null) {
			// All argument entries, such as shelf_title and shelf_type, are copied before super
			// saves its own state.
			outState.putAll(getArguments());
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(bookDownloadSuccess);
	}
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.tv_prev) {
			
			popBackStack();
			
		} else if (v.getId() == R.id.btn_search_delete) { // 검색 초기화 버튼
			
			// Clears the field only; the list stays filtered until search is run or closed.
			edittextSearch.setText(null);
			
		} else if (v.getId() == R.id.btn_search_run) { // 검색 실행 버튼
			
			// The text must be set before refreshList, which reloads with the current filter.
			bookShelfListFragment.setSearchText(edittextSearch.getText().toString());
			bookShelfListFragment.refreshList();
			hideKeyboard(edittextSearch);
			
		} else if (v.getId() == R.id.button_search_close) { // 검색창 닫기 버튼
			
			// Closing resets the filter to an empty string and reloads, so the unfiltered list
			// returns.
			llShelfSubmenuSearch.setVisibility(View.GONE);
			edittextSearch.setText(null);
			bookShelfListFragment.setSearchText("");
			bookShelfListFragment.refreshList();
			hideKeyboard(edittextSearch);
			
		} else if (v.getId() == R.id.iv_bottom_menu_search) { // 도서 검색
			
			llShelfSubmenuSearch.setVisibility(View.VISIBLE);
			// Focus and the keyboard are requested 300 ms later, after the bar made visible above
			// has had a chance to lay out.
			edittextSearch.postDelayed(new Runnable() {
				@Override
				public void run() {
					edittextSearch.requestFocus();
					showKeyboard(edittextSearch);
				}
			}, 300);
			
		} else if (v.getId() == R.id.iv_bottom_menu_order) { // 책장순서
			
			// Toggles the button, e.g. unselected becomes selected; the new state goes to the
			// static setter on BookShelfListFragment, which is class-wide, and to
			// KEY_BOOK_SHELF_LIST_ORDERING before reloading.
			ivBottomMenuOrder.setSelected(ivBottomMenuOrder.isSelected() ? false : true);
			BookShelfListFragment.setOrdering(ivBottomMenuOrder.isSelected());
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOK_SHELF_LIST_ORDERING",
					ivBottomMenuOrder.isSelected());
			refreshList();
			
		} else if (v.getId() == R.id.iv_bottom_menu_sorting) { // 정렬
			
			bookShelfDialog();
			
		} else if (v.getId() == R.id.iv_bottom_menu_viewmode) {
			
			// Same toggle pattern: the button state becomes listMode, is saved to
			// KEY_LIST_VIEW_MODE and passed to the static toggle before the reload.
			ivBottomMenuViewMode.setSelected(ivBottomMenuViewMode.isSelected() ? false : true);
			listMode = ivBottomMenuViewMode.isSelected();
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_LIST_VIEW_MODE", listMode);

			BookShelfListFragment.toggleViewMode(listMode);
			refreshList();

		} else if (v.getId() == R.id.iv_bottom_menu_store) { 
			
			moveStore();
			
		} else if (v.getId() == R.id.iv_bottom_menu_setting) {
			
			Intent i = new Intent(getActivity(), SettingActivity.class);
			startActivity(i);
			
		}
	}

/**
 * Only delegates; needs bookShelfListFragment created by onCreateView.
 */
public void refreshList() {
    
    bookShelfListFragment.refreshList();
}

/**
 * Mirrors the view-mode button's selection and the KEY_LIST_VIEW_MODE preference.
 */
private boolean listMode;
	
/**
 * Shows the sort choices with the stored index marked: by default shelf_sorting and
 * KEY_BOOKSHELF_SORT_TYPE, or, when parentBookKey[0] is "2", shelf_sorting_series and
 * KEY_BOOKSHELF_SERIES_SORT_TYPE, which defaults to 5 when unset.
 */
private void bookShelfDialog(){
	int stringArraId = R.array.shelf_sorting;
	int bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_BOOKSHELF_SORT_TYPE");
	
	if(null != parentBookKey && null != parentBookKey[0] && parentBookKey[0].equals(Integer.toString(2))){
		stringArraId = R.array.shelf_sorting_series;
		bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_BOOKSHELF_SERIES_SORT_TYPE", 5);
	}
    AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
	
    adapter_SelectSort adapter_books = new adapter_SelectSort(getActivity(), bookInfoSortIndex, getResources().getStringArray(stringArraId));
    alt_bld.setAdapter(adapter_books,
                       new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's index, saved under the same key chosen when the dialog
            // opened, e.g. the third row stores 2.
            if(null != parentBookKey && null != parentBookKey[0] && parentBookKey[0].equals(Integer.toString(2))){
            	
            	JHPreferenceManager.getInstance(getActivity(), "pref").setInt("KEY_BOOKSHELF_SERIES_SORT_TYPE", which);
            } else {
            	
            	JHPreferenceManager.getInstance(getActivity(), "pref").setInt("KEY_BOOKSHELF_SORT_TYPE", which);
            }
            dialog.dismiss();

            refreshList();
        }

    });
    
    AlertDialog alert = alt_bld.create();
    alert.show();
}
	
}
