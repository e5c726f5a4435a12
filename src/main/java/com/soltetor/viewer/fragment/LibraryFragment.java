/*
 * Shows a searchable grid of libraries from the cached library list and sends a tap either to a
 * stored logon or to the login screen. onCreateView filters the cached list by the app's package
 * name, loads each library's logon status from the database into logonStatusMap, and binds the
 * filtered libraryList to LibraryGridAdapter. librarySearch gives the adapter a filtered copy, and
 * the bookmark listener writes a toggled status back and reloads logonStatusMap so getView draws
 * the new star. The views are built in onCreateView, so the listeners and helpers assume it has
 * already run.
 */
package com.soltetor.viewer.fragment;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.LoginFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.util.SoundSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;

public class LibraryFragment extends BaseFragment {
	/**
	 * Master list built once in onCreateView; every search filters from it, so searching never
	 * changes it.
	 */
	private List<HashMap<String, String>> libraryList;
	/**
	 * Result list handed to the adapter by librarySearch; a new list is built on each search.
	 */
	private List<HashMap<String, String>> searchList;
	private LibraryGridAdapter libraryGridAdapter;
	private EditText library_search_text;
    private ImageView ivCancel;

	/**
	 * Star icons that getView picks for the unbookmarked and bookmarked states.
	 */
	private int RES_BOOKMARK_FALSE = R.drawable.bt_star_n_and;
	private int RES_BOOKMARK_TRUE = R.drawable.bt_star_c_and;

	/**
	 * Logon status for each lib_id as read from the database; getView looks rows up by lib_id and
	 * falls back to a blank status when a library has none.
	 */
	private Map<String, KephLogon> logonStatusMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout slide_layout = (LinearLayout) inflater.inflate(
				R.layout.slide_library, null);
		
		libraryList = new ArrayList<>();
		// Two specific builds each keep only their one fixed library id, and any other build keeps
		// every library except one fixed id. lib_id is dereferenced, so each cached item must
		// carry it.
		for (HashMap<String, String> item : Keph.sharedKeph().getCachedIN3Library(getActivity()).getLibraryList()){
		    String lib_id = item.get("lib_id");
		    if(getActivity().getPackageName().equals("com.quavolio.library.dgb")){
	            if(lib_id.equals("B2B_DGB"))
	                libraryList.add(item);
		    }
		    else if(getActivity().getPackageName().equals("com.quavolio.library.kbinsure")){
		        if(lib_id.equals("B2B_KBINSURE"))
		            libraryList.add(item);
		    }
		    else{
		        if(!lib_id.equals("B2B_SEOULLIB"))
		            libraryList.add(item);
		    }
		}
		
		GridView gv = (GridView) slide_layout.findViewById(R.id.lirary_grid);
		
		gv.setEmptyView(slide_layout.findViewById(android.R.id.empty));
		
		library_search_text = (EditText) slide_layout.findViewById(R.id.library_search_text);
		ivCancel = (ImageView)slide_layout.findViewById(R.id.ivCancel);
		
		// Tablets show the grid in two columns; other devices keep the layout's column count.
		if (BFADevice.isTablet(getActivity())) {
			gv.setNumColumns(2);
		}

		// Status is read once here and reread only after a bookmark toggle.
		KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(
				getActivity());
		databaseAdapter.open();
		logonStatusMap = databaseAdapter.selectMap();
		databaseAdapter.close();

		libraryGridAdapter = new LibraryGridAdapter(getActivity(),
				R.layout.slide_library_item, libraryList);
		gv.setAdapter(libraryGridAdapter);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				hideSoftInputFromWindow();
				HashMap<String, String> item = libraryGridAdapter.getItem(position);

				// When a stored logon's lib_id matches the tapped library and the network is up,
				// it logs on and the store fragment replaces this one. When the network is down it
				// shows an alert instead, and both cases return before the login screen is
				// started.
				ArrayList<KephLogon> loginList = Keph.sharedKeph().getLogonManage().getLogonList(getActivity());
				
				String libId = item.get("lib_id");
				for(KephLogon logon : loginList){
					if(logon.lib_id.equals(libId)){
						BFADevice device = new BFADevice(getActivity());
						if(device.isNetworkAlived()){
							Keph.sharedKeph().getLogonManage().logon(getActivity(), logon);
							switchFragment(new StoreFragment());
						}else{
							 BFAAlert.alert(getActivity(),getString(R.string.app_nofity),getString(R.string.message_network_connection_fail)).show();
						}
						return;
					}
				}
				
