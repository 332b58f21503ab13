/*
 * Shows Bluetooth devices as two-line rows, with the name above the status, filling each row from
 * the BluetoothDevHolder at the same position in the list given to the constructor.
 */
package com.fenrotix.assettracker.ui.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.BluetoothDevHolder;

import java.util.ArrayList;

public class CustomListTwolineAdapter extends ArrayAdapter<BluetoothDevHolder> {

	private Activity _context;
	/**
	 * Read by position in getView; it is the same list the superclass gets, so its size sets the
	 * row count.
	 */
	private ArrayList<BluetoothDevHolder> _holder;

	public CustomListTwolineAdapter(Activity context,
									ArrayList<BluetoothDevHolder> objects) {
		super(context, R.layout.listview_twoline_adapter,objects);
		_context=context;
		_holder=objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		//to reuse views
		LayoutInflater inflater = _context.getLayoutInflater();
		// A recycled row already has the layout, so inflating happens only when no view is
		// offered; the texts are then set in both cases.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_twoline_adapter, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.txt_devname);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.txt_devstatus);
		
		tvName.setText(_holder.get(position).getDevName());
		tvStatus.setText(_holder.get(position).getDevStatus());
		
		return convertView;
	}
	
}
