/*
 * Lists the stored library logons with controls to log on, toggle the direct flag and log out.
 * loadLogonList rereads logonList from the logon manager and notifies LogonAdapter, and each
 * action that changes logon state ends by calling it so the list stays current. Each row stores
 * its position in a ViewHolder set as the tag of its clickable parts, and the shared click
 * listeners use that position to fetch the row's KephLogon. Library names come from the cached
 * library list by lib_id.
 */
package com.soltetor.viewer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.service.KephService;

import java.util.List;

import kr.co.beltevan.android.view.dialog.BFAAlert;

public class SetFragment extends BaseFragment {
	private ListView slide_set_login_list;
	
	private TextView slide_set_loging_warning;
	
	/**
	 * Current logons from the logon manager; loadLogonList replaces the whole list instead of
	 * editing it.
	 */
	private List<KephLogon> logonList;
	private LogonAdapter logonAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout slide_layout = (LinearLayout) inflater.inflate(
				R.layout.slide_set, null);
		
		slide_set_loging_warning = (TextView) slide_layout.findViewById(R.id.slide_set_loging_warning);
		slide_set_login_list = (ListView) slide_layout.findViewById(R.id.slide_set_login_list);
		logonAdapter = new LogonAdapter();
		slide_set_login_list.setAdapter(logonAdapter);
		
		// Builds HTML with the logout word in red followed by the warning text, which
		// Html.fromHtml turns into styled text.
		StringBuffer warning = new StringBuffer();
		warning.append("<font color=\"#ff0000\">");
		warning.append(getString(R.string.text_logout));
		warning.append("</font>");
		warning.append(getString(R.string.text_logout_warning));
		slide_set_loging_warning.setText(Html.fromHtml(warning.toString()));
		
		// The adapter is created above, so the notify call inside loadLogonList has an adapter to
		// reach.
		loadLogonList();
		
		slide_set_login_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Tapping a row logs on with that logon and reloads the list, then opens the store
				// fragment when the host is a SlideFrameActivity.
				KephLogon logon = (KephLogon) adapter.getItemAtPosition(position);
				
				Keph.sharedKeph().getLogonManage().logon(getActivity(), logon);
				
				loadLogonList();
				
				if (getActivity() instanceof SlideFrameActivity) {
					((SlideFrameActivity) getActivity()).switchContent(new StoreFragment());
				}				
			}
		});
		
		return (View) slide_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Must run after logonAdapter exists, since it notifies the adapter.
	 */
	public void loadLogonList(){
		logonList = Keph.sharedKeph().getLogonManage().getLogonList(getActivity());
		logonAdapter.notifyDataSetChanged();
	}
	
	private class LogonAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty.
			return logonList == null ? 0 : logonList.size();
		}

		@Override
		public KephLogon getItem(int position) {
			return logonList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = getActivity().getLayoutInflater();
				convertView = vi.inflate(R.layout.slide_set_item, null);

				holder = new ViewHolder();

				holder.direct_layout = (LinearLayout)convertView.findViewById(R.id.slide_set_item_direct_layout);
				holder.direct = (ImageView) convertView.findViewById(R.id.slide_set_item_direct);
				holder.name = (TextView) convertView.findViewById(R.id.slide_set_item_name);
				holder.logout =(TextView)convertView.findViewById(R.id.slide_set_item_logout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			KephLogon logon = getItem(position);
			String lib_id = logon.lib_id;
			// The name is looked up by lib_id in the cached library list and the result is
			// dereferenced, so each stored logon needs a matching library.
			String lib_name = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(lib_id).get("lib_name");
			
			boolean isDirect = logon.is_direct;
			
			holder.name.setText(lib_name);
			// is_direct true shows bt_add_n_and and false shows bt_add_c_and.
			if(isDirect){
				holder.direct.setImageResource(R.drawable.bt_add_n_and);
			}else{
				holder.direct.setImageResource(R.drawable.bt_add_c_and);
			}
			
			// The direct and logout listeners use the position saved here to find this row's
			// logon, and it is refreshed every time the row is bound.
			holder.position = position;
			holder.direct_layout.setTag(holder);
			holder.direct_layout.setOnClickListener(directClick);
			holder.logout.setTag(holder);
			holder.logout.setOnClickListener(logoutClick);
			
			return convertView;
		}
		
		public class ViewHolder {
			LinearLayout direct_layout;
			ImageView direct;
			TextView name;
			TextView logout;
			
			int position;
		}	
		
		public View.OnClickListener directClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				KephLogon logon = getItem(holder.position);
				
				// Flips is_direct, writes it through changeStatus and reloads the list, so the
				// icon follows the stored logon list.
				logon.is_direct = !logon.is_direct;
				
				KephLogonDBAdapter klDB = new KephLogonDBAdapter(getActivity());
				klDB.open();
				klDB.changeStatus(logon);
				klDB.close();
				
				loadLogonList();
			}
		};		
		
		public View.OnClickListener logoutClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				final KephLogon logon = getItem(holder.position);
				String lib_name = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(logon.lib_id).get("lib_name");
				
				// message_logout is a format string that takes the library name.
				String logoutMsg = String.format(getString(R.string.message_logout), lib_name);
				BFAAlert alert = BFAAlert.alert(getActivity(), logoutMsg);
				alert.setPositive(getString(R.string.text_logout));
				alert.setNegative(getString(R.string.desc_cancel));
				alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
					@Override
					public void onClick(BFAAlert.ButtonType buttonType) {
						// Only the positive button acts: it calls destoryBook for the library and
						// user, logs out, logs on again with the default logon, then reloads the
						// list. Cancel changes nothing.
						if(buttonType == BFAAlert.ButtonType.POSITIVE){
							KephService service = new KephService(getActivity());
							service.destoryBook(logon.lib_id,logon.user_id);
							
							Keph.sharedKeph().getLogonManage().logout(getActivity(), logon);
							/***
							 * 로그아웃 후 기본 로그온으로 다시 로그인 처리함
							 */
							Keph.sharedKeph().getLogonManage().defaultLogon(getActivity());
							loadLogonList();
						}
					}
				});
				alert.show();
			}
		};
		
	}
	
}
