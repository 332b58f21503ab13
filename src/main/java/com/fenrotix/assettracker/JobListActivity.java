/*
 * Shows the user's loss jobs from GenericDAO as table rows, each labelled with contact name and
 * franid. onCreate reads KEY and FROM from the intent, finds the views, attaches listeners and
 * builds the list. Tapping a row opens EquipmentScanActivity for that loss unless FROM is
 * RECONCILE. The search image opens LossSearchActivity, the home image goes home, and back returns
 * to MoveToLossActivity.
 */
package com.fenrotix.assettracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class JobListActivity extends ListActivity {
	private String _key;
	private String _from;
	private UITableView mTableView;
	private Button _btnBack;
	/**
	 * Holds the last result of getJobList. createList reads its own local list of the same name.
	 */
	private ArrayList<Loss> alLoss;
	private ImageView _imgLossSearch;
	private ImageView _imgHomeControl;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_joblist);
		setIntentValue();
		initialize();
		attachListener();
		createList();
	}

	/**
	 * Missing extras make getExtras return null; the exception is caught, and _key and _from stay
	 * null.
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

	private void attachListener() {
		_imgLossSearch.setOnClickListener(Image_OnClick);
		homeControl().setOnClickListener(Image_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);
	}

	private ArrayList<Loss> getJobList() {
		// Each call re-queries and overwrites alLoss, so a row click indexes the current query
		// result.
		return alLoss = GenericDAO.getLossListForMyLoss();
	}

	@Override
	public void createList() {
		if (mTableView.getChildCount() != 0) {
			mTableView.clear();
		}

		CustomClickListener list = new CustomClickListener();
		mTableView.setClickListener(list);

		ArrayList<Loss> alLoss = getJobList();
		// Rows are added only for a non-empty list. commit runs either way, giving an empty table
		// when there are no jobs.
		if (alLoss != null && alLoss.size() > 0) {
			for (Loss lossTemp : alLoss) {
				mTableView.addBasicItem(lossTemp._contact_nm,
						lossTemp._franid,
						lossTemp._guid_tx, "LOSS");
			}
		}

		mTableView.commit();
	}

	protected void gotoHome() {
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);

	}
	
	private ImageView homeControl() {
		if (_imgHomeControl == null)
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		return _imgHomeControl;
	}

	private void initialize() {
		
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		
		mTableView = (UITableView) findViewById(R.id.tableView1);
		_imgLossSearch = (ImageView) findViewById(R.id.img_loss_search);
		_btnBack = (Button) findViewById(R.id.btn_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MoveToLossActivity like the back button. Other keys return false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	private void goBack() {
		Utils.changeActivity(this, MoveToLossActivity.class);
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	private View.OnClickListener Image_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the search and home images are given this listener, and a click on any other
			// view does nothing.
			if (v == _imgLossSearch) {
				Intent i = new Intent(JobListActivity.this,
						LossSearchActivity.class);
				i.putExtra("KEY", _key);
				i.putExtra("CLASS", JobListActivity.this.getClass().getName());
				i.putExtra("FROM", _from);
				startActivity(i);
				finish();
			}  else if (v == homeControl()) {
				gotoHome();
			} 
		}
	};

	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Items are not opened while reconciling
			if (!"RECONCILE".equalsIgnoreCase(_from)) {
				// A null FROM does not equal RECONCILE, so rows still open in that case. KEY is
				// fixed to LOSS instead of the received _key, and BARCODE is sent empty.
				Intent i = new Intent(JobListActivity.this,
						EquipmentScanActivity.class);
				i.putExtra("KEY", "LOSS");
				i.putExtra("FROM", _from);
				i.putExtra("BARCODE", "");
				i.putExtra("REFGUID", getJobList().get(index)
						._guid_tx);
				i.putExtra("NAME", getJobList().get(index)
						._contact_nm);
				i.putExtra("TYPE", "LOS");
				i.putExtra("STATUSCODE", "ONSITE");
				i.putExtra("CLASS", JobListActivity.this.getClass().getName());
				startActivity(i);
				finish();
			}

		}
	}
}
