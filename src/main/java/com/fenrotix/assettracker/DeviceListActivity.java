/*
 * Shows one list row per Bluetooth device in the starting intent's "device.list" extra, each row
 * holding the device name and, on a second line, its address, inside a list built in code with a
 * stock single-text item layout.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the Bluetooth devices passed under "device.list", each by name and address.
 */
public class DeviceListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<BluetoothDevice> devices = getIntent().getParcelableArrayListExtra("device.list");
		// A missing extra leaves rows empty, so the screen shows an empty list instead of failing.
		if (devices != null) {
			for (BluetoothDevice device : devices)
				rows.add(device.getName() + "\n" + device.getAddress());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}
}
