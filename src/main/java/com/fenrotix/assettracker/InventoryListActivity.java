/*
 * Lists warehouse holders as table rows and routes the user onward from there. onCreate reads KEY
 * and FROM from the launching intent, looks up the views, wires the listeners, then fills the
 * UITableView from GenericDAO. Tapping a row opens EquipmentScanActivity with that holder's
 * barcode, GUID and name, plus the stored KEY and FROM. The back button and the hardware back key
 * both go to ReturnToInventoryActivity carrying FROM, and the home image returns to the home
 * screen.
 */
package com.fenrotix.assettracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.event.DownloadEventHandler;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class InventoryListActivity extends ListActivity {
	private ArrayList<AtContentHolder> _alCHolder;
	private String _key;
	private String _from;
	public boolean _addMode = true;
	private UITableView mTableView;
	private Button _btnBack;
	private ImageView _imgvDownInv, _imgEditInv;
	private ImageView _imgHomeControl;
	public CheckBox _chkEquipment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_inventorylist);
		// Intent values are read first, and views are looked up before listeners and rows are
		// attached, because attachListener and createList dereference the view fields.
		setIntentValue();
		initialize();
		attachListener();
		createList();
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};
	
	private View.OnClickListener ImageView_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Views are matched by identity. Anything that is neither the download image nor the
			// home control, here the edit image, falls through to editTruck.
			if (v == _imgvDownInv) {
				downloadInventory();
			}else if (v == homeControl()) {
				gotoHome();
			}  else {
				editTruck();
			}

		}
	};
	
	/**
	 * Finds the home control once and caches it, so later calls and the identity check in the
	 * click listener compare against the same instance.
	 */
	private ImageView homeControl() {
		if (_imgHomeControl == null)
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		return _imgHomeControl;
	}
	
	/**
	 * Queries GenericDAO afresh on every call, with no caching, for the holders tagged WAREHOUSE.
	 */
	private ArrayList<AtContentHolder> getInventoryList() {
		return GenericDAO.getTruckList("WAREHOUSE");
	}

	@Override
	public void createList() {

		// Clearing first keeps a repeat call from appending duplicate rows.
		if (mTableView.getChildCount() != 0) {
			mTableView.clear();

		}

		CustomClickListener list = new CustomClickListener();
		mTableView.setClickListener(list);

		ArrayList<AtContentHolder> alCHolder = getInventoryList();
		// A null result leaves the table empty, but commit still runs.
		if (alCHolder != null) {
			for (AtContentHolder atContentHolder : alCHolder) {
				mTableView.addBasicItem(atContentHolder.getTruckBarcode(),
						atContentHolder.getTruckName(),
						atContentHolder.getGuIdTx(), "AT_CONTENT_HOLDER");
			}
		}
		mTableView.commit();

	}

	private void initialize() {
		
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		
		_btnBack = (Button) findViewById(R.id.btn_back);
		mTableView = (UITableView) findViewById(R.id.tableView1);
		_imgvDownInv = (ImageView) findViewById(R.id.img_down_inv);
		_imgEditInv = (ImageView) findViewById(R.id.img_edit_inv);
	
	}
	
	/**
	 * If the intent carries no extras, getExtras returns null and the resulting exception is
	 * caught, leaving _key and _from null.
	 */
	private void setIntentValue() {
		try {
			Bundle mBundle = getIntent().getExtras();
			_key = mBundle.getString("KEY");
			_from = mBundle.getString("FROM");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	protected void gotoHome() {
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
		
	}
	
	private void attachListener() {
		homeControl().setOnClickListener(ImageView_OnClick);
		_imgvDownInv.setOnClickListener(ImageView_OnClick);
		_imgEditInv.setOnClickListener(ImageView_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);

	}

	// inventory download code
	private void downloadInventory(){
		new DownloadEventHandler(InventoryListActivity.this);
	}

	protected void editTruck() {
		
	}
	
	protected void goBack() {

		// FROM is passed on to ReturnToInventoryActivity, and finish removes this screen from the
		// back stack.
		Intent intent = new Intent(InventoryListActivity.this,
				ReturnToInventoryActivity.class);
		intent.putExtra("FROM", _from);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the back button. Any other key returns false without calling the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {

			Intent i = new Intent(InventoryListActivity.this,
					EquipmentScanActivity.class);
			i.putExtra("KEY", _key);
			i.putExtra("FROM", _from);
			// Each extra re-queries the holders and indexes the result, relying on createList
			// having added rows in query order.
			i.putExtra("BARCODE", getInventoryList().get(index)
					.getTruckBarcode());
			i.putExtra("REFGUID", getInventoryList().get(index)
					.getGuIdTx());
			i.putExtra("NAME", getInventoryList().get(index)
					.getTruckName());
			// TYPE and STATUSCODE are fixed values for warehouse inventory, and CLASS carries this
			// activity's class name.
			i.putExtra("TYPE", "WHS");
			i.putExtra("STATUSCODE", "ININVT");
			i.putExtra("CLASS", InventoryListActivity.this.getClass().getName());
			startActivity(i);
			finish();

		}
	}

}
