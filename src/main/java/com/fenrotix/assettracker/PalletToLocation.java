/*
 * Records that a pallet has been moved into a container, which may be a truck, a warehouse or a
 * location, identified by a typed, Bluetooth-submitted or camera-scanned barcode. Each entry goes
 * through barcodeEnterAction, which works out the entity, ref type and status codes, then
 * handleEvent, which finds or creates the parent container and calls checkAssetsIntoContainer with
 * the pallet barcode received in the launching Intent. Camera scans come back either through
 * onActivityResult or through a "BARCODES" string set in SharedPreferences, which onResume reads
 * after a scan is started. After a successful check-in, the screen returns to
 * LoadToPalletActivity.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.util.AssetTrackingUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.btutils.BTEventListener;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Set;

public class PalletToLocation extends Activity implements BTEventListener {

	private EditText _barcodeControl;
	private ImageView _imgEnLocationId;
	private ImageView _imgHomeControl;
	private EditText _etLocBarcode;
	private ImageView _imgCameraScanner;
	private Button _btnBack;
	private AlertDialog _adlg;
	/**
	 * Decides whether onResume reads the "BARCODES" preference; onCreate sets it false and only
	 * the camera click sets it true, so the resume that follows creation reads nothing.
	 */
	private boolean isCapture = true;
	private String _barCode;
	private String _name;
	private String _refGuId;
	private Bundle extra;
	private TableRow _trConType;
	private Spinner _spinType;
	private Set<String> _barcodes;

	/**
	 * One listener serves every control; it tells them apart by comparing against the lazily
	 * cached views, so each branch relies on those getters returning the same instance each time.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backControl()) {
				goBack();
			} else if (v == addControl()) {
				barcodeEnterAction();
			} else if (v == homeControl()) {
				gotoHome();
			} else if (v == cameraScannerControl()) {
				// Set before launching the scanner so that the onResume fired when the scanner
				// closes picks up any barcodes it stored in preferences.
				isCapture = true;
				Intent intent = new Intent(PalletToLocation.this,
						CaptureActivity.class);
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				intent.putExtra("ISMULTIPLE", false);
				startActivityForResult(intent, 0);
			}

		}
	};

	/**
	 * Shared by barcodeEnterAction, setvalues, the spinner setters and handleEvent; they are
	 * filled in just before handleEvent reads them.
	 */
	AtContentHolder holder = null;
	String entityCatCode = "";
	String statusCode = "";
	String refType = "";
	/**
	 * Spinner positions map to codes in the set* methods: 0 means no choice, 1 is
	 * TRUCK/VHCL/ONTRPT, 2 is WAREHOUSE/WHS/ININVT and 3 is LOC/LOC/CONTAINED.
	 */
	String[] types = { "Select", "TRUCK", "WAREHOUSE", "LOCATION" };

	@Override
	public void onResume() {

		super.onResume();
		if (isCapture) {
			receiveSharePref();
		}

	}

	/**
	 * Submits every stored barcode in turn through the same path as manual entry; if the set is
	 * null or empty, nothing happens.
	 */
	private void receiveSharePref() {

		SharedPreferences sharePref = getSharedPreferences("BARCODES",
				Context.MODE_PRIVATE);
		_barcodes = sharePref.getStringSet("BARCODES", null);
		if (_barcodes != null) {
			if (_barcodes.size() > 0) {
				for (String data : _barcodes) {
					submitAction(data);
				}
				// Cleared only after all entries are submitted, so the same scans are not checked
				// in again on a later resume.
				sharePref.edit().clear().commit();

			}

		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		SharedPreferences settings = getSharedPreferences("BARCODES",
				Context.MODE_PRIVATE);
		// Clears scans left over from an earlier session so that they cannot be submitted against
		// this pallet.
		settings.edit().clear().commit();
		isCapture = false;
		try {
			setIntentValue();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		// The layout must be set before initialize and attachListener, because their getters
		// resolve views with findViewById.
		setContentView(R.layout.activity_pallettolocation);
		initialize();
		attachListener();
	}

	private TableRow typeContainerControl() {
		if (_trConType == null) {
			_trConType = (TableRow) findViewById(R.id.trType);
		}
		return _trConType;
	}

	private void attachListener() {
		homeControl().setOnClickListener(Button_OnClick);
		backControl().setOnClickListener(Button_OnClick);
		addControl().setOnClickListener(Button_OnClick);
		cameraScannerControl().setOnClickListener(Button_OnClick);
		homeControl().setOnClickListener(Button_OnClick);
	}

	protected void gotoHome() {
		Utils.changeActivity(PalletToLocation.this,
				AssetTrackerHomeActivity.class);

	}

	private ImageView homeControl() {
		if (_imgHomeControl == null) {
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		}
		return _imgHomeControl;
	}

	private void initialize() {
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		backControl();
		cameraScannerControl();
		addControl();
		barcodeControl();
		typeControl();
	}

	/**
	 * If the barcode is unknown and no type is chosen, it reveals the type row and stops;
	 * otherwise it fills the codes and checks the pallet in, and an empty field only shows a
	 * toast.
	 */
	public void barcodeEnterAction() {
		if (!StringUtil.isEmpty(StringUtil.toString(barcodeControl().getText()))) {
			holder = GenericDAO.getEntityInfo(barcodeControl().getText()
					.toString());
			// Case shown: a new barcode with the spinner still on "Select" (position 0) cannot be
			// given a container type, so nothing is saved.
			if (holder == null
					&& (typeControl().getSelectedItemPosition() == 0)) {
				typeContainerControl().setVisibility(View.VISIBLE);
				Utils.showToast(PalletToLocation.this,
						"Please select container type");
				return;
			} else {
				if (holder != null) {
					typeContainerControl().setVisibility(View.GONE);
					entityCatCode = holder.getEntityCode();
					setvalues();
				}
				// A chosen type overrides the values from setvalues; for example, a stored TRUCK
				// with the spinner at position 2 is saved as WAREHOUSE, WHS and ININVT.
				if (typeControl().getSelectedItemPosition() > 0) {
					setRefType();
					setStatusCode();
					setEntityCatCode();
				}
				// handleEvent must run before the field is cleared, because createNewLocation
				// reads the barcode from the field again.
				handleEvent(barcodeControl().getText().toString());
				barcodeControl().setText("");
			}
		} else {
			Utils.showToast(PalletToLocation.this,
					"Please enter location barcode");
		}
	}

	/**
	 * Maps the stored entity code onto the codes used for check-in; "LOCATION", and the "LOC"
	 * that a new location is stored under, become "LOC". An unmatched code leaves all three
	 * fields as they were.
	 */
	private void setvalues() {
		if ("TRUCK".equalsIgnoreCase(entityCatCode)) {
			entityCatCode = "TRUCK";
			refType = "VHCL";
			statusCode = "ONTRPT";
		} else if ("WAREHOUSE".equalsIgnoreCase(entityCatCode)) {
			entityCatCode = "WAREHOUSE";
			refType = "WHS";
			statusCode = "ININVT";
		} else if ("LOCATION".equalsIgnoreCase(entityCatCode) || "LOC".equalsIgnoreCase(entityCatCode)) {
			entityCatCode = "LOC";
			refType = "LOC";
			statusCode = "CONTAINED";
		}

	}

	/**
	 * Uses the existing equipment record's GUID as the parent, or creates a new container entry
	 * for an unknown barcode, then writes the check-in with a fresh GUID and a UTC timestamp.
	 */
	private void handleEvent(String value) {
		String parentGuId = "";
		AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(value);
		if (ach != null) {
			parentGuId = ach.getGuIdTx();
		} else {
			parentGuId = createNewLocation();
		}
		String guid = StringUtil.getGuid();
		String ts = StringUtil.getUTCTime();
		AssetTrackingUtils atUtils = new AssetTrackingUtils(this);
		// The same parentGuId is passed in two argument positions, and _barCode is the pallet
		// barcode from the launching Intent, which may be null if the extras were missing.
		atUtils.checkAssetsIntoContainer(guid, parentGuId, "", parentGuId,
				getRefType(), value, "1", "1", SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,
				_barCode, getStatusCode(), ts, entityCatCode);

		Utils.showToastMessage(PalletToLocation.this,
				"Pallet succesfully send to location " + value);

		// Leaving the screen after each check-in means that, when several stored scans are
		// submitted, each one still runs its own full check-in.
		goBack();
	}

	// creates a new container holder entry for the entered location barcode
	private String createNewLocation() {
		String guid = StringUtil.getGuid();
		// The new entry uses entityCatCode as set by barcodeEnterAction, for example "LOC" when
		// the spinner is at position 3.
		return GenericDAO.createNewEntryInCHolder(guid, barcodeControl()
				.getText().toString(), entityCatCode);
	}

	/**
	 * The "FROM"="RETURN" extra tells LoadToPalletActivity that it is being reopened from this
	 * screen.
	 */
	protected void goBack() {
		Intent intent = new Intent(this, LoadToPalletActivity.class);
		intent.putExtra("FROM", "RETURN");
		startActivity(intent);
		finish();
	}

	private EditText barcodeControl() {
		if (_barcodeControl == null) {
			_barcodeControl = (EditText) findViewById(R.id.et_locBarcode);
		}
		return _barcodeControl;
	}

	private ImageView addControl() {
		if (_imgEnLocationId == null) {
			_imgEnLocationId = (ImageView) findViewById(R.id.img_loc);
		}
		return _imgEnLocationId;
	}

	private ImageView cameraScannerControl() {
		if (_imgCameraScanner == null) {
			_imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
		}
		return _imgCameraScanner;
	}

	private Button backControl() {
		if (_btnBack == null) {
			_btnBack = (Button) findViewById(R.id.btn_back);
		}
		return _btnBack;
	}

	/**
	 * If the Intent has no extras, the NullPointerException is caught and the pallet barcode, name
	 * and ref GUID stay null.
	 */
	private void setIntentValue() {
		try {
			extra = getIntent().getExtras();
			_barCode = extra.getString("BARCODE");
			_name = extra.getString("NAME");
			_refGuId = extra.getString("REFGUID");

		} catch (Throwable tr) {
			tr.printStackTrace();
		}

	}

	// this method is callled from bluetooth scanner class.
	@Override
	public void submitAction(String data) {
		barcodeControl().setText(data);
		barcodeEnterAction();

	}

	/**
	 * Results are parsed with the ZXing IntentIntegrator and are submitted only when no dialog is
	 * held in _adlg and the contents are non-empty.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		if (_adlg == null) {
			if (result != null) {
				String contents = result.getContents();
				if (contents != null && contents.length() > 0) {
					submitAction(contents);
				}
			}
		}
	}

	/**
	 * Position 0 never reaches this method, because barcodeEnterAction calls it only for positions
	 * above 0.
	 */
	private void setEntityCatCode() {
		switch (typeControl().getSelectedItemPosition()) {
		case 1:
			entityCatCode = "TRUCK";
			break;
		case 2:
			entityCatCode = "WAREHOUSE";
			break;
		case 3:
			entityCatCode = "LOC";
			break;
		default:
			refType = "";
			break;
		}
	}

	private void setRefType() {
		switch (typeControl().getSelectedItemPosition()) {
		case 1:
			refType = "VHCL";
			break;
		case 2:
			refType = "WHS";
			break;
		case 3:
			refType = "LOC";
			break;
		default:
			refType = "";
			break;
		}
	}

	private void setStatusCode() {
		switch (typeControl().getSelectedItemPosition()) {
		case 1:
			statusCode = "ONTRPT";
			break;
		case 2:
			statusCode = "ININVT";
			break;
		case 3:
			statusCode = "CONTAINED";
			break;
		default:
			statusCode = "";
			break;
		}
	}

	private String getRefType() {
		return refType;
	}

	private String getStatusCode() {
		return statusCode;
	}

	/**
	 * Builds the spinner adapter over types only on the first call, so later calls reuse the same
	 * adapter and selection.
	 */
	private Spinner typeControl() {
		if (_spinType == null) {
			_spinType = (Spinner) findViewById(R.id.spinConType);
			ArrayAdapter<String> wsheetadap = new ArrayAdapter<String>(this,
					R.layout.spinner_text, types);
			_spinType.setAdapter(wsheetadap);
			wsheetadap
					.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		}
		return _spinType;
	}

	/**
	 * The hardware back key always goes to LoadToPalletActivity, and every other key returns false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent ke) {
		boolean handled = false;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		}
		return handled;

	}
}
