/*
 * Hosts a ViewPager of pages: total, category, read state, then one or more free-book pages. A top
 * tab row mirrors the selected page, and a bottom menu with a search box acts only on the
 * free-book pages. Tab clicks move the pager. onPageSelected then updates tab selection,
 * bottom-menu visibility, first-time guide overlays and the search box, and refreshes the new
 * page. Sort index and ordering are read from preferences in onResume and pushed into
 * FreeeBookFragment through static setters, so all free-book pages share them. Changes made from
 * the sort dialog or the order button are saved and then applied to every free-book page through
 * allFreebookFragmentRefresh.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.adapter_SelectSort;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.FragmentRefreshInterface;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class MyPageFragment extends CremaFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * This argument key holds the pager position to open first.
	 */
	public static String KEY_SELECT_INDEX = "select_index";
	public static String FRAGMENT_ID = MyPageFragment.class.getSimpleName();

	private View rootView;
	private LinearLayout llMypageTab;
	private LinearLayout llMypageTotal;
	private LinearLayout llMypageCategory;
	private LinearLayout llReadState;
	private LinearLayout llFreeeBook;
	public ViewPager vpMypage;
	private PagerAdapter pagerAdapter;
	
	private LinearLayout llShelfSubmenuSearch;
	private Button btnSearchDelete;
	private Button btnSearchRun;
	private Button btnSearchClose;
	private EditText edittextSearch;
	
	private ImageView ivBottomMenuType;
	private ImageView ivBottomMenuSearch;
	private ImageView ivBottomMenuOrder;
	private ImageView ivBottomMenuSorting;
	private ImageView ivBottomMenuViewmode;
	private ImageView ivBottomMenuInformation;
	private ImageView ivBottomMenuSetting;
	private LinearLayout llBottomMenu;
	
	/**
	 * This is an index into the purchase_sorting string array, persisted under
	 * KEY_PURCHASE_LIST_TYPE.
	 */
	private int bookInfoSortIndex = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// The adapter uses the child fragment manager, so the pages are nested inside this
			// fragment.
			pagerAdapter = new PagerAdapter(getChildFragmentManager());

			rootView = inflater.inflate(R.layout.mypage_fragment, null);
			
			// mypage top tab
			llMypageTab = (LinearLayout)rootView.findViewById(R.id.ll_mypage_tab);
			// The tab row starts with the first tab selected, matching the pager's initial page 0;
			// later selection changes come from onPageSelected.
			llMypageTab.getChildAt(0).setSelected(true);
			
			// total
			llMypageTotal = (LinearLayout)rootView.findViewById(R.id.ll_mypage_total);
			llMypageTotal.setOnClickListener(this);
			
			// category
			llMypageCategory = (LinearLayout)rootView.findViewById(R.id.ll_mypage_category);
			llMypageCategory.setOnClickListener(this);
			
			// read state
			llReadState = (LinearLayout)rootView.findViewById(R.id.ll_read_state);
			llReadState.setOnClickListener(this);
			
			// free book
			llFreeeBook = (LinearLayout)rootView.findViewById(R.id.ll_free_ebook);
			llFreeeBook.setOnClickListener(this);
			
			vpMypage = (ViewPager)rootView.findViewById(R.id.vp_mypage);
			vpMypage.setAdapter(pagerAdapter);
			// This listener keeps the tabs, bottom menu, guides and search box in step with the
			// visible page.
			vpMypage.addOnPageChangeListener(this);
			
			// search sub menu view
			llShelfSubmenuSearch = (LinearLayout)rootView.findViewById(R.id.ll_shelf_submenu_search);
			
			btnSearchDelete = (Button)rootView.findViewById(R.id.btn_search_delete);
			btnSearchDelete.setOnClickListener(this);
			
			btnSearchRun = (Button)rootView.findViewById(R.id.btn_search_run);
			btnSearchRun.setOnClickListener(this);
			
			btnSearchClose = (Button)rootView.findViewById(R.id.button_search_close);
			btnSearchClose.setOnClickListener(this);
			
			edittextSearch = (EditText)rootView.findViewById(R.id.edittext_search);
			// The keyboard's search action is routed through the search button's click, so both
			// share one code path.
			edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					switch(actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						if(btnSearchRun != null) { // click search in keyboard play as click search button
							btnSearchRun.performClick();
						}
						return true;
						default:
							return false;
							}
				}
			});
			
			// bottom menu view
			llBottomMenu = (LinearLayout)rootView.findViewById(R.id.ll_bottom_menu);
			
			ivBottomMenuType = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_type);
			// Type and viewmode stay hidden and get no listener. Order and sorting get listeners
			// but are also set GONE here.
			ivBottomMenuType.setVisibility(View.GONE);
			
			ivBottomMenuSearch = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_search);
			ivBottomMenuSearch.setOnClickListener(this);
			
			ivBottomMenuOrder = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_order);
			ivBottomMenuOrder.setOnClickListener(this);
			ivBottomMenuOrder.setVisibility(View.GONE);
			
			ivBottomMenuSorting = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_sorting);
			ivBottomMenuSorting.setOnClickListener(this);
			ivBottomMenuSorting.setVisibility(View.GONE);
			
			ivBottomMenuViewmode = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_viewmode);
			ivBottomMenuViewmode.setVisibility(View.GONE);
			
			ivBottomMenuInformation = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_store);
			ivBottomMenuInformation.setOnClickListener(this);
			
			ivBottomMenuSetting = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_setting);
			ivBottomMenuSetting.setOnClickListener(this);
			
			// Bundle.getInt returns 0 when the key is absent, so arguments without an index open
			// the first page.
			if (getArguments() != null) {
				int index = getArguments().getInt(KEY_SELECT_INDEX);
				vpMypage.setCurrentItem(index);
			}
			
			// Child 3 of the tab row is the free-book tab. Hiding it matches getCount returning 3
			// for these variants.
			if(isMegastudy() || isCremaTab()) { // no free e-book tab here
				llMypageTab.getChildAt(3).setVisibility(View.GONE);
			}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preference is re-read on every resume and passed to FreeeBookFragment's static
		// setter, which is shared by all its instances.
		bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_PURCHASE_LIST_TYPE");
		FreeeBookFragment.setSortIndex(bookInfoSortIndex);
		
		// set order by desc or asc
		boolean ordering = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_SHELF_LIST_ORDERING");
		ivBottomMenuOrder.setSelected(ordering);
		// The ordering value is pushed from the button's selected state, which was just set from
		// the stored preference.
		FreeeBookFragment.setOrdering(ivBottomMenuOrder.isSelected());
		
		// FragmentPagerAdapter keeps the existing pages by default, so this mainly makes the pager
		// re-check getCount.
		pagerAdapter.notifyDataSetChanged();
		
		// The guide overlay lives in the activity's view tree, not in this fragment's. It is shown
		// whenever its flag is still false.
		if (!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_MYPAGE_TOTAL")) {
			getActivity().findViewById(R.id.fl_guide_mypage_total).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// Tab clicks map to pager positions 0 to 3, where 3 is the first free-book page.
		if(viewId == R.id.ll_mypage_total) {
			vpMypage.setCurrentItem(0);
		} else if(viewId == R.id.ll_mypage_category) {
			vpMypage.setCurrentItem(1);
		} else if(viewId == R.id.ll_read_state) {
			vpMypage.setCurrentItem(2);
		} else if(viewId == R.id.ll_free_ebook) {
			vpMypage.setCurrentItem(3);
		} else if(viewId == R.id.btn_search_delete) { // delete searched text
			edittextSearch.setText(null);
		} else if(viewId == R.id.btn_search_run) { // start searching
			((FreeeBookFragment)getCurrentBookshelfListFragment()).setSearchText(edittextSearch.getText().toString());
			((FreeeBookFragment)getCurrentBookshelfListFragment()).refreshList();
			// The cast above holds because the search box is reachable only from the bottom menu,
			// which is visible only on free-book pages, and page changes close the box.
			hideKeyboard(edittextSearch);
		} else if(viewId == R.id.button_search_close) { // end searching
			llShelfSubmenuSearch.setVisibility(View.GONE);
			edittextSearch.setText(null);
			hideKeyboard(edittextSearch);
			
			// Search text is cleared on every free-book page, not just the current one, before all
			// of them are refreshed.
			for(int i = 0; i < pagerAdapter.getCount(); i++) {
				if(pagerAdapter.instantiateItem(vpMypage, i) instanceof FreeeBookFragment) {
					((FreeeBookFragment)pagerAdapter.instantiateItem(vpMypage, i)).setSearchText("");
				}
			}
			allFreebookFragmentRefresh();
		} else if(viewId == R.id.iv_bottom_menu_search) { // show searchbox
			llShelfSubmenuSearch.setVisibility(View.VISIBLE);
			// Focus and the keyboard are requested 300 ms later, after the search box has been
			// made visible.
			edittextSearch.postDelayed(new Runnable() {
				@Override
				public void run() {
					edittextSearch.requestFocus();
					showKeyboard(edittextSearch);
				}
			}, 300);
		} else if(viewId == R.id.iv_bottom_menu_order) { // desc and asc
			// The toggled state is saved under KEY_BOOK_SHELF_LIST_ORDERING, pushed to the shared
			// static setting, and then every free-book page is refreshed.
			ivBottomMenuOrder.setSelected(ivBottomMenuOrder.isSelected() ? false : true);
			
			// save and refresh
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOK_SHELF_LIST_ORDERING", ivBottomMenuOrder.isSelected());
			FreeeBookFragment.setOrdering(ivBottomMenuOrder.isSelected());
			allFreebookFragmentRefresh();
		} else if(viewId == R.id.iv_bottom_menu_sorting) { // sort menu
			bookShelfDialog();
		} else if(viewId == R.id.iv_bottom_menu_store) { // start eBook store
			moveStore();
		} else if(viewId == R.id.iv_bottom_menu_setting) { // start setting Activity
			startActivity(new Intent(getActivity(), SettingActivity.class));
		}
	}

	private void bookShelfDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		// The adapter receives the current sort index along with the sorting labels.
		alt_bld.setAdapter(new adapter_SelectSort(getActivity(), bookInfoSortIndex, getResources().getStringArray(R.array.purchase_sorting)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The tapped row position is used directly as the new sort index, then
						// saved, pushed to FreeeBookFragment and applied to all free-book pages.
						bookInfoSortIndex = which;
						JHPreferenceManager.getInstance(getActivity(), "pref").setInt("KEY_PURCHASE_LIST_TYPE", bookInfoSortIndex);
						dialog.dismiss();
						FreeeBookFragment.setSortIndex(bookInfoSortIndex);
						allFreebookFragmentRefresh();
					}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	/**
	 * Position 0 is the total page, 1 category and 2 read state. Every position from 3 up is a
	 * free-book page that receives its position under the "index" key.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			
			if(position == 0) {
				fragment = new TotalFragment();
			} else if(position == 1) {
				fragment = new CategoryFragment();
			} else if(position == 2) {
				fragment = new ReadStateFragment();
			} else {
				fragment = new FreeeBookFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				fragment.setArguments(bundle);
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			// With 6 pages, positions 3, 4 and 5 are all free-book pages. With 3, there are none.
			return (isMegastudy() || isCremaTab()) ? 3 : 6; 	// megastudy and crema tab do not have free e-books
		}
	
	}
	
	/**
	 * Only the current page is refreshed. The cast requires every page type to implement
	 * FragmentRefreshInterface.
	 */
	public void refreshList() {
		((FragmentRefreshInterface) pagerAdapter.instantiateItem(vpMypage, vpMypage.getCurrentItem())).refreshList();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// select tab when slide page
		for(int i = 0; i < llMypageTab.getChildCount(); i++) {
			llMypageTab.getChildAt(i).setSelected(false);
		}
		// Positions 4 and 5 are extra free-book pages that share tab 3; for example, position 5
		// selects child 3.
		if(position > 3) {
			llMypageTab.getChildAt(3).setSelected(true); // free book tab is always at index 3
		} else {
			llMypageTab.getChildAt(position).setSelected(true);
		}
		
		// show or hide bottom menu
		if(pagerAdapter.instantiateItem(vpMypage, position) instanceof FreeeBookFragment) { // free bookshelf
			llBottomMenu.setVisibility(View.VISIBLE);
		} else {
			llBottomMenu.setVisibility(View.GONE);
		}
		
		// Each page type has its own guide flag, and its overlay is shown only while that flag is
		// false.
		if(pagerAdapter.instantiateItem(vpMypage, position) instanceof TotalFragment) { // mypage total guide
			if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_MYPAGE_TOTAL")) {
				getActivity().findViewById(R.id.fl_guide_mypage_total).setVisibility(View.VISIBLE);
			}
		} else if(pagerAdapter.instantiateItem(vpMypage, position) instanceof CategoryFragment) { // mypage category guide
			if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_MYPAGE_CATEGORY")) {
				getActivity().findViewById(R.id.fl_guide_mypage_category).setVisibility(View.VISIBLE);
				
			}
		} else if(pagerAdapter.instantiateItem(vpMypage, position) instanceof ReadStateFragment) { // mypage readstate guide
			if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_MYPAGE_READSTATE")) {
				getActivity().findViewById(R.id.fl_guide_mypage_readstate).setVisibility(View.VISIBLE);
				
			}
		} else if(pagerAdapter.instantiateItem(vpMypage, position) instanceof FreeeBookFragment) { // mypage free guide
			if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_MYPAGE_FREE")) {
				getActivity().findViewById(R.id.fl_guide_mypage_free).setVisibility(View.VISIBLE);
				
			}
		}
		
		// search box close
		if(llShelfSubmenuSearch.getVisibility() == View.VISIBLE) {
			// Closing the search clears the text on every free-book page and refreshes them before
			// the new page's own refresh below.
			btnSearchClose.performClick();
		}
		
		refreshList();
	}
	
	/**
	 * Returns the fragment at the pager's current position, created through getItem if not yet
	 * attached.
	 */
	private CremaFragment getCurrentBookshelfListFragment() {
		int viewpagerIndex = vpMypage.getCurrentItem();
		
		return (CremaFragment)pagerAdapter.instantiateItem(vpMypage, viewpagerIndex);
	}
	
	/**
	 * Every position is checked, so free-book pages not yet created are instantiated here before
	 * being refreshed.
	 */
	private void allFreebookFragmentRefresh() {
		for(int i = 0; i < pagerAdapter.getCount(); i++) {
			if(pagerAdapter.instantiateItem(vpMypage, i) instanceof FreeeBookFragment) {
				((FreeeBookFragment)pagerAdapter.instantiateItem(vpMypage, i)).refreshList();
			}
		}
	}
}
