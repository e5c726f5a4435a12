/*
 * Shows a list of book categories for the logged-in user's library and returns the user's pick to
 * the caller as an activity result. onCreate checks the network first. If it is down, an alert
 * finishes the activity on any button. Otherwise CategoryTask shows the loading overlay, fetches
 * the categories off the UI thread, then hides the overlay and installs a fresh adapter. Tapping a
 * top-level row expands it and collapses the one expanded before, using openedPos and an "is_open"
 * entry in each row's map. Tapping a subcategory sets RESULT_OK with the selection extras and
 * finishes.
 */
package com.soltetor.viewer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.view.CategoryView;
import com.soltetor.viewer.view.IHeader;

import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3BookCategory;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

public class CategoryFragmentActivity extends BaseFragmentActivity {
	private Context mContext;
	/**
	 * Filled only in onPostExecute; the adapter reads it directly and the click listener writes
	 * the open marker into its maps.
	 */
	private List<HashMap<String, String>> categoryList;
	/**
	 * The stored value is "false" for a row that has been collapsed and the tapped subCateId for
	 * the row just opened.
	 */
	private final String KEY_OPEN = "is_open";
	private ListView category_list;
	/**
	 * Index of the row currently expanded, -1 before any row has been opened.
	 */
	private int openedPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		mContext = this;
		((IHeader) getSupportActionBar().getCustomView()).setTitle(getString(R.string.header_title_category));

		category_list = (ListView) findViewById(R.id.category_list);

		BFADevice device = new BFADevice(mContext);
		if (device.isNetworkAlived()) {
			// The fetch starts only when the network is up.
			new CategoryTask().execute();
		} else {
			BFAAlert alert = BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity),
					mContext.getString(R.string.message_network_connection_fail));
			alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
				@Override
				public void onClick(BFAAlert.ButtonType buttonType) {
					// Whatever button is pressed, the activity closes, since nothing can be shown
					// without the network.
					finish();
				}
			});
			alert.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Below API 14 the activity forwards its start and stop to the application itself; from
		// API 14 on these methods do not call it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KephApplication app = ((KephApplication) getApplication());
			app.onActivityStopped(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KephApplication app = ((KephApplication) getApplication());
			app.onActivityStarted(this);
		}
	}

	@Override
	public void backClicked() {
		// Leaving through the header back button reports RESULT_CANCELED with no selection data.
		setResult(RESULT_CANCELED);
		finish();
	}

	public static Intent newInstance(Activity context) {
		return new Intent(context, CategoryFragmentActivity.class);
	}

	private class CategoryListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while categoryList is still null.
			return categoryList == null ? 0 : categoryList.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryView categoryView;
			// Reuses a recycled CategoryView when the list provides one, building a new view only
			// when none is offered.
			if (convertView == null) {
				categoryView = new CategoryView(mContext);
			} else {
				categoryView = (CategoryView) convertView;
			}

			HashMap<String, String> item = getItem(position);
			// Only rows marked "false" are told to close their sub-list. Rows with no marker or
			// with a subCateId value are left as the view already shows them.
			if (item.containsKey(KEY_OPEN) && item.get(KEY_OPEN).equals("false")) {
				categoryView.closeSubList();
			}

			categoryView.setPosition(position);
			categoryView.setItem(item);
			categoryView.setOnCategoryClickListener(categoryClickListener);
			return categoryView;
		}

		private CategoryView.OnCategoryClickListener categoryClickListener = new CategoryView.OnCategoryClickListener() {
			@Override
			public void onCategoryClick(String cateId, final int index, String subCateId, String contentsort,
					String display) {
				// A null cateId means a top-level row was tapped to expand it. For example, with
				// row 2 open, a tap on row 5 marks row 2 "false", stores subCateId on row 5,
				// redraws, scrolls to 5 and sets openedPos to 5.
				if (cateId == null) {
					CategoryListAdapter adapter = ((CategoryListAdapter) category_list.getAdapter());
					if (-1 != openedPos) {
						HashMap<String, String> item = adapter.getItem(openedPos);
						item.put(KEY_OPEN, "false");
					}
					HashMap<String, String> item = adapter.getItem(index);
					item.put(KEY_OPEN, subCateId);
					adapter.notifyDataSetChanged();
					// The scroll is posted so it runs after the list has processed the data
					// change.
					category_list.post(new Runnable() {
						@Override
						public void run() {
							category_list.smoothScrollToPosition(index);
						}
					});
					openedPos = index;
				} else {
					// A leaf selection goes back to the caller in the extras cateId, subCateId,
					// cateDisplay and contentsort.
					Intent intent = new Intent();
					intent.putExtra("cateId", cateId);
					intent.putExtra("subCateId", subCateId);
					intent.putExtra("cateDisplay", display);
					intent.putExtra("contentsort", contentsort);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
	}

	public class CategoryTask extends AsyncTask<String, Integer, IN3BookCategory> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the overlay is up during the
			// fetch.
			showLoading();
		}

		@Override
		protected IN3BookCategory doInBackground(String... params) {
			IN3BookCategory result = null;
			KephLogon logon = Keph.sharedKeph().getLogonInfo();
			// Without logon information no request is made and the result stays null, leaving the
			// list empty.
			if(logon != null){
				// The category service URL is the "lib_url" entry of the cached library whose id
				// matches the logon's lib_id.
				String cmsURL = Keph.sharedKeph().
										getCachedIN3Library(mContext).
										getFindByLibraryId(logon.lib_id).get("lib_url");
				
				// The request identifies the client as "apad" on tablets and "aphone" otherwise.
				String device = BFADevice.isTablet(mContext) ? "apad" : "aphone";
				IN3BookService bookService = KephIN3BookService.newIN3BookService(mContext, true);
				try {
					result = bookService.getBookCategoriesForIN3BookCategory(cmsURL, logon.user_id, device);
				} catch (Exception e) {
					// A failed request is printed and leaves the result null, so the UI shows no
					// rows rather than crashing.
					e.printStackTrace();
				}				
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(IN3BookCategory result) {
			// The overlay is dismissed before the result check, so it disappears on both success
			// and failure.
			dismissLoading();
			if (result != null) {
				categoryList = result.getCategoryList();
				category_list.setAdapter(new CategoryListAdapter());
			}
		}
	}

}
