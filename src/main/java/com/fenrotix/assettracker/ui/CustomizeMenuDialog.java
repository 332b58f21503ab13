/*
 * Shows a five-entry menu dialog whose tapped position chooses between opening another activity,
 * asking to delete credentials, or closing. It also prepares a non-cancelable "Scanning..."
 * progress dialog and a broadcast receiver that collects discovered devices and passes them to
 * DeviceListActivity. A second path passes the bonded devices to the same activity under the same
 * extra key.
 */
package com.fenrotix.assettracker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrotix.assettracker.AppAboutActivity;
import com.fenrotix.assettracker.AppSettingsActivity;
import com.fenrotix.assettracker.DeviceListActivity;
import com.fenrotix.assettracker.DownloadMenuActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.util.Utils;

import java.util.ArrayList;
import java.util.Set;

public class CustomizeMenuDialog  extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Order matters: onItemClick maps positions 0 to 3 to these labels, and "Cancel" at position 4
	 * falls to the default branch.
	 */
	private String[] menus =new String[]{ "Settings", "Download", "About","Delete Credentials", "Cancel" };
	private ListView _lvMenus;
	private Activity _context;
	private ProgressDialog mProgressDlg;
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();

	public CustomizeMenuDialog(Activity ltActivity) {
		super(ltActivity);
		this._context = ltActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceStatus) {
		super.onCreate(savedInstanceStatus);
		setTitle("Menu Items");
		setContentView(R.layout.dialog_customizemenu);
		initialize();

	}

	private void initialize() {

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		_lvMenus = (ListView) findViewById(R.id.lvMenus);
		_lvMenus.setAdapter(new ArrayAdapter<String>(_context,
				android.R.layout.simple_list_item_1, menus));
		_lvMenus.setOnItemClickListener(this);

		// Not cancelable, so only its Cancel button closes it, and that button also stops
		// discovery.
		mProgressDlg = new ProgressDialog(_context);
		mProgressDlg.setMessage("Scanning...");
		mProgressDlg.setCancelable(false);
		mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						mBluetoothAdapter.cancelDiscovery();
					}
				});

	}

	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra yields ERROR, which never equals STATE_ON, so no toast is shown.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				if (state == BluetoothAdapter.STATE_ON) {
					Utils.showToast(_context, "Enabled");

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
					.equals(action)) {
				// A new list per discovery run means each scan starts empty instead of appending
				// to the last one.
				mDeviceList = new ArrayList<BluetoothDevice>();

				mProgressDlg.show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action))
				{
					// On finish, the collected devices go to DeviceListActivity under
					// "device.list".
					mProgressDlg.dismiss();
					Intent newIntent = new Intent(_context, DeviceListActivity.class);
					newIntent.putParcelableArrayListExtra("device.list", mDeviceList);
					_context.startActivity(newIntent);

				} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				mDeviceList.add(device);
				Utils.showToast(_context, "Found device " + device.getName());
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Positions follow the menus array: Settings, Download, About, Delete Credentials.
			switch(pos){
				case(0) :
					Utils.changeActivity(_context,AppSettingsActivity.class);
					break;
				case(1) :
					Utils.changeActivity(_context,DownloadMenuActivity.class);
					break;
				case(2) :
					Utils.changeActivity(_context,AppAboutActivity.class);
					break;
		
				case(3):
					deleteCredentials();
					break;
				// Covers "Cancel" at position 4 and any other position.
				default :
					cancel();
			}
			
	}
	
	/**
	 * Uses the same "device.list" key as the discovery path, so DeviceListActivity reads bonded
	 * and discovered devices the same way; a null or empty bonded set only shows a toast.
	 */
	private void connectToBluetoothActivity(){
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();

		if (pairedDevices == null || pairedDevices.size() == 0) {
			Utils.showToast(_context, "No Paired Devices Found");
		} else {
		
			ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
			list.addAll(pairedDevices);

			Intent intent = new Intent(_context, DeviceListActivity.class);
			intent.putParcelableArrayListExtra("device.list", list);

			_context.startActivity(intent);

		}
	}
	
	
	private void deleteCredentials(){
		Utils.showConfirmPrompt(_context, true);
	}
}
