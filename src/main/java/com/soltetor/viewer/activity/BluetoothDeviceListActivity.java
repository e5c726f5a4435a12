/*
 * Builds a plain list of the adapter's bonded devices, one row per device showing its name over
 * its address. Tapping a row finishes with that device's address as the result; leaving any other
 * way returns canceled.
 */
package com.soltetor.viewer.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; picking one returns its address under EXTRA_DEVICE_ADDRESS.
 */
public class BluetoothDeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that pressing back, or leaving an empty list, reports RESULT_CANCELED with
		// no data.
		setResult(Activity.RESULT_CANCELED);

		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		List<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The default adapter is null on hardware without Bluetooth; both lists then stay empty
		// and the screen shows no rows.
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				devices.add(device);
				// names and devices are filled in the same order, so a row's position in
				// onItemClick indexes its device.
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(list);
	}
}
