/*
 * Lists the devices registered to one store account and lets the user rename or unregister them.
 * onCreateView reads the store index, user id and user number from the arguments and takes the
 * device list from CremaAccountManager. An edit or unregister click stores the row index in
 * _deviceIndex and opens a confirm dialog; its accept button sends a request tagged
 * "device_update" or "device_delete", and connectionSuccess routes the reply by that tag. When
 * this device was unregistered, a successful reply removes the local account; any other success
 * stores the server's new device list and redraws it. A server error or a network failure shows an
 * alert.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceUpdate;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class DeviceManageFragment extends CremaFragment implements JHHttpConnection.IConnListener, View.OnClickListener {
	String _userId;
	String _userNo;

	ArrayList<DeviceInfo> _devices;
	ListView _listDevice = null;
	/**
	 * Index into Const.STORE_CODES, read from the arguments; it is -1 only before onCreateView
	 * runs.
	 */
	int _storeIndex = -1;
	
	/**
	 * Row chosen by the last edit or unregister click; the request methods read it when the dialog
	 * is accepted.
	 */
	int _deviceIndex = -1;
	
	/**
	 * Input field of the rename dialog, kept so requestDeviceUpdate can read the typed name after
	 * the accept button is pressed.
	 */
	EditText _editText = null;
	
	boolean _canUpdate = false;
	
	/**
	 * Set by each unregister click: true when the chosen row is the device this app runs on.
	 */
	boolean _isMine = false;
	
	BaseAdapter _adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { // cell 생성
				convertView = getActivity().getLayoutInflater().inflate(R.layout.device_mange_cell, null);
			}
			
			View deviceManagerCell = convertView.findViewById(R.id.device_manager_cell);
			
			// The row for this device is highlighted by matching its id against DeviceUUID.
			if (_devices.get(position).deviceId.equals(DeviceUUID.getDeviceId())) {
				deviceManagerCell.setBackgroundColor(getResources().getColor(R.color.setting_list_section));
			} else {
				deviceManagerCell.setBackgroundResource(R.drawable.bg_shelf_listview_list);
			}
			
			Button button = (Button) convertView.findViewById(R.id.button_edit);
			button.setTag(Integer.valueOf(position));
			button.setOnClickListener(DeviceManageFragment.this);
			
			button = (Button) convertView.findViewById(R.id.button_unregist);
			button.setTag(Integer.valueOf(position));
			button.setOnClickListener(DeviceManageFragment.this);
			
			TextView textView = (TextView) convertView.findViewById(R.id.text_device_type);
			textView.setText(_devices.get(position).deviceType);
			textView = (TextView) convertView.findViewById(R.id.text_device_name);
			textView.setText(_devices.get(position).deviceName);
			textView = (TextView) convertView.findViewById(R.id.tv_registration_date);
			// Converts the stored registration time from "yyyy-MM-dd a hh:mm:ss" into a date-only
			// "yyyy.MM.dd" label.
			textView.setText(Utils.DateFormatChanger(_devices.get(position).regDate,"yyyy-MM-dd a hh:mm:ss","yyyy.MM.dd"));
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _devices.size();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manage_fragment, null);

		// back button
		view.findViewById(R.id.button_back).setOnClickListener(this);
		
		// data
		Bundle bundle = getArguments();
		_storeIndex = bundle.getInt("storeIndex");
		_userId = bundle.getString("userId");
		_userNo = bundle.getString("userNo");
		_canUpdate = bundle.getBoolean("canUpdate");
		_devices = CremaAccountManager.getInstance().getDeviceInfoList(Const.STORE_CODES[_storeIndex]);
		
		// make cell
		_listDevice = (ListView) view.findViewById(R.id.list_device);
		_listDevice.setAdapter(_adapter);
		
		return view;
	}

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		// The loading dialog opened by either request method is closed before the reply is
		// examined.
		dismissLoadingDialog();
		
		if (identifier.equals("device_delete") || identifier.equals("device_update")) {
			ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
			if (res.isSuccess()) {
				// _isMine is set only by the unregister click, so it counts only for a delete
				// reply.
				if (_isMine && identifier.equals("device_delete")) {
					// 내 자신을 지웠다.
					CremaAccountManager.getInstance().deleteUser(getActivity(), Const.STORE_CODES[_storeIndex], _userNo);
					getDBHelper().deletePurchaseInfo(Const.STORE_CODES[0], "11148208");
					// Leaves this screen, since the account whose devices it listed has been
					// removed locally.
					getActivity().onBackPressed();
				} else {
					// 다른 기기를 지웠다.
					CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, res.storeId, res.deviceList);
					refresh();
				}
			} else {
				// The alert text is built from the server's result code and result message.
				String message = StoreAccountManageFragment.getErrorMessage(getResources(), res.resultCode, res.resultMessage);
				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert)).setMessage(message)
					.setNegativeButton(getText(R.string.close), null).show();
			}
		}
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		// Every transport failure shows the same network alert, whichever request failed.
		dismissLoadingDialog();
		
		CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
		builder.setTitle(getText(R.string.alert)).setMessage(getText(R.string.need_check_network))
			.setPositiveButton(getText(R.string.accept), null).show();
	}

	@Override
	public void connectionProgress(int now, int total) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_back) {
			getActivity().onBackPressed();
		} else if (id == R.id.button_edit) {
			_deviceIndex = (Integer) v.getTag();
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			View view = getActivity().getLayoutInflater().inflate(R.layout.popup_input, null);
			_editText = (EditText) view.findViewById(R.id.edit);
			builder.setView(view).setTitle(getText(R.string.change_device_name))
				.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// request device update
						requestDeviceUpdate();
					}
				})
				.setNegativeButton(getText(R.string.cancel), null)
				.show();
			_editText.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard(_editText);
				}
			}, 100);
		} else if (id == R.id.button_unregist) {
			_deviceIndex = (Integer) v.getTag();
			// Compares the chosen row with this device's id, so the dialog can warn that the
			// device in use will be unregistered.
			_isMine =  DeviceUUID.getDeviceId().equals(_devices.get(_deviceIndex).deviceId);
			String message;
			if (_isMine) {
				message = getText(R.string.noti_using_device).toString();
			} else {
				message = getText(R.string.noti_another_device).toString();
			}
			
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder.setMessage(message)
				.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// request device delete
						requestDeviceDelete();
					}
				}).setNegativeButton(getText(R.string.cancel), null).show();
		}
	}

	/**
	 * Re-reads the list from CremaAccountManager, since replaceDeviceInfoList may have replaced
	 * it, then redraws; getCount reads the new list.
	 */
	void refresh() {
		_devices = CremaAccountManager.getInstance().getDeviceInfoList(Const.STORE_CODES[_storeIndex]);
		_adapter.notifyDataSetChanged();
	}
	
	void requestDeviceUpdate() {
		showLoadingDialog(R.drawable.loading_circle_ani);
		
		ReqUserDeviceUpdate req = new ReqUserDeviceUpdate();
		// The new name is set on the object returned by clone() and sent; the list on screen
		// changes only when a successful reply replaces it.
		DeviceInfo info = (DeviceInfo) _devices.get(_deviceIndex).clone();
		info.deviceName = _editText.getText().toString();
		req.setData(Const.STORE_CODES[_storeIndex], _userId, _userNo, info);
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_update", new CremaDataSet(ResAuthService.class));
	}
	
	void requestDeviceDelete() {
		showLoadingDialog(R.drawable.loading_circle_ani);
		
		ReqUserDeviceDelete req = new ReqUserDeviceDelete();
		req.setData(Const.STORE_CODES[_storeIndex], _userId, _userNo, null, _devices.get(_deviceIndex), "2");
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_delete", new CremaDataSet(ResAuthService.class));
	}
}
