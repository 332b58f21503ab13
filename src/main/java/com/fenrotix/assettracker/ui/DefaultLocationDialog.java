/*
 * Shows a dialog in which the user enters a check-in location barcode and saves it as the default
 * location. On save, the barcode is looked up with GenericDAO.getEntityInfo. A known barcode
 * supplies its entity code and truck name. An unknown one reveals a container-type spinner that
 * must be set before saving. The values are then written to DEFAULT_LOCATION with an INSERT in add
 * mode or an UPDATE otherwise, and the dialog closes. The view accessors look up and cache their
 * widgets on first call.
 */
package com.fenrotix.assettracker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.UserListActivity;
import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;

public class DefaultLocationDialog extends Dialog implements View.OnClickListener {
	private Activity _activity;
	private EditText _etLocBarcode;
	private Button _btnSave;
	private Button _btnClose;
	private boolean _isAddMode;
	private Spinner _spinType;
	/**
	 * Index 0 is a placeholder, so spinner position 0 counts as no type chosen.
	 */
	String[] types = { "Select", "TRUCK", "WAREHOUSE" };
	private TableRow _trConType;
	/**
	 * Holds the entity code from the last successful lookup; locationType overwrites it when the
	 * spinner has a real choice.
	 */
	String containerType = "";
	private int _uIndex;

	public DefaultLocationDialog(Context context, boolean isAddMode,int userIndex) {
		super(context);
		_activity = (Activity) context;
		_isAddMode = isAddMode;
		_uIndex=userIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Enter checkin location");
		setContentView(R.layout.dialog_defaultloc);
		// Must follow setContentView, because the accessors call findViewById and would cache null
		// before the layout exists.
		initialize();
		this.attachListener();
	}

	private void attachListener() {
		saveControl().setOnClickListener(this);
		closeControl().setOnClickListener(this);
	}

	private void initialize() {
		barcodeControl();
		saveControl();
		closeControl();
		typeContainerControl();
		typeControl();
	}

	private EditText barcodeControl() {
		if (_etLocBarcode == null) {
			_etLocBarcode = (EditText) this
					.findViewById(R.id.et_dlg_location);
		}
		return _etLocBarcode;
	}

	private Button saveControl() {
		if (_btnSave == null) {
			_btnSave = (Button) this.findViewById(R.id.btn_dlg_save);
		}
		return _btnSave;
	}

	private Button closeControl() {
		if (_btnClose == null) {
			_btnClose = (Button) this.findViewById(R.id.btn_dlg_close);
		}
		return _btnClose;
	}

	@Override
	public void onClick(View v) {
		// Only save and close get this listener, so any click other than save closes the dialog.
		if (v == saveControl()) {
			saveDefaultLocation();
		} else {
			closeDialog();
		}
	}

	private void closeDialog() {
		this.dismiss();
		this.cancel();
	}

	private void saveDefaultLocation() {

		// An empty barcode only shows a toast; nothing is looked up or written and the dialog
		// stays open.
		if (StringUtil.isEmpty(locationBarcode())) {
			Utils.showToastMessage(_activity,
							"Please enter checkin location");
		} else {
			String name="";
			AtContentHolder holder=GenericDAO.getEntityInfo(locationBarcode());
			// An unknown barcode reveals the type row so the user can pick a type and press save
			// again.
			if(holder==null)
				typeContainerControl().setVisibility(View.VISIBLE);
			else{
			typeContainerControl().setVisibility(View.GONE);
				containerType=holder.getEntityCode();
				// The name is filled only for a known entity; an unknown barcode stores an empty
				// name.
				name=holder.getTruckName();
			}
			
			// An unknown barcode with the placeholder still selected stops here with a toast; a
			// known barcode skips the spinner check entirely.
			if(holder==null && typeControl().getSelectedItemPosition()==0){
				Utils.showToast(_activity, "Please select container type");
			}else{
				if (_isAddMode){
					GenericDAO.insertorupdateSqlQuery("INSERT INTO DEFAULT_LOCATION(TARGET_LOCATION, CONTAINER_TYPE,TARGET_NAME) VALUES('"
						+ sqlEscape(locationBarcode())
						+ "','"
						+ sqlEscape(locationType())+ "','"+sqlEscape(name)+"')");
					closeDialog();
				}else{
				// Unlike add mode, this path also calls back into the hosting activity, which
				// therefore must be a UserListActivity here or the cast fails.
				GenericDAO.insertorupdateSqlQuery("UPDATE DEFAULT_LOCATION SET TARGET_LOCATION='" + sqlEscape(locationBarcode())
										+ "',CONTAINER_TYPE='"
										+ sqlEscape(locationType()) + "',TARGET_NAME='"+sqlEscape(name)+"'");
					// Only the update path refreshes the list activity.
					closeDialog();
					((UserListActivity)this._activity).defaultLocationControl();
				}
			}
			
		}
	}

	// Doubles single quotes so values can be embedded in SQL string literals
	private static String sqlEscape(String value) {
		// For example, O'Hare becomes O''Hare.
		return value == null ? null : value.replace("'", "''");
	}

	private Spinner typeControl() {
		if (_spinType == null) {
			_spinType = (Spinner) this.findViewById(R.id.spinConType);
			// The adapter is attached once, on first access, together with the lookup.
			_spinType.setAdapter(new ArrayAdapter(
					_activity, android.R.layout.simple_spinner_dropdown_item,
					types));
		}
		return _spinType;
	}

	private TableRow typeContainerControl() {
		if (_trConType == null) {
			_trConType = (TableRow) this.findViewById(R.id.trType);
		}
		return _trConType;
	}
	
	/**
	 * A picked type wins; with the placeholder still selected, the entity code looked up from a
	 * known barcode is returned.
	 */
	private String locationType() {
		// With WAREHOUSE selected (position 2) that string is returned; at position 0 with no
		// prior lookup the initial empty string is returned.
		if(typeControl().getSelectedItemPosition()>0)
			containerType=typeControl().getSelectedItem().toString();
		
		return  containerType;
	}

	private String locationBarcode() {
		
		return barcodeControl().getText().toString();
	}

}
