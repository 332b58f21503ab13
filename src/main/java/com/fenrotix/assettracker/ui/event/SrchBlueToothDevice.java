/*
 * Scans for Bluetooth devices for a settings screen and keeps a caller-supplied list of unique
 * devices, shown through the activity's buildDeviceAdapter. The constructor makes the activity's
 * progress bar visible. run() registers a receiver for found-device and discovery-finished
 * broadcasts and starts discovery without waiting. Each broadcast rebuilds the activity's device
 * list, and the finish broadcast clears the in-progress flag, hides the progress bar and
 * unregisters the receiver. The same activity is used both as a ListActivity and as an
 * AppSettingsActivity.
 */
package com.fenrotix.assettracker.ui.event;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.fenrotix.assettracker.AppSettingsActivity;
import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;

import java.util.ArrayList;

public class SrchBlueToothDevice implements Runnable {
	private ListActivity _act;
	BluetoothAdapter _blAdapter;
	ArrayList<BluetoothDevice> arrayListBluetoothDevices;
	public static boolean _isErrorResponse;
	private boolean _discoveryInProgress = false;
	private ProgressScreenDialog _progressDialog;
	AppSettingsActivity _appAct;

	public SrchBlueToothDevice(ListActivity act, BluetoothAdapter adapter, ArrayList<BluetoothDevice> alDev) {
		_act = act;
		// The activity passed in must also be an AppSettingsActivity, or this cast throws
		// ClassCastException before any search starts. The cast gives access to pgBar.
		_appAct = (AppSettingsActivity) act;
		_blAdapter = adapter;
		arrayListBluetoothDevices = alDev;
		_appAct.pgBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Registers only for found-device broadcasts, starts discovery and checks every 500 ms until
	 * the flag is cleared. run() does not use it.
	 */
	protected java.lang.String doInBackground(java.lang.String... p1) {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		_act.registerReceiver(myReceiver, filter);
		_discoveryInProgress = true;
		_blAdapter.startDiscovery();
		while (_discoveryInProgress) {
			try {
				Thread.sleep(500);
			} catch (Throwable t) {
			}
		}
		System.out.println("Returning...");
		return "";
	}

	/**
	 * Uses a ProgressScreenDialog, not the pgBar that the constructor shows and the receiver
	 * hides.
	 */
	public void onPreExecute() {
		_isErrorResponse = false;
		_progressDialog = new ProgressScreenDialog(_act, "Searching");
		_progressDialog.show();
	}

	public void onPostExecute(String response) {
		_act.buildDeviceAdapter(arrayListBluetoothDevices);
		_progressDialog.dismiss();
	}

	private void notifyDiscoveryFinished() {
		_discoveryInProgress = false;
	}

	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message.obtain();
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(context, "ACTION_FOUND", Toast.LENGTH_SHORT).show();
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Matching is by hardware address. The first device goes into an empty list
				// directly, and later ones are added only if no stored entry has the same address.
				if (arrayListBluetoothDevices.size() < 1)
				// this checks if the
				// size of bluetooth
				// device is 0,then
				// add the
				// device to the arraylist.
				{
					arrayListBluetoothDevices.add(device);
				} else {
					boolean flag = true;  // flag to indicate that particular device is already in the arlist or not
					
					for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
						if (device.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress())) {
							flag = false;
						}
					}
					if (flag == true) {
						arrayListBluetoothDevices.add(device);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// the search is over: hide the progress bar and stop listening
				notifyDiscoveryFinished();
				// Hides the bar made visible in the constructor, which marks the end of the scan
				// on screen.
				_appAct.pgBar.setVisibility(View.GONE);
				_act.unregisterReceiver(this);
			}

			// Runs after every broadcast, so the list on screen grows as each new device is found.
			_act.buildDeviceAdapter(arrayListBluetoothDevices);
		}
	};

	@Override
	public void run() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The finished action lets the receiver hide the progress bar and unregister; with
		// found-device broadcasts alone the bar would stay visible.
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		_act.registerReceiver(myReceiver, filter);
		_discoveryInProgress = true;
		_blAdapter.startDiscovery();
	}
}
