/*
 * An AsyncTask that scans for Bluetooth devices for AppSettingsActivity and passes the collected
 * list to its buildDeviceAdapter. onPreExecute shows a "Searching" dialog. doInBackground
 * registers the receiver, starts discovery and waits on a volatile flag that the receiver clears.
 * onPostExecute then unregisters the receiver, builds the adapter and dismisses the dialog. The
 * caller supplies the device list, which is filled in place and kept free of duplicate hardware
 * addresses.
 */
package com.fenrotix.assettracker.ui.event;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.fenrotix.assettracker.AppSettingsActivity;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;

import java.util.ArrayList;

public class SearchingBluetoothDevices extends AsyncTask<String, Integer, String> {
	private ProgressScreenDialog _progressDialog;
	private AppSettingsActivity _act;
	BluetoothAdapter _blAdapter;
	ArrayList<BluetoothDevice> arrayListBluetoothDevices;
	public static boolean _isErrorResponse;
	/**
	 * Volatile because the receiver clears it on the broadcast thread while doInBackground reads
	 * it on the worker thread.
	 */
	private volatile boolean _discoveryInProgress = false;

	public SearchingBluetoothDevices(AppSettingsActivity act,
			BluetoothAdapter adapter, ArrayList<BluetoothDevice> alDev) {
		_act = act;
		_blAdapter = adapter;
		arrayListBluetoothDevices = alDev;
	}

	protected String doInBackground(String... url) {

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// the end of discovery also ends the wait below when no device is found
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		_act.registerReceiver(myReceiver, filter);
		_discoveryInProgress = true;
		_blAdapter.startDiscovery();

		// Checks every 500 ms. Any exception from the sleep is swallowed, and the loop just checks
		// the flag again.
		while (_discoveryInProgress) {
			try {
				Thread.sleep(500);
			} catch (Throwable t) {
			}
		}
		System.out.println("Returning...");
		return "";
	}

	public void onPreExecute() {
		_isErrorResponse = false;
		_progressDialog = new ProgressScreenDialog(_act, "Searching");
		_progressDialog.show();
	}

	public void onPostExecute(String response) {
		// Unregistered here, on the UI thread after the wait ends, rather than inside the
		// receiver.
		_act.unregisterReceiver(myReceiver);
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
				Toast.makeText(context, "ACTION_FOUND", Toast.LENGTH_SHORT)
						.show();
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// An empty list takes the device directly; otherwise the device is added only when
				// no entry has the same hardware address.
				if (arrayListBluetoothDevices.size() < 1) // this checks if the
															// size of bluetooth
															// device is 0,then
															// add the
															// device to the arraylist.
				{
					arrayListBluetoothDevices.add(device);
				} else {
					boolean flag = true; // flag to indicate that particular
											// device is already in the
											// arlist or not
					for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
						if (device.getAddress().equals(
								arrayListBluetoothDevices.get(i).getAddress())) {
							flag = false;
						}
					}
					if (flag == true) {
						arrayListBluetoothDevices.add(device);
					}
				}
			}

			// Runs for every broadcast this receiver gets, found or finished, so the first
			// broadcast delivered ends the wait in doInBackground.
			notifyDiscoveryFinished();
		}
	};
}
