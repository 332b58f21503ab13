/*
 * Edits the name and barcode of one database row, found by its GUID in either AT_CONTENT_HOLDER or
 * EQUIPMENTMASTER according to the item's table name. onCreate loads the current values through
 * GenericDAO into two text fields. Save builds an UPDATE with quote-doubled literals, runs it,
 * closes the dialog and has the parent ListActivity rebuild its list.
 */
package com.fenrotix.assettracker.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.EntityProperties;
import com.fenrotix.assettracker.ui.model.BasicItem;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;

public class EditContentHolderDialog extends Dialog {
	private EditText _etBarcode;
	private EditText _etName;
	private BasicItem mItem;
	private ListActivity mActivity;
	private Button _btnSave;
	private Button _btnClose;

    /**
     * The context is cast to ListActivity, so any other Context throws ClassCastException here.
     */
    public EditContentHolderDialog(Context c,BasicItem item) {
        super(c);
        this.mActivity = (ListActivity) c;
        this.mItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setTitle("Edit details");
        setContentView(R.layout.dialog_cholder_edit);
        initialize();
        attachListener();
        // Runs after initialize because it writes into the EditTexts found there.
        setValues();
    }

    private void setValues(){
    	EntityProperties holder;
    	String sql = "";
    	String guid = quoteLiteral(mItem.getGuIdTx());
    	// Any table name other than AT_CONTENT_HOLDER, compared without case, reads from
    	// EQUIPMENTMASTER, where the name column is LGR_NM.
    	if(mItem.getTableName().equalsIgnoreCase("AT_CONTENT_HOLDER")){
    		sql = "SELECT NAME , BARCODE FROM AT_CONTENT_HOLDER WHERE GUID_TX='"
					+ guid + "'";
    		holder = GenericDAO.getContentHolderDetail(sql);
    		// When no row comes back, the fields stay empty.
    		if (holder != null) {
    			_etName.setText(holder.name());
    			_etBarcode.setText(holder.getbarcode());
			}

    	}else{
    		sql = "SELECT LGR_NM , BARCODE FROM EQUIPMENTMASTER WHERE GUID_TX='"
					+ guid + "'";
			holder = GenericDAO.getEquipmentDetail(sql);
			if (holder != null) {
				_etName.setText(holder.name());
				_etBarcode.setText(holder.getbarcode());
			}

    	}
    }
    
    
    private void attachListener(){
    	_btnSave.setOnClickListener(Button_OnClick);
    	_btnClose.setOnClickListener(Button_OnClick);
    }
    
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == _btnSave){
				// Only the barcode is required; an empty name is written as ''.
				if(StringUtil.isEmpty(_etBarcode.getText().toString())){
					Utils.showToast(mActivity, "Barcode field can not be empty");
					return;
				}
				String sql = "";
				// single quotes are doubled so user input stays inside the SQL literal
				String barcode = _etBarcode.getText().toString().replace("'", "''");
				String name = _etName.getText().toString().replace("'", "''");
				String guid = quoteLiteral(mItem.getGuIdTx());
				
				if("AT_CONTENT_HOLDER".equalsIgnoreCase(mItem.getTableName())){
					 // Example: a name typed as O'Brien becomes O''Brien, so the statement reads
					 // NAME='O''Brien' and the literal ends where intended.
					 sql = "UPDATE " + mItem.getTableName() + " SET " +"BARCODE='"
					+ barcode + "',NAME='" + name 
					+ "' WHERE GUID_TX='"
					+ guid + "'";
				}else if("EQUIPMENTMASTER".equalsIgnoreCase(mItem.getTableName())){
					 sql = "UPDATE " + mItem.getTableName() + " SET "
								+ "BARCODE='" + barcode 
								+ "',LGR_NM='" + name + "' WHERE GUID_TX='"
								+ guid + "'";
				}
				GenericDAO.updateSqlQuery(mActivity, sql);
				dismiss();
				// createList rebuilds the parent's list so the edited values appear.
				mActivity.createList();
				
			}else{
				dismiss();
			}
    	}

	};
    
    
    /**
     * Doubles every single quote, for example ab'c becomes ab''c; null is returned as null.
     */
    private static String quoteLiteral(String value){
    	return value == null ? null : value.replace("'", "''");
    }
    
    private void initialize(){
    	_etBarcode = (EditText)findViewById(R.id.et_dlg_barcode);
    	_etName = (EditText)findViewById(R.id.et_dlg_name);
    	_btnSave = (Button)findViewById(R.id.btn_dlg_save);
    	_btnClose = (Button)findViewById(R.id.btn_dlg_close);
    }
    
}
