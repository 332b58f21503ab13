/*
 * Lists trucks from the local store in a UITableView. When the list was opened from the
 * load-to-truck flow, tapping a row passes that truck on to the equipment scan screen. The intent
 * extras KEY, CLASS, SIMPLECLASS and FROM are read once in onCreate: CLASS names the activity that
 * Back returns to, and KEY and FROM are forwarded unchanged. A download icon starts a background
 * truck download when internet is available, and the home icon returns to the home screen.
 */
package com.fenrotix.assettracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.event.TruckdownloadHandler;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class TruckListActivity extends ListActivity {
	private String _key;
	private ArrayList<AtContentHolder> _alCHolder;
	private String _intentClass;
	private String _simpleClassName;
	private ImageView _imgvDownTruck;
	private Button _btnBack;
	private ImageView _imgHomeControl;
	private ImageView _imgEditTruck;
	private UITableView mTableView;
	private String _from;

	private ImageView _imgHome;

	/**
	 * Back-button listener; the hardware Back key in onKeyDown leads to the same goBack.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	/**
	 * One listener serves the download and home icons; any other view it is attached to falls
	 * through to editTruck.
	 */
	private View.OnClickListener ImageView_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v==_imgvDownTruck){
				if(InetConnectionUtils.isInetConnectionAvailable(TruckListActivity.this)) {
					downloadTruck();
				}else {
					InetConnectionUtils.showInetConnectionError(TruckListActivity.this);
				}
			}else  if (v == homeControl()) {
				gotoHome();
			} else {
				editTruck();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_trucklist);
		// setIntentValue and initialize must run before attachListener and createList, which use
		// the values and views they set.
		setIntentValue();
		initialize();

		mTableView = (UITableView) findViewById(R.id.tableView1);
		attachListener();
		createList();

	}

	private void setIntentValue() {
		try {
			// If the extras bundle or an extra is missing, the exception is only logged, and every
			// field read after the failing one stays null.
			_key = getIntent().getExtras().getString("KEY");
			_intentClass = getIntent().getExtras().
					getSerializable("CLASS").toString();
			_simpleClassName = getIntent().getExtras().
					getString("SIMPLECLASS");
			_from = getIntent().getExtras().getString("FROM");

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void attachListener() {
		_imgvDownTruck.setOnClickListener(ImageView_OnClick);
		homeControl().setOnClickListener(ImageView_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);
	}

	private ArrayList<AtContentHolder> getTruckList() {
		return GenericDAO.getTruckList("TRUCK");
	}

	protected void gotoHome() {
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}

	protected void goBack() {
		Class<?> cl = null;
		try {
			// _intentClass must be a fully qualified class name for Class.forName to resolve the
			// activity to return to.
			cl = Class.forName(_intentClass);
			if (mTableView.getChildCount() != 0) {
				mTableView.clear();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(TruckListActivity.this, cl);
        intent.putExtra("FROM", _from);
      	startActivity(intent);
		finish();
	}

	@Override
	public void createList() {
		// Clearing first stops a repeated createList from listing the trucks twice; commit is
		// called only after all rows are added.
		if (mTableView.getChildCount() != 0) {
			mTableView.clear();
		}
		CustomClickListener listener = new CustomClickListener();
		mTableView.setClickListener(listener);

		_alCHolder = getTruckList();
		
		if (_alCHolder != null) {
			for (AtContentHolder acH : _alCHolder) {
				// Each row shows the truck name, or the barcode when the name is empty, and also
				// carries the truck GUID and the AT_CONTENT_HOLDER tag.
				if (StringUtil.isEmpty(acH.getTruckName())) {
					mTableView.addBasicItem(acH.getTruckBarcode(), "",
							acH.getGuIdTx(), "AT_CONTENT_HOLDER");
				} else {
					mTableView.addBasicItem(acH.getTruckName(), "",
							acH.getGuIdTx(), "AT_CONTENT_HOLDER");
				}
			}
		}
		mTableView.commit();

	}

	protected void editTruck() {

	}

	protected void downloadTruck() {
		TruckdownloadHandler truckDown = new TruckdownloadHandler(
				TruckListActivity.this);
		truckDown.execute("");

	}

	private void initialize() {
		try {
			ImageView imgHomeControl = homeControl();
			imgHomeControl.setVisibility(View.VISIBLE);
			_btnBack = (Button) findViewById(R.id.btn_back);
			_imgvDownTruck = (ImageView) findViewById(R.id.img_down_truck);
			_imgEditTruck = ((ImageView) findViewById(R.id.img_edit_truck));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the home icon once and caches it, so initialize, attachListener and the click
	 * listener all compare against the same instance.
	 */
	private ImageView homeControl(){
		if(_imgHomeControl==null){
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		}
		return _imgHomeControl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		}
		return result;
	}

	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// Taps do something only when SIMPLECLASS is LoadtoTruckActivity. The index selects
			// from a fresh getTruckList call, so it matches the tapped row only while the query
			// returns the same trucks in the same order as in createList.
			if (_simpleClassName.equalsIgnoreCase("LoadtoTruckActivity")) {
				Intent intent = new Intent(TruckListActivity.this,
						EquipmentScanActivity.class);
				intent.putExtra("KEY", _key);
				intent.putExtra("FROM", _from);
				intent.putExtra("BARCODE", getTruckList().get(index)
						.getTruckBarcode());
				intent.putExtra("REFGUID", getTruckList().get(index).getGuIdTx());
				intent.putExtra("NAME", getTruckList().get(index).getTruckName());
				// TYPE and STATUSCODE are fixed values on this path, and CLASS forwards the return
				// target so the scan screen can send Back to the same place.
				intent.putExtra("TYPE", "VHCL");
				intent.putExtra("STATUSCODE", "ONTRPT");
				intent.putExtra("CLASS", _intentClass);

				startActivity(intent);
				finish();
			}
		}
	}

}
