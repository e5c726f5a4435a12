/*
 * Lists store accounts, one row per store, showing a login button or device-manage and logout
 * buttons depending on whether CremaAccountManager holds a UserInfo for that store code. refresh
 * rebuilds _userInfoMap keyed by storeId and redraws the list; it runs when the view is created
 * and on each resume. Device manage and logout save the row position in _storeIndex, then send a
 * device_check or device_delete request through CremaRequest with this fragment as listener, and
 * connectionSuccess branches on that identifier. When the static isLoginPopUp flag is true at
 * resume, a prompt offers to open the purchase list.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StoreAccountManageFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener {

	public final static String	TAG	= "StoreAccountManageFragment";

	/**
	 * This class only reads it in onResume and clears it there, so the prompt shows once each time
	 * it is set.
	 */
	public static boolean		isLoginPopUp	= false;

	/**
	 * Position of the row whose device-manage or logout button was last tapped, -1 until then;
	 * both requests and the device_check result read it, so it must still name that row when the
	 * response arrives.
	 */
	int _storeIndex = -1;

	ListView _listStore = null;
	/**
	 * Password field of the latest logout dialog; requestDeviceDelete reads its text.
	 */
	EditText _editText = null;
	/**
	 * Keyed by storeId and replaced as a whole by refresh.
	 */
	HashMap<String, UserInfo> _userInfoMap = new HashMap<String, UserInfo>();

	/**
	 * Always five rows; position indexes both CremaCommon.STORE_LOGOS and Const.STORE_CODES, so
	 * each needs at least five entries, and a row counts as logged in when the map has a UserInfo
	 * for that store code.
	 */
	BaseAdapter	_adapter	= new BaseAdapter() {
							
							@Override
							public int getCount() {
								return 5;
							}
							
							@Override
							public Object getItem(int position) {
								return null;
							}
							
							@Override
							public long getItemId(int position) {
								return 0;
							}
							
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// Recycled rows keep their old state, which is why all three
								// buttons get their visibility set each time.
								if (convertView == null) {
									convertView = getActivity().getLayoutInflater()
											.inflate(R.layout.store_account_cell, null);
								}
								ImageView imageView = (ImageView) convertView.findViewById(R.id.view_logo);
								imageView.setImageResource(CremaCommon.STORE_LOGOS[position]);
								
								TextView textView = (TextView) convertView.findViewById(R.id.text_id);
								
								UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[position]);
								if (userInfo == null) {
									textView.setText(getText(R.string.noregist));
									convertView.findViewById(R.id.button_login).setVisibility(View.VISIBLE);
									convertView.findViewById(R.id.button_device_manage).setVisibility(View.GONE);
									convertView.findViewById(R.id.button_logout).setVisibility(View.GONE);
								} else {
									textView.setText(userInfo.userId);
									convertView.findViewById(R.id.button_login).setVisibility(View.GONE);
									convertView.findViewById(R.id.button_device_manage).setVisibility(View.VISIBLE);
									convertView.findViewById(R.id.button_logout).setVisibility(View.VISIBLE);
								}
								
								// The tag holds the row position, which onClick casts back to
								// Integer to find the store; the fragment itself handles the
								// click.
								convertView.findViewById(R.id.button_device_manage).setTag(position);
								convertView.findViewById(R.id.button_device_manage).setOnClickListener(StoreAccountManageFragment.this);
								convertView.findViewById(R.id.button_logout).setTag(position);
								convertView.findViewById(R.id.button_logout).setOnClickListener(StoreAccountManageFragment.this);
								convertView.findViewById(R.id.button_login).setTag(position);
								convertView.findViewById(R.id.button_login).setOnClickListener(StoreAccountManageFragment.this);
								
								return convertView;
							}
						};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.store_account_manage_fragment, null);

		_listStore = (ListView) rootView.findViewById(R.id.list_store);
		_listStore.setAdapter(_adapter);
		
		// Fills the map before the list is first drawn.
		refresh();
		
		rootView.findViewById(R.id.button_back).setOnClickListener(this);

		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads accounts so changes made while this fragment was not resumed show in the rows.
		refresh();

		if (isLoginPopUp) {
			isLoginPopUp = false;

			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder 
				.setTitle(getText(R.string.alert))
				.setMessage(getText(R.string.LoginSucessGotoPurcherList))
				.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// On accept, tablets close the popup and phones pop the back stack, then
						// stored purchase info is cleared and PurchaseFragment is pushed.
						if (Utils.isTablet(getActivity())) {
							popupClose();
						} else {
							popBackStack();
						}

						getDBHelper().deletePurchaseInfo();
						PurchaseFragment purFragment = new PurchaseFragment();
						pushFragment(R.id.fragment_container, PurchaseFragment.TAG,	purFragment);
						
					}
				}).setPositiveButton(R.string.cancel, null).show();
		}
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_device_manage || 
			v.getId() == R.id.button_logout || 
			v.getId() == R.id.button_login) {
			// Only the three account buttons need the network; back works offline.
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
				return;
			}
		}

		if (v.getId() == R.id.button_login) {
			int index = (Integer) v.getTag();
			LoginFragment fragment = new LoginFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("storeIndex", index);
			fragment.setArguments(bundle);

			// Tablets push into the popup container, phones into the main container; the same
			// split is used for DeviceManageFragment.
			if (Utils.isTablet(getActivity())) {
				pushFragment(R.id.popup_fragment_container, fragment);
			} else {
				pushFragment(R.id.fragment_container, fragment);
			}
		} else if (v.getId() == R.id.button_device_manage) {
			_storeIndex = (Integer) v.getTag();

			requestDeviceCheck();
		} else if (v.getId() == R.id.button_logout) {
			_storeIndex = (Integer) v.getTag();

			// Logout takes two steps: a confirmation naming the store, then a password dialog
			// whose accept sends device_delete with that password.
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder
				.setMessage(String.format(getText(R.string.noti_using_device2).toString(), getString(CremaCommon.STORE_NAMES[_storeIndex])))
				.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
						View view = getActivity().getLayoutInflater().inflate(R.layout.popup_input_pw, null);
						_editText = (EditText) view.findViewById(R.id.edit_pw);
						builder
							.setView(view)
							.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									requestDeviceDelete();
									
								}
							})
							.setNegativeButton(getText(R.string.cancel), null).show();
					}
				})
				.setNegativeButton(getText(R.string.cancel), null).show();

		} else if (v.getId() == R.id.button_back) {
			popBackStack();
		}
	}

	void requestDeviceCheck() {
		showLoadingDialog(R.drawable.loading_circle_ani);

		ReqUserDeviceCheck req = new ReqUserDeviceCheck();
		UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
		// Needs a UserInfo for the row; device manage is only shown on rows that have one.
		req.setData(Const.STORE_CODES[_storeIndex], userInfo.userId, userInfo.userNo);
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_check", new CremaDataSet(ResAuthService.class));
	}

	void requestDeviceDelete() {
		showLoadingDialog(R.drawable.loading_circle_ani);

		ReqUserDeviceDelete req = new ReqUserDeviceDelete();
		UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
		// The password typed in the logout dialog is sent with the store code and user.
		req.setData(Const.STORE_CODES[_storeIndex], userInfo.userId, userInfo.userNo, _editText.getText().toString(), null, "1");
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_delete", new CremaDataSet(ResAuthService.class));
	}

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {

		// Closes the loading dialog opened by requestDeviceCheck or requestDeviceDelete.
		dismissLoadingDialog();
		
		
		if (identifier.equals("device_delete")) {
			ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();

			if (res.isSuccess() || res.equals("-104")) {
				// On success the store's bookshelf books for the returned storeId and userNo are
				// deleted and the rows reloaded.
				deleteAllBookshelfBooks(res.storeId, res.userNo);
				refresh();
			
			} else if (res.resultCode.equals("-104")) {
				// Result code "-104" gets the removed-device handling for that store and user,
				// then a reload.
				resultCodeRemovedThisDevice(res.storeId, res.userNo);
				refresh();
			
			} else {
				// Any other code is turned into a local message by getErrorMessage.
				String Message = getErrorMessage(getResources(), res.resultCode, res.resultMessage);

				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				builder
					.setTitle(getText(R.string.alert))
					.setMessage(Message)
					.setNegativeButton(getText(R.string.close), null)
					.show();
			}
		}
		if (identifier.equals("device_check")) {
			
			ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
			if (res.isSuccess()) {
				// On success the device list is stored in the account manager before
				// DeviceManageFragment opens with the store index, user id, user number and
				// canUpdate true.
				CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, res.storeId, res.deviceList);
				
				DeviceManageFragment fragment = new DeviceManageFragment();
				Bundle bundle = new Bundle();
				UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
				bundle.putInt("storeIndex", _storeIndex);
				bundle.putString("userId", userInfo.userId);
				bundle.putString("userNo", userInfo.userNo);
				bundle.putBoolean("canUpdate", true);
				fragment.setArguments(bundle);

				if (Utils.isTablet(getActivity())) {
					pushFragment(R.id.popup_fragment_container, fragment);
				} else {
					pushFragment(R.id.fragment_container, fragment);
				}
			} else if (res.resultCode.equals("-104")) {
				// "-104" here gets the removed-device handling without a reload.
				resultCodeRemovedThisDevice(res.storeId, res.userNo);
				
			} else {
				String Message = getErrorMessage(getResources(), res.resultCode, res.resultMessage);
				
				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert)).setMessage(Message)
						.setPositiveButton(getText(R.string.accept), null).show();
			}
		}
	}

	/**
	 * Maps known server codes to string resources, otherwise returns orgMessage unchanged: "-101"
	 * gives the incorrect-ID text, "-999" returns orgMessage; with the constant on the left, a
	 * null errorCode also returns orgMessage.
	 */
	public static String getErrorMessage(Resources res, String errorCode, String orgMessage) {
		
		String message = orgMessage;
		if ("-200".equals(errorCode)) {
			message = res.getString(R.string.error_User_Authentication_Insert_Update_Error);
		} else if ("-100".equals(errorCode)) {
			message = res.getString(R.string.error_User_Authentication_Fail);
		} else if ("-101".equals(errorCode)) {
			message = res.getString(R.string.error_User_Authentication_Incorrect_ID);
		} else if ("-102".equals(errorCode)) {
			message = res.getString(R.string.error_User_Authentication_Incorrect_password);
		} else if ("-103".equals(errorCode)) {
			message = res.getString(R.string.error_Device_Authentication_OverFlow);
		} else if ("-200".equals(errorCode)) {
			message = res.getString(R.string.error_Device_Authentication_Update_Fail);
		} else if ("-300".equals(errorCode)) {
			message = res.getString(R.string.error_Device_Authentication_Delete_Fail);
		} else if ("-104".equals(errorCode)) {
			message = res.getString(R.string.error_Device_Authentication_No_Data);
		}
		return message;
	}
	
	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		// Every failure, whatever the code or request, shows the same check-network alert.
		dismissLoadingDialog();
		CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
		builder.setTitle(getText(R.string.alert))
				.setMessage(getText(R.string.need_check_network))
				.setPositiveButton(getText(R.string.accept), null)
				.show();
	}

	@Override
	public void connectionProgress(int now, int total) {
	}

	void refresh() {
		// Builds a fresh map from the manager's list; two entries with the same storeId leave the
		// later one.
		ArrayList<UserInfo> userInfos = CremaAccountManager.getInstance().getUserInfoList();

		_userInfoMap = new HashMap<String, UserInfo>();

		Iterator<UserInfo> iterator = userInfos.iterator();
		while (iterator.hasNext()) {
			UserInfo userInfo = iterator.next();
			_userInfoMap.put(userInfo.storeId, userInfo);
		}

		// Redraws all five rows with the new map.
		_adapter.notifyDataSetChanged();
	}
}
