/*
 * Lets the user pick one equipment from a list by barcode and hand it to the parent ListActivity.
 * Each EquipmentMaster becomes a ListSelector built from its barcode and franId plus a selected
 * flag, in list order. Because of that order, a row position, an index in data and an index in the
 * equipment list all refer to the same equipment. Tapping a row leaves only that row selected, and
 * Save passes the matching equipment to the parent's save and closes.
 */
package com.fenrotix.assettracker.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.CheckedListAdapter;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.ListSelector;
import com.fenrotix.assettracker.util.Utils;

import java.util.ArrayList;

public class PickBarcodePopup extends Dialog {
	private ListActivity _parent;
	private ArrayList<EquipmentMaster> _master;
	private EquipmentMaster _selEquipment;
	private Button _btnSave, _btnCancel;
	private ListView _lvBarcodeList;
	private ListSelector[] data;
	private CheckedListAdapter chkAdapter;

	/**
	 * The list is kept by reference; rows are built from it when the dialog is created.
	 */
	public PickBarcodePopup(ListActivity parent, ArrayList<EquipmentMaster> eqplst) {
		super(parent);
		this._parent = parent;
		this._master = eqplst;
	}

	@Override
	public void onCreate(Bundle savedInstanceStatus) {
		super.onCreate(savedInstanceStatus);
		setContentView(R.layout.dlg_pickbarcode);
		setTitle("Select an equipment to add");
		initialize();
		attachListener();
	}

	private void attachListener() {
		saveControl().setOnClickListener(Button_OnClick);
		dismissControl().setOnClickListener(Button_OnClick);
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares against the cached button, so this works only because saveControl returns
			// the same instance each time.
			if (v == saveControl()) {
				save();
			} else {
				dialogDispose();
			}
		}

	};

	private void dialogDispose() {
		dismiss();
		cancel();
	}

	private void initialize() {
		saveControl();
		dismissControl();
		ListView _lvBarcodeList = barcodeListControl();
		data = getListAdapterValue();
		chkAdapter = new CheckedListAdapter(_parent,data);
		_lvBarcodeList.setOnItemClickListener(ListView_OnClick);
		_lvBarcodeList.setAdapter(chkAdapter);
	}
	
	


	private AdapterView.OnItemClickListener ListView_OnClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
				showLevelDetails(pos);
		}
		
	};
	
	public EquipmentMaster selectedEquip(){
		return _selEquipment;
	}
	
	/**
	 * Clears every flag and then sets one, so at most one row is selected; for example, tapping
	 * position 2 of 4 leaves F, F, T, F. Null or empty data returns early.
	 */
	protected void showLevelDetails(int pos){
		//clear all items.
		if(data == null || data.length <= 0){
			return;
		}
		int size = data.length;
		for(int x =0;x<size;x++){
			data[x].setItemSelected(false);
		}
		
		chkAdapter.notifyDataSetChanged();
		data[pos].setItemSelected(true); 
		chkAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * ktr follows the index in data, so the selected row maps to the same index in the equipment
	 * list; when nothing is selected a toast asks for a choice.
	 */
	protected void save(){
		int ktr=0;
		boolean flag = false;
			for(ListSelector item : data){
				if(item.isItemSel()){
				 flag = true;
				_selEquipment = equipList().get(ktr);
				parent().save(_selEquipment);
				dialogDispose();
			}
			ktr++;
		}
			if(!flag){
				Utils.showToastMessage(parent(), "Select an equipment to save!");
			}
	}

	/**
	 * Returns null when there is no equipment list, otherwise one unselected row per equipment in
	 * list order.
	 */
	private ListSelector[] getListAdapterValue() {
		ListSelector[] equipInfo = null;
		if (equipList() != null) {
			equipInfo = new ListSelector[equipList().size()];
			int k = 0;
			for (EquipmentMaster equipment : equipList()) {
				equipInfo[k] = new ListSelector(equipment.barcode(),
						equipment.franId(), false);
				k++;
			}
		}

		return equipInfo;
	}

	private ArrayList<EquipmentMaster> equipList() {
		return masterList();
	}
	
	/**
	 * The three control getters look the view up on first use and then return the cached one.
	 */
	private ListView barcodeListControl(){
		if(_lvBarcodeList == null){
			_lvBarcodeList = (ListView)findViewById(R.id.lvBarcode);
		}
		return _lvBarcodeList;
	}
	
	private Button dismissControl(){
		if(_btnCancel == null){
			_btnCancel = (Button)findViewById(R.id.btnCancel);
		}
		return _btnCancel;
	}
	
	private Button saveControl(){
		if(_btnSave == null){
			_btnSave = (Button)findViewById(R.id.btnSave);
		}
		return _btnSave;
	}
	
	private ListActivity parent(){
		return _parent;
	}
	
	private ArrayList<EquipmentMaster> masterList(){
		return _master;
	}

}
