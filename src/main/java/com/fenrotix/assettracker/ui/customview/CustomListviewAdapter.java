/*
 * Builds the settings list rows and ties a scan button and a Bluetooth on/off switch to the
 * hosting AppSettingsActivity. getView inflates a row once, reads the current adapter state to set
 * the switch and the scan button's visibility, and then wires the listeners; a reused row only
 * gets new text and a position tag. Toggling the switch calls setEnableBlueTooth, which changes
 * the radio state and asks the activity to rebuild its list adapter. The scan button asks the
 * activity to find devices.
 */
package com.fenrotix.assettracker.ui.customview;

import android.bluetooth.BluetoothAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.assettracker.AppSettingsActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.util.Utils;

public class CustomListviewAdapter extends ArrayAdapter implements View.OnClickListener {

	private AppSettingsActivity _context;
	private String[] _data;
	/**
	 * Hold the views of the most recently inflated row; they are set only when a new row is
	 * inflated.
	 */
	Button btnScan;
	Switch _switchView;
	
	public CustomListviewAdapter(AppSettingsActivity context, 
								String[] data ) {
		super(context,R.layout.listview_adapter,data);
		_context=context;
		_data=data;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		//to reuse views
		LayoutInflater inflater = _context.getLayoutInflater();
		
		if (convertView == null) {
		convertView = inflater.inflate(R.layout.listview_adapter, parent, false);
		
		//finds scan button and switch view
		btnScan = (Button)convertView.findViewById(R.id.btnListScan);
		
		_switchView = (Switch)convertView.findViewById(R.id.switchView);
		BluetoothAdapter mBlAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBlAdapter!=null){
			boolean isEnabled = mBlAdapter.isEnabled();
			if(isEnabled){
				// The scan button is shown only while Bluetooth is on; with no adapter its
				// visibility stays as the layout sets it.
				btnScan.setVisibility(View.VISIBLE);
			}
			else{
				btnScan.setVisibility(View.GONE);
			}
		}
		 //Sets Bluetooth button while screen is loaded 
		setBlueToothButton(_switchView);
		
		btnScan.setOnClickListener(Button_OnClick);
		// Attached after setBlueToothButton, so the setChecked call made there does not fire
		// Switch_OnChange and toggle the radio.
		_switchView.setOnCheckedChangeListener(Switch_OnChange);
		
		convertView.setOnClickListener(this);

	}
	//changes textview, also of a reused row
	TextView tv=(TextView)convertView.findViewById(R.id.txt_lv_item);
	tv.setText(_data[position]);
	//row position is kept in the tag for the click handler
	convertView.setTag(String.valueOf(position));
	return convertView;
	}
	
	@Override
	public void onClick(View v) {
	 
		// The tag is the row position as text, written in getView, so the tag "2" gives pos 2.
		int pos=Integer.parseInt(v.getTag().toString());
		Toast.makeText(_context, "Item in position " + pos + " clicked", Toast.LENGTH_LONG)
	    .show();
	}
	
	private android.view.View.OnClickListener Button_OnClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View paramView)
		{
			_context.findDevices();
		}
	};
	
	
	//Switch for Enable and Disable Device Bluetooth 
	private CompoundButton.OnCheckedChangeListener Switch_OnChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			setEnableBlueTooth(isChecked);
		}
	};

	protected  void setEnableBlueTooth(boolean enable) {
		
		BluetoothAdapter mBlAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBlAdapter==null){
			Utils.showToast(_context, "Bluetooth is not available");
		}
		else
		{
			boolean isEnabled = mBlAdapter.isEnabled();
		
			// Acts only when the requested state differs from the current one, so checking a
			// switch whose radio is already on changes nothing before the list is rebuilt.
			if(enable && !isEnabled){
				mBlAdapter.enable();
			}
			
			else if(!enable && isEnabled){
				mBlAdapter.disable();
			}
		
		_context.setListAdapter();
		}
	}
	
	
	//Sets the switch from the current Bluetooth state
	void setBlueToothButton(Switch _switch) {
		BluetoothAdapter mBlAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBlAdapter==null){
			Utils.showToast(_context, "Bluetooth is not available");
		}
		else
		{
			boolean isEnabled = mBlAdapter.isEnabled();
		
			if(isEnabled){
				mBlAdapter.enable();
				_switch.setChecked(true);
			}
			else
				{
				mBlAdapter.disable();
				_switch.setChecked(false);
				}
		
			_context.setListAdapter();
		}
	}
}
