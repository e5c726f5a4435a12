/*
 * Hosts the store tabs: each tab button, search submit and category result leads into showTab,
 * which builds a fresh list fragment for the tab, hands it the active keyword or category, and
 * swaps it into store_content. keyword and category are exclusive filters shared across tabs:
 * setting one clears the other, and clicking a tab clears both, while contentsort lasts until the
 * next category pick. refresh resets to tab 0 for the logon's library; before the view exists it
 * only updates the fields, since showTab returns while root is null.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.CategoryFragmentActivity;
import com.soltetor.viewer.listener.TabHandler;

/**
 * The library's store: tabs of book lists (all, best, new, recommended, lendable) for the library
 * of the current logon, with a keyword search and a category pick that the shown tab applies.
 */
public class StoreFragment extends BaseFragment {

	public static final int REQUEST_CATEGORY = 21;

	/**
	 * The position of an id here is the tab index passed to showTab and switched on in newTab, so
	 * the array and that switch have to stay aligned.
	 */
	private static final int[] TAB_IDS = { R.id.store_tab_all, R.id.store_tab_best, R.id.store_tab_new,
			R.id.store_tab_recommend, R.id.store_tab_lent };

	/** Library shown; compared by the slide frame with the current logon to refresh. */
	private String libId;
	/**
	 * Index into TAB_IDS of the shown tab; search and category results are applied to it again.
	 */
	private int currentTab = 0;
	private String keyword;
	private String category;
	/**
	 * Sort chosen along with the last category; unlike keyword and category it is not cleared by
	 * tab clicks, search or refresh.
	 */
	private String contentsort;
	private EditText searchText;
	private View root;

	/** Drop-down rows of one text line (sort and search-type pickers). */
	public static class TextDropDownArrayAdapter extends ArrayAdapter<String> {
		public TextDropDownArrayAdapter(Context context, int resource, String[] objects) {
			super(context, resource, R.id.dropdown_text, objects);
		}
	}

	public String getLibId() {
		return libId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.slide_store, null);
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Copied into a final local because the anonymous listener needs a fixed value per
			// button.
			final int index = i;
			root.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyword = null;
					category = null;
					showTab(index);
				}
			});
		}
		searchText = (EditText) root.findViewById(R.id.store_search_text);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and done keys submit; returning true consumes the action, and
				// other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					search(v.getText().toString());
					hideSoftInputFromWindow();
					return true;
				}
				return false;
			}
		});
		root.findViewById(R.id.store_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), CategoryFragmentActivity.class), REQUEST_CATEGORY);
			}
		});
		refresh();
		return root;
	}

	/** Shows the first tab again for the library of the current logon. */
	public void refresh() {
		KephLogon logon = Keph.sharedKeph().getLogonInfo();
		// A missing logon leaves libId null.
		libId = logon != null ? logon.lib_id : null;
		keyword = null;
		category = null;
		if (searchText != null) {
			searchText.setText("");
		}
		showTab(0);
	}

	public void search(String key) {
		keyword = key;
		category = null;
		showTab(currentTab);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
			String sub = data.getStringExtra("subCateId");
			// A non-empty sub-category wins, otherwise the top category id is used: subCateId ""
			// with cateId "12" gives category "12".
			category = (sub != null && sub.length() > 0) ? sub : data.getStringExtra("cateId");
			contentsort = data.getStringExtra("contentsort");
			keyword = null;
			showTab(currentTab);
		} else if (requestCode == FRAGMENT_BOOK_DETAIL_FROM_LIST) {
			// StoreBookListFragment.startBookDetailFrgAct opens the detail from here; the shown tab's row takes its result (1: the list's detail request)
			getChildFragmentManager().findFragmentById(R.id.store_content).onActivityResult(1, resultCode, data);
		}
	}

	/**
	 * Index 0, and any index outside 1 to 4, gives the all-books list.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new StoreBookListFragment.BookBest();
		case 2:
			return new StoreBookListFragment.BookNew();
		case 3:
			return new StoreBookListFragment.BookRecommand();
		case 4:
			return new StoreBookListFragment.BookPossibleLent();
		default:
			return new StoreBookListFragment.BookAll();
		}
	}

	private void showTab(int index) {
		if (root == null) {
			return;
		}
		// Each call builds a new fragment, so a tab's list state does not carry over between
		// switches.
		currentTab = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			root.findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		Fragment tab = newTab(index);
		// Every fragment newTab returns has to implement TabHandler, or this cast throws
		// ClassCastException.
		TabHandler handler = (TabHandler) tab;
		handler.onTabSelect();
		// Filters are passed only when one is set; the third argument is always null here.
		if (keyword != null || category != null) {
			handler.onTabSearch(keyword, category, null, contentsort);
		}
		// commitAllowingStateLoss lets the swap go through even after the activity has saved its
		// state, where commit would throw; the change may then be lost on restore.
		getChildFragmentManager().beginTransaction().replace(R.id.store_content, tab).commitAllowingStateLoss();
	}
}