				/**
				 * Login
				 */
				Intent intent = LoginFragmentActivity.newInstance(getActivity(),libId);
				// A library without a stored logon opens the login activity for that id, with
				// request code 1.
				startActivityForResult(intent, 1);
			}
		});
		
		library_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search runs on either the search or the done action, and returning false lets
				// the default handling of the action still run.
				if(EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
					hideSoftInputFromWindow();
					String keyword = library_search_text.getText().toString();
					librarySearch(keyword);
				}
				return false;
			}
		});
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and searching with null restores the full list before the
                // cancel icon is hidden.
                library_search_text.setText("");
                librarySearch(null);
                hideCancelSearchButton();
            }
        });
		// In the two specific builds, the login screen for their one library opens every time
		// onCreateView runs.
		if(getActivity().getPackageName().equals("com.quavolio.library.dgb")){
            Intent intent = LoginFragmentActivity.newInstance(getActivity(),"B2B_DGB");
            startActivityForResult(intent, 1);
		}
		else if(getActivity().getPackageName().equals("com.quavolio.library.kbinsure")){
            Intent intent = LoginFragmentActivity.newInstance(getActivity(),"B2B_KBINSURE");
            startActivityForResult(intent, 1);
		}
		return (View) slide_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or the host is not a SlideFrameActivity, so
		// the switch is skipped without notice.
		if (getActivity() == null) return;
		
		if (getActivity() instanceof SlideFrameActivity) {
			SlideFrameActivity slideActivity = (SlideFrameActivity) getActivity();
			slideActivity.switchContent(fragment);
		}
	}
	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
	 * 도서관 목록 검색
	 * 
	 * @param keyword 검색어, 비어 있으면 전체 목록
	 */
	@SuppressLint("DefaultLocale")
	private void librarySearch(String keyword) {
		// The previous results are cleared and a new list is built, and the adapter is pointed at
		// the new list below.
		if (searchList != null) {
			searchList.clear();
		}
		searchList = new ArrayList<HashMap<String, String>>();
		
		// A null or empty keyword shows a copy of the whole list, for example "" yields every
		// entry of libraryList, and the cancel icon is left as it is.
		if (keyword == null || keyword.equals("")) {
			searchList.addAll(libraryList);
			libraryGridAdapter.setDatas(searchList);
			libraryGridAdapter.notifyDataSetChanged();
		} else {
            showCancelSearchButton();
			for (HashMap<String, String> item : libraryList){
				String lib_name = item.get("lib_name");
				// Each library name is tested with SoundSearcher.matchString against the keyword,
				// and matches keep the order of libraryList.
				if(SoundSearcher.matchString(lib_name, keyword)){
					searchList.add(item);
				}
			}
			libraryGridAdapter.setDatas(searchList);
			libraryGridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
		// The search field's window token picks the window whose keyboard is hidden; flags 0 adds
		// no conditions.
		imm.hideSoftInputFromWindow(library_search_text.getWindowToken(), 0);
	}	
	
	/**
	 * Array adapter that draws its rows from a replaceable datas list, so setDatas followed by
	 * notifyDataSetChanged changes what the grid shows.
	 */
	private class LibraryGridAdapter extends ArrayAdapter<HashMap<String, String>> {
		private Context ctx;
		private int redId;

		private List<HashMap<String, String>> datas;

		public LibraryGridAdapter(Context context, int resource,
				List<HashMap<String, String>> datas) {
			super(context, resource, datas);

			ctx = context;
			redId = resource;
			this.datas = datas;
		}
		
		public void setDatas(List<HashMap<String, String>> datas){
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when the list is filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, and the ViewHolder stored in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
				convertView = vi.inflate(redId, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.slide_library_item_name);
				holder.bookmark = (ImageView) convertView.findViewById(R.id.slide_library_item_bookmark);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = getItem(position).get("lib_name");
			String lib_id = getItem(position).get("lib_id");

			holder.name.setText(name);
			// A library with no stored status gets a new KephLogon with empty credentials and both
			// flags false, so the star shows unbookmarked and a toggle has an object to write.
			KephLogon logonStatus = null;
			if (logonStatusMap != null) {
				if(logonStatusMap.containsKey(lib_id)){
					logonStatus = logonStatusMap.get(lib_id);
				}
			}

			if (logonStatus == null) {
				logonStatus = new KephLogon();
				logonStatus.lib_id = lib_id;
				logonStatus.user_id = "";
				logonStatus.user_passwd = "";
				logonStatus.is_bookmark = false;
				logonStatus.is_direct = false;
			}

			boolean isBookmark = logonStatus.is_bookmark;
			int bookmarkResID;
			if (isBookmark) {
				bookmarkResID = RES_BOOKMARK_TRUE;
			} else {
				bookmarkResID = RES_BOOKMARK_FALSE;
			}
			holder.bookmark.setImageResource(bookmarkResID);
			// The holder carries the row's status object and is set as the star's tag, so the
			// shared listener can tell which library was tapped.
			holder.bookmark.setOnClickListener(bookmarkClick);
			holder.logonStatus = logonStatus;
			holder.bookmark.setTag(holder);

			return convertView;
		}
		
        protected View.OnClickListener bookmarkClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the row's status object, writes it through changeStatus, then
                // rereads the whole map before redrawing. For example, a library with no stored
                // row starts with is_bookmark false; one tap writes it with is_bookmark true, and
                // getView then draws whatever the reread map holds for that id.
                ViewHolder holder = (ViewHolder) v.getTag();
                KephLogon logonStatus = holder.logonStatus;
                logonStatus.is_bookmark = !logonStatus.is_bookmark;

                KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(getActivity());
                databaseAdapter.open();
                databaseAdapter.changeStatus(logonStatus);
                
                logonStatusMap.clear();
                logonStatusMap = databaseAdapter.selectMap();
                databaseAdapter.close();
                libraryGridAdapter.notifyDataSetChanged();
            }
        };		
	}
	
	/**
	 * Row views and status object for one grid cell; the holder lives in the cell's tag and is
	 * reused when the cell is recycled.
	 */
	public class ViewHolder {
		TextView name;
		ImageView bookmark;
		KephLogon logonStatus;
	}	
	
    /**
     * The cancel icon is shown when a non-empty search runs and hidden again by the cancel click.
     */
    private void showCancelSearchButton()
    {
        ivCancel.setVisibility(View.VISIBLE);
    }

    private void hideCancelSearchButton()
    {
        ivCancel.setVisibility(View.INVISIBLE);
    }	
}
