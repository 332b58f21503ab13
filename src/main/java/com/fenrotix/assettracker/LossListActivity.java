/*
 * Shows the cached loss results as a table and sends the user on once a loss is picked. onCreate
 * reads the KEY, CLASS and FROM extras, finds the views, wires the back and home controls and
 * starts a LoadingList task, while createList fills the table from CachedInfo._vLosses. A tap
 * saves the loss to the local LOSS table, then either downloads its equipment when FROM is
 * RECONCILE or opens EquipmentScanActivity. Back returns to LossSearchActivity with the same three
 * extras.
 */
package com.fenrotix.assettracker;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.customview.UIVTableView;
import com.fenrotix.assettracker.ui.event.EquipmentSearchHandler;
import com.fenrotix.assettracker.ui.event.LoadingList;
import com.fenrotix.assettracker.ui.event.LossDownloadHandler;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class LossListActivity extends ListActivity{
	private ImageView _imgHomeControl;
	private Button _btnBack;
	private String _key;
	private String _className;
	private String _from;
	/**
	 * Set from CachedInfo._vLosses by createList; the table's click listener indexes into it, so
	 * it must stay the list the rows were built from.
	 */
	private ArrayList<Loss> alLoss;
	public UIVTableView mTableView;
	
	private View.OnClickListener Button_OnClick=new View.OnClickListener() {
		public void onClick(View v) {

			if(v==_btnBack){
				goBack();
			} else if(v== homeControl()){
				gotoHome();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_loss_list);
		// Order matters: initialize must find the views before attachListener registers listeners
		// on them.
		setIntentValue();
		initialize();
		attachListener();
		loadingList();
	}

	private void loadingList() {

		LoadingList list = new LoadingList(this);
		list.execute("");
	}

	private void attachListener(){

		_btnBack.setOnClickListener(Button_OnClick);
		homeControl().setOnClickListener(Button_OnClick);
	}
	protected void gotoHome() {

		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}
	@SuppressWarnings("unused")
	private void setIntentValue(){

		// If the intent has no extras, getExtras returns null and the exception is caught, leaving
		// all three fields null for goBack to forward.
		try {
			_key=this.getIntent().getExtras().getString("KEY");
			_className=this.getIntent().getExtras().getString("CLASS");
			_from=this.getIntent().getExtras().getString("FROM");

		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}


	public void createList() {

		// Clearing first keeps a repeated call from stacking a second copy of the rows.
		if(mTableView.getChildCount()!=0)
			mTableView.clear();

		CustomClickListener listener = new CustomClickListener();
		alLoss = CachedInfo._vLosses;

		mTableView.setClickListener(listener);
		if (alLoss != null) {
			for(Loss loss : alLoss) {
				String lossName = StringUtil.toString(loss._loss_nm);
				String lossCause = StringUtil.toString(loss._loss_cause);
				String ownername = StringUtil.toString(loss._contact_nm);
				// owner names arrive with escaped ampersands
				ownername = ownername.replaceAll("%26","&");
				ownername = ownername.replaceAll("&amp;","&");
				// Rows are added in list order, which lets a clicked index map back to alLoss.
				mTableView.addBasicItem(ownername, loss._franid, lossName, lossCause, loss._guid_tx, "LOSS");
			}
		}
	}



	private class CustomClickListener implements UIVTableView.ClickListener1 {
		@Override
		public void onClick(int index) {
			CachedInfo._lossId = alLoss.get(index)._guid_tx;
			// The loss is written to the LOSS table before either branch runs, so the row exists
			// when GenericDAO.getLoss looks up the same guid below.
			saveLossInfo(alLoss.get(index));
			// Reconcile flow: equipment for this loss is downloaded with type LOS instead of
			// opening the scan screen directly.
			if("RECONCILE".equalsIgnoreCase(_from)) {
				new EquipmentSearchHandler(LossListActivity.this, alLoss.get(index)._guid_tx, alLoss.get(index)._contact_nm, "LOS",true).downloadEquipments("LOS");
			} else {
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId);
				if (loss == null) {
					Utils.showToast(LossListActivity.this, "Loss not found!");
					return;
				}
				// The scan screen gets the reference guid and owner name, an empty barcode and
				// ONSITE status; finish removes this list from the back stack.
				Intent intent = new Intent(LossListActivity.this, EquipmentScanActivity.class);
				intent.putExtra("KEY", "LOSS");
				intent.putExtra("FROM", "LOSS");
				intent.putExtra("BARCODE", "");
				intent.putExtra("REFGUID", loss._guid_tx);
				intent.putExtra("NAME", loss._contact_nm);
				intent.putExtra("TYPE", "LOS");
				intent.putExtra("STATUSCODE", "ONSITE");
				intent.putExtra("CLASS", _className);
				startActivity(intent);
				finish();
			}
		}
	}

	private void downloadLoss(int position, String lossId) {
		LossDownloadHandler handler = new LossDownloadHandler(this,lossId,false);
		handler.downloadLoss();
	}

	/**
	 * Looks the view up once and caches it, so the identity check in Button_OnClick sees the same
	 * instance the listener was set on.
	 */
	private ImageView homeControl() {
		if (_imgHomeControl == null)
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		return _imgHomeControl;
	}

	private void initialize(){

		homeControl();	
		homeControl().setVisibility(View.VISIBLE);	
		mTableView = (UIVTableView) findViewById(R.id.tableView1);	
		_btnBack=(Button) findViewById(R.id.btn_back);
	}

	public void switchToNextActivity() {
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId);
		if (loss == null) {
			Utils.showToast(this, "Loss not found!");
		} else {
			Intent intent = new Intent(LossListActivity.this, EquipmentScanActivity.class);
			intent.putExtra("KEY", "LOSS");
			intent.putExtra("FROM", "LOSS");
			intent.putExtra("BARCODE", "");
			intent.putExtra("REFGUID", loss._guid_tx);
			intent.putExtra("NAME", loss._contact_nm);
			intent.putExtra("TYPE", "LOS");
			intent.putExtra("STATUSCODE", "ONSITE");
			intent.putExtra("CLASS", _className);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void switchNextActivity(String barcode, String guId, String refNm) {}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false without reaching the superclass
		// handler.
		boolean handled = false;
		if(keyCode== KeyEvent.KEYCODE_BACK){
			goBack();
			handled = true;
		}
		return handled;
	}
	private void goBack(){

		Intent intent=new Intent(this, LossSearchActivity.class);
		intent.putExtra("KEY", _key);
		intent.putExtra("CLASS", _className);
		intent.putExtra("FROM", _from);
		startActivity(intent);
		finish();
	}
	public void saveLossInfo(Loss lossInfo){
		ContentValues cv =new ContentValues();
		cv.put("LOSS_ID_NB",StringUtil.toString(lossInfo._loss_id_nb));
		cv.put("LOSS_NM",StringUtil.toString(lossInfo._loss_nm));
		cv.put("CONTACT_NM",StringUtil.toString(lossInfo._contact_nm));
		cv.put("FRANID",StringUtil.toString(lossInfo._franid));
		cv.put("LOSS_DT",StringUtil.toString(lossInfo._loss_dt));
		cv.put("GUID_TX",StringUtil.toString(lossInfo._guid_tx));
		cv.put("ACTIVE", "1");
		// An empty primary account code falls back to the supervisor's, so the stored row takes
		// the supervisor's value whenever the loss has none.
		if (StringUtil.isEmpty(lossInfo._pri_acct_cd)) {
			cv.put("PRI_ACCT_CD",SupervisorInfo.supervisor_pri_acct_cd);
		} else {
			cv.put("PRI_ACCT_CD", lossInfo._pri_acct_cd);
		}
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// An insert failure is only printed and does not stop the click flow that follows.
			dbHelper.insertRow("LOSS", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
