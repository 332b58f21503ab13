/*
 * Shows a dialog that lists bonded Bluetooth devices and devices found by a scan, and opens an
 * RFCOMM socket to whichever row the user taps. onCreate binds the views, wires the buttons and
 * fills the paired list from the default adapter's bonded set. The Scan button starts a worker
 * running SearchBtDevonDialog with a fresh list, and buildDeviceAdapter turns a device list into
 * rows for the second list. A connection attempt runs on its own thread and stores the socket and
 * a connected flag in static CachedInfo fields, so both outlive the dialog.
 */
package com.fenrotix.assettracker.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.BluetoothDevHolder;
import com.fenrotix.assettracker.ui.customview.CustomListTwolineAdapter;
import com.fenrotix.assettracker.ui.event.SearchBtDevonDialog;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BTSettingsDialog extends Dialog {

    public Button _btnClose;
    public Button _btnSacn;
    private ListView _lvPairedDevices;
    private ListView _lvUnPairedDevices;
    /**
     * Replaced with a new empty list on every scan and handed to the search worker to fill.
     */
    public ArrayList<BluetoothDevice> arrayListBluetoothDevices;
    private ListActivity mContext;
	private Set<BluetoothDevice> pairDevices;
	// Serial Port Profile UUID
	private static final UUID UUID_RFCOMM_GENERIC = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Scratch reference reused by both list builders; only the lists below keep the holders.
	 */
	private BluetoothDevHolder blHolder;
	/**
	 * Back the paired and unpaired ListViews; a clicked row position is used directly as an index
	 * into the matching list.
	 */
	private ArrayList<BluetoothDevHolder> alBlHolder, alBlUnHolder;
	
    /**
     * A ListActivity is required because it supplies the UI thread for runOnUiThread and the
     * context for the adapters.
     */
    public BTSettingsDialog(ListActivity ltActivity) {
        super(ltActivity);
        this.mContext = ltActivity;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setTitle("Bluetooth Settings");
        setContentView(R.layout.setting_bt_dlg);
        initialize();
        attachListener();
        // Runs after initialize because it writes into the ListView that initialize looks up.
        buildPairedDevices();

    }

    private void buildPairedDevices(){
    	BluetoothAdapter blAdapter = BluetoothAdapter.getDefaultAdapter();
    	
        Set<BluetoothDevice> pairedDevices = blAdapter.getBondedDevices();
        
        // With a null or empty bonded set, alBlHolder stays unset and the paired list gets no
        // adapter, so it shows no rows to tap.
        if (pairedDevices != null && pairedDevices.size() > 0){
    	alBlHolder = new ArrayList<BluetoothDevHolder> ();
        for (BluetoothDevice device: pairedDevices) {
           blHolder = new BluetoothDevHolder(device, "Paired");
        	alBlHolder.add(blHolder);
        }
      
        _lvPairedDevices.setAdapter(new CustomListTwolineAdapter(
				mContext, alBlHolder));
        
        }  
    }
    
    
    private void initialize() {
    	(new String[1])[0] = "Bluetooth";
        _btnSacn = (Button) findViewById(R.id.btn_scan);
        _btnClose = (Button) findViewById(R.id.btn_cancel);
        _lvPairedDevices = (ListView) findViewById(R.id.lv_paired);
        _lvUnPairedDevices = (ListView) findViewById(R.id.lv_unpaired);
        // Listeners are attached before any adapter exists; clicks can only arrive once rows are
        // shown.
        _lvPairedDevices.setOnItemClickListener(LisView_OnItemClick);
        _lvUnPairedDevices.setOnItemClickListener(LisView_UnOnItemClick);
    }

    protected void findDevices() {
		BluetoothAdapter blAdapter = BluetoothAdapter.getDefaultAdapter();

		// discovery runs on a worker thread and fills this list
		arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();
		SearchBtDevonDialog sbtd = new SearchBtDevonDialog(mContext, this,
				blAdapter, arrayListBluetoothDevices);
		Thread th = new Thread(sbtd);
		th.start();
	}

    /**
     * Each call rebuilds the unpaired rows from scratch, labelling each device "UnPaired"; a null
     * list returns early and keeps the current rows. It sets an adapter, so it has to run on the
     * UI thread.
     */
    public void buildDeviceAdapter(ArrayList<BluetoothDevice> alDevices){
        if (alDevices == null){
        	return;
        }
    	alBlUnHolder = new ArrayList<BluetoothDevHolder> ();
    	
        for (BluetoothDevice devices: alDevices) {
        	blHolder = new BluetoothDevHolder(devices, "UnPaired");
        	alBlUnHolder.add(blHolder);
        }
        _lvUnPairedDevices.setAdapter(new CustomListTwolineAdapter(mContext,alBlUnHolder));

    }

    protected void dispose() {
        cancel();
        dismiss();
    }

    private void attachListener() {
        _btnSacn.setOnClickListener(Button_OnClick);
        _btnClose.setOnClickListener(Button_OnClick);
    }

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any view other than the Scan button closes the dialog.
            if (v == _btnSacn) {
                findDevices();
            } else {
                dispose();
            }
        }
    };

    private AdapterView.OnItemClickListener LisView_UnOnItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long itemId) {
			// pos indexes alBlUnHolder because that list backs the unpaired adapter row for row.
			connectToRemote(pos, alBlUnHolder);
		}

    };

    private AdapterView.OnItemClickListener LisView_OnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos,
                long itemId) {
        	connectToRemote(pos, alBlHolder);
        }
    };
    
    /**
     * Connects to the device at pos over the serial-port UUID. connect() blocks until the link is
     * up or fails, so it runs on a worker thread and the screen is updated on the UI thread.
     */
    protected void connectToRemote(final int pos, final ArrayList<BluetoothDevHolder> holder){
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    	try{
		    // The socket goes into CachedInfo before connecting so the catch block can close it if
		    // connect fails.
		    CachedInfo._socket = holder.get(pos).getDevice().createRfcommSocketToServiceRecord(
		    		UUID_RFCOMM_GENERIC);
		   
		    if(CachedInfo._socket != null){		
		        CachedInfo._socket.connect();
		        // The flag is set only after connect() has returned, so it is true only for a link
		        // that came up.
		        CachedInfo._connected = true;
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				ArrayAdapter<BluetoothDevHolder>adap = (ArrayAdapter<BluetoothDevHolder>) _lvPairedDevices
						.getAdapter();
				// An adapter is null when its list was never filled, such as no bonded devices or
				// no scan yet.
				if (adap != null) {
					adap.notifyDataSetChanged();
				}
				ArrayAdapter<BluetoothDevHolder>adap1 = (ArrayAdapter<BluetoothDevHolder>) _lvUnPairedDevices
						.getAdapter();
				if (adap1 != null) {
					adap1.notifyDataSetChanged();
				}
					}
				});
		   }
    	}catch(final Throwable ioe){
    		// The nested try keeps a failure while reporting from escaping the worker thread.
    		try{
    			CachedInfo._connected = false;
    			// the socket that failed to connect is released
    			if (CachedInfo._socket != null) {
    				CachedInfo._socket.close();
    			}
    			// The toast is posted to the UI thread because this code runs on the worker
    			// thread.
    			mContext.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					Utils.showToast(mContext, "Throwable caugh in connectingt::"+ioe.toString(),Toast.LENGTH_LONG);
    				}
    			});
    			ioe.printStackTrace();
    		}catch(Throwable ioe1){
    			ioe1.printStackTrace(); 
    		}
    		
    	}
    		}
    	}).start();
    }
    
}
