/*
 * Base activity whose list, device-adapter, navigation, save and submit hooks all have empty
 * bodies. Subclasses override only the ones they use, and any hook left alone does nothing when
 * called.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.fenrotix.assettracker.beans.EquipmentMaster;

import java.util.ArrayList;

public class ListActivity extends Activity {

	public void createList() {
	}

	public void createList(String key, String from) {
		
	}
	
	public void buildDeviceAdapter(ArrayList<BluetoothDevice> bondedDevices){
		
	}
	
	public void switchNextActivity(){
		
	}
	
	public void switchNextActivity(String locationBarcode, String scannedProcStep){
	}
	
	public void switchNextActivity(String key, String _from, String isReturnFlag){
		
	}
	public void save(EquipmentMaster obj){}
	
	public void submitAction(String addMode) {
		
	}
	

}
