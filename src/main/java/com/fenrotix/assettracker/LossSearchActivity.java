/*
 * Collects loss search criteria, downloads matching losses from the server and hands the results
 * to LossListActivity. onCreate reads the KEY, CLASS and FROM extras, finds the views, wires the
 * search, back and home controls and fills the franchise spinner from
 * SupervisorInfo.supervisor_fran_list. A search checks connectivity, validates the fields and
 * starts a LossDownloadHandler; switchToNextActivity and addRowData then read the cached results
 * in CachedInfo._vLosses. Back leads to JobListActivity.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.event.LossDownloadHandler;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LossSearchActivity extends Activity {
	private ImageView _imgHomeControl;
	private EditText _etOwnerNm;
	private EditText _etLossNm;
	private EditText _etClaim;
	private Button _btnBack;
	private Button _btnLossSearch;
	private Spinner _spinFranList;
	private ListView _lvLosses;
	/**
	 * Backs the franchise spinner; index 0 is "All" in both branches of getFranchiseList.
	 */
	private String[] _franList;
	/**
	 * Entry count of _franList, set only when the franchise list is split on commas; stays -1
	 * otherwise.
	 */
	private int size = -1;
	private String _key;
	private String _className;
	private String _from;

	private ArrayList<Loss> _alLosses;
	private View.OnClickListener Button_OnClick=new View.OnClickListener() {
		public void onClick(View v) {
			if(v==_btnLossSearch){
				if (InetConnectionUtils.isInetConnectionAvailable(LossSearchActivity.this)) {
					dowanLoadLossFromServer(_etLossNm,_etOwnerNm,_etClaim);
				} else {
					InetConnectionUtils.showInetConnectionError(LossSearchActivity.this);
				}
			} else if(v== homeControl()){
				gotoHome();
			} else {
				goBack();
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_losssearch);
		setIntentValue();
		initialize();
		attachListener();
		loadFranchiseDropdown();
	}
	private void setIntentValue(){

		try {
			_key=this.getIntent().getExtras().getString("KEY");
			_className=this.getIntent().getExtras().getString("CLASS");
			_from=this.getIntent().getExtras().getString("FROM");
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}
	private void attachListener(){
		_btnLossSearch.setOnClickListener(Button_OnClick);
		_btnBack.setOnClickListener(Button_OnClick);
		homeControl().setOnClickListener(Button_OnClick);
	}
	protected void gotoHome() {
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}
	private void dowanLoadLossFromServer(EditText _etLossNm2,
			EditText _etOwnerNm2, EditText _etClaim2) {
		if(areEntriesGiven(_etLossNm2,_etOwnerNm2,_etClaim2)){
			// Only owner name and claim number are screened for special characters; the loss
			// number is sent as typed.
			if(!entriesContainsSpecialCharacters(_etOwnerNm2,_etClaim2)) {
				// "All", the first entry, sends no franchise so the search is not filtered by one
				String franchise = _spinFranList.getSelectedItemPosition() > 0 ? _spinFranList.getSelectedItem().toString() : "";
				// The handler gets the raw field text in the order claim, loss number, owner, then
				// the franchise.
				LossDownloadHandler handler = new LossDownloadHandler(this,_etClaim2.getText().toString(),
				_etLossNm2.getText().toString(),_etOwnerNm2.getText().toString(),franchise,true);
				handler.downloadLoss();
			} else {
				Utils.showToast(this, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * Returns true when at least one field is filled and the first filled one, in the order owner,
	 * claim, loss number, has at least 3 characters after trimming; later fields are not
	 * length-checked. For example owner "Al" fails, while owner "Alex" with claim "1" passes. Each
	 * failure shows its own toast.
	 */
	private boolean areEntriesGiven(EditText _etLossNum, EditText _etOwName, EditText _etClaimNum) {
		boolean valid = false;
		String claimnm = _etClaimNum.getText().toString();
		String lossnm = _etLossNum.getText().toString();
		String own = _etOwName.getText().toString();
		if(StringUtil.isEmpty(lossnm) && StringUtil.isEmpty(own) && StringUtil.isEmpty(claimnm)){
			Utils.showToast(this, "At least one entry is required", Toast.LENGTH_LONG);
		} else {
			if(!StringUtil.isEmpty(own)) {
				if(own.trim().length() < 3) {
					Utils.showToast(this,"Owner name should be at least 3 characters", Toast.LENGTH_LONG);
					return valid;
				}
			} else if(!StringUtil.isEmpty(claimnm)) {
				if(claimnm.trim().length() < 3) {
					Utils.showToast(this,"Claim# should be at least 3 characters", Toast.LENGTH_LONG);
					return valid;
				}
			} else if(!StringUtil.isEmpty(lossnm)) {
				if(lossnm.trim().length() < 3) {
					Utils.showToast(this,"Loss# should be at least 3 characters", Toast.LENGTH_LONG);
					return valid;
				}
			}
			valid = true;
		}
		return valid;
	}

	private boolean entriesContainsSpecialCharacters(EditText _etOwName, EditText _etClaimNum) {
		if(StringUtil.containSpecialCharacters(_etClaimNum.getText().toString())) {
			return true;
		}
		if(StringUtil.containSpecialCharacters(_etOwName.getText().toString())) {
			return true;
		}
		return false;
	}
	private void loadFranchiseDropdown(){
		ArrayAdapter<String> wsheetadap = new ArrayAdapter<String>(this,R.layout.spinner_text, getFranchiseList());
		_spinFranList.setAdapter(wsheetadap);
		wsheetadap.setDropDownViewResource(R.layout.simple_spinner_dropdown);
	}
	private String[] getFranchiseList(){
		// The comma must be past index 0 to split: "F1,F2,F3" yields All, F1, F2, F3 with size 4,
		// while ",F2" or a list with no comma becomes All plus the whole string.
		if(SupervisorInfo.supervisor_fran_list.indexOf(",")>0){
			// split drops trailing empty entries, so "F1,F2," gives just F1 and F2.
			String[] temp = SupervisorInfo.supervisor_fran_list.split(",");
			_franList=new String[temp.length+1];
			size = _franList.length;
			_franList[0]="All";
			for(int ktr=1; ktr < _franList.length; ktr++){
				_franList[ktr]=temp[ktr-1];
			}
		} else {
			_franList=new String[2];
			_franList[0]="All";
			_franList[1]=SupervisorInfo.supervisor_fran_list;
		}
		return _franList;
	}
	private ImageView homeControl() {
		if (_imgHomeControl == null)
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		return _imgHomeControl;
	}
	private void initialize(){
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		_spinFranList=(Spinner) findViewById(R.id.spin_franlist);
		_btnLossSearch = (Button) findViewById(R.id.btn_loss_search);
		_etClaim = (EditText) findViewById(R.id.et_claim);
		_etLossNm = (EditText) findViewById(R.id.et_lossnm);
		_etOwnerNm= (EditText) findViewById(R.id.et_ownernm);
		_lvLosses = (ListView) findViewById(R.id.lv_losses);
		_btnBack=(Button) findViewById(R.id.btn_back);
	}


	public void switchToNextActivity() {
		_alLosses = CachedInfo._vLosses;
		// The list screen opens only when the cached result holds at least one loss; otherwise a
		// not-found toast is shown and this screen stays.
		if(_alLosses!=null && _alLosses.size()!=0){
			Intent intent=new Intent(LossSearchActivity.this, LossListActivity.class);
			// KEY, CLASS and FROM are passed on so the list screen can send them back when
			// returning here.
			intent.putExtra("KEY", _key);
			intent.putExtra("CLASS", _className);
			intent.putExtra("FROM", _from);
			startActivity(intent);
			finish();
		} else {
			Utils.showToast(this, getString(R.string.loss_not_found), Toast.LENGTH_LONG);
		}
	}
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		if (keycode==KeyEvent.KEYCODE_BACK) {
			goBack();
			handled=true;
		}
		return handled;
	}
	private void goBack() {
		// Unlike the list screen's back path, CLASS is not forwarded to the job list.
		Intent intent = new Intent(this, JobListActivity.class);
		intent.putExtra("KEY", _key);
		intent.putExtra("FROM", _from);
		startActivity(intent);
		finish();
	}
	@SuppressWarnings("unchecked")
	public void addRowData() {
		try {
			_alLosses = CachedInfo._vLosses;
			if(_alLosses!=null && _alLosses.size()!=0){
				ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				for (Loss loss : _alLosses) {
					map = new HashMap<String, String>();
					String lossName = StringUtil.toString(loss._loss_nm);
					String lossCause = StringUtil.toString(loss._loss_cause);
					String owner = StringUtil.toString(loss._contact_nm);
					// Only %26 is decoded here; the table in LossListActivity also decodes &amp;.
					owner = owner.replaceAll("%26","&");
					String franName = StringUtil.toString(loss._franid);
					map.put("OWNER", owner);
					map.put("LOSSNM", lossName);
					map.put("FRANCHISE", franName);
					map.put("LOSSCAUSE", lossCause);
					mylist.add(map);
				}
				// Only OWNER and FRANCHISE are bound: the owner text lands in the view with id
				// LOSSNM, and the LOSSNM and LOSSCAUSE map entries are not displayed.
				SimpleAdapter adapter = new SimpleAdapter(this, mylist, R.layout.losslistrow,
						new String[] { "OWNER", "FRANCHISE"}, new int[] {
						R.id.LOSSNM, R.id.FRANCHISE});
				_lvLosses.setAdapter(adapter);
				_lvLosses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						// The tapped position indexes _alLosses directly, which holds because the
						// adapter rows were built in the same order.
						CachedInfo._lossId = _alLosses.get(pos)._guid_tx;
						GenericDAO.getLoss(CachedInfo._lossId);
					}
				});
			} else {
				Utils.showToast(this, getString(R.string.loss_not_found), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchPrevActivity() {
		goBack();
	}
}
