/*
 * Builds a grid of the libraries the user has bookmarked. It filters the cached library list
 * against logon records that a database returns keyed by lib_id. Tapping a library that has a
 * stored logon logs on and switches to a store screen if the network is up; with no stored logon
 * it opens the login screen for that library. Tapping a row's bookmark icon clears the flag in the
 * database, reloads the shared status map and removes the entry from bookmarkList, which the
 * adapter reads for its count and items.
 */
package com.soltetor.viewer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;

public class BookmarkFragment extends BaseFragment {

	private LibraryGridAdapter libraryGridAdapter;
	private List<HashMap<String, String>> bookmarkList;
	private List<HashMap<String, String>> libraryList;
	private Map<String, KephLogon> logonStatusMap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout slide_layout = (LinearLayout) inflater.inflate(
				R.layout.slide_bookmark, null);
		
		//IN3Xml 설정
		libraryList = Keph.sharedKeph().getCachedIN3Library(getActivity())
				.getLibraryList();
		
		GridView gv = (GridView) slide_layout.findViewById(R.id.bookmark_grid);
		// Tablets get two columns; phones keep the column count set in the layout.
		if(BFADevice.isTablet(getActivity())) {
			gv.setNumColumns(2);
		}
		
		// The status map is read once here. getView and the bookmark handler look it up later, so
		// it has to be loaded before the adapter is attached.
		KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(
				getActivity());
		databaseAdapter.open();
		logonStatusMap = databaseAdapter.selectMap();
		databaseAdapter.close();

		bookmarkList = new ArrayList<HashMap<String, String>>();
		// A null map leaves the grid empty. Libraries with no record are skipped, so only those
		// with is_bookmark set appear, kept in libraryList order.
		if (logonStatusMap != null) {

			for (HashMap<String, String> library : libraryList) {
				String lib_id = library.get("lib_id");
				if (logonStatusMap.containsKey(lib_id)) {
					KephLogon logonStatus = logonStatusMap.get(lib_id);
					if (logonStatus.is_bookmark) {
						bookmarkList.add(library);
					}
				}

			}
		}

		libraryGridAdapter = new LibraryGridAdapter(getActivity(),
				R.layout.slide_bookmark_item, bookmarkList);

		
		gv.setAdapter(libraryGridAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> mapSelected = (Map<String, String>) libraryGridAdapter
						.getItem(position);
				// Logged-in state comes from the logon manager, not from logonStatusMap. The first
				// logon whose lib_id matches is used, and the return stops the login screen from
				// opening even when the network is down.
				ArrayList<KephLogon> loginList = Keph.sharedKeph()
						.getLogonManage().getLogonList(getActivity());
				
				String libId = mapSelected.get("lib_id");
				for (KephLogon logon : loginList) {

					if (logon.lib_id.equals(libId)) {
						BFADevice device = new BFADevice(getActivity());
						if(device.isNetworkAlived()) {
							Keph.sharedKeph().getLogonManage()
								.logon(getActivity(), logon);
							switchFragment(new StoreFragment());
						} else {
							BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
						}
						return;
					}
				}
				// No stored logon for this library, so the user logs in through the login screen,
				// requested with code 1.
				Intent i = LoginFragmentActivity.newInstance(getActivity(),
						mapSelected.get("lib_id"));
				startActivityForResult(i, 1);
			}
		});

		return slide_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void switchFragment(Fragment fragment) {
		if (getActivity() == null || !(getActivity() instanceof SlideFrameActivity)) {
			return;
		}

		SlideFrameActivity slideFrame = (SlideFrameActivity) getActivity();
		slideFrame.switchContent(fragment);
	}

	@SuppressLint("InflateParams")
	private class LibraryGridAdapter extends ArrayAdapter<HashMap<String, String>> {
		public class ViewHolder {
			TextView name;
			/**
			 * Stays -1 until getView binds the row to a position.
			 */
			int position = -1;
			ImageView bookmark;
			KephLogon logonStatus;
		}

		private List<HashMap<String, String>> datas;
		private Context ctx;
		private int redId;
		/**
		 * One listener serves every row; the tag set in getView gives the row's holder. Its
		 * position indexes bookmarkList. For example, removing position 1 from four bookmarks
		 * shifts the last two down one, and the refresh rebinds them so their holders get the new
		 * positions.
		 */
		protected View.OnClickListener bookmarkClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				KephLogon logonStatus = holder.logonStatus;
				logonStatus.is_bookmark = false;
				
				KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(getActivity());
				databaseAdapter.open();
				databaseAdapter.changeStatus(logonStatus);
				// The old map is emptied before the reload replaces it, so lookups in later
				// getView calls see only the fresh database state.
				logonStatusMap.clear();
				logonStatusMap = databaseAdapter.selectMap();
				databaseAdapter.close();
				int position = holder.position;
				bookmarkList.remove(position);
				
				// bookmarkList is the same list given to the constructor, so the removal is
				// already visible; notifyDataSetChanged redraws the grid.
				libraryGridAdapter.setDatas(bookmarkList);
				libraryGridAdapter.notifyDataSetChanged();
			}
		};

		public LibraryGridAdapter(Context context, int resource,
				List<HashMap<String, String>> datas) {
			super(context, resource, datas);

			this.ctx = context;
			this.redId = resource;
			this.datas = datas;
		}
		
		public void setDatas(List<HashMap<String, String>> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// Count and items come from datas rather than from ArrayAdapter's own storage, so
			// setDatas controls what the grid shows.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ViewHolder holder = null;
			// A recycled view already carries its holder in the tag, so the child views are looked
			// up only when a row is first inflated.
			if (v == null) {
				LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
				v = vi.inflate(redId, null);

				holder = new ViewHolder();

				holder.name = (TextView) v
						.findViewById(R.id.slide_bookmark_item_name);
				holder.bookmark = (ImageView) v
						.findViewById(R.id.slide_bookmark_item_bookmark);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Rewritten on every bind, so a recycled row's bookmark click removes the item it
			// currently shows.
			holder.position = position;

			String name = getItem(position).get("lib_name");
			String lib_id = getItem(position).get("lib_id");
			holder.name.setText(name);
			KephLogon logonStatus = logonStatusMap.get(lib_id);

			holder.bookmark.setOnClickListener(bookmarkClick);
			holder.logonStatus = logonStatus;

			// The icon gets the holder as its tag so bookmarkClick can find the row's status and
			// position from the clicked view.
			holder.bookmark.setTag(holder);
			return v;
		}
	}
	
}
