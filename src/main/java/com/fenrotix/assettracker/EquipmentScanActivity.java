package com.fenrotix.assettracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.AtContentHolderDetails;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.BTSettingsDialog;
import com.fenrotix.assettracker.ui.PickBarcodePopup;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.event.EquipDownloadHandler;
import com.fenrotix.assettracker.util.AssetTrackingUtils;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.btutils.BTEventListener;
import com.fenrotix.assettracker.util.btutils.BTStreamProcessor;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * Registers itself with the shared BTStreamProcessor as its event listener, so Bluetooth scanner
 * input on this screen is delivered to this activity.
 */
public class EquipmentScanActivity extends ListActivity implements
		BTEventListener {
	private Bundle extra;
	private ImageView _imgvSettings;
	private ImageView _imgvAddEquip;
	private EditText _etEqBarcode;
	private ImageView _imgContainer;
	private ImageView _imgHomeControl;
	private ImageView _imgGoNext;
	private Button _btnBack;
	private TextView _tvHeader;
	/**
	 * Screen mode: "TRUCK", "LOSS", "CNTR" or anything else; it selects the header text, the
	 * container image and whether the next button shows.
	 */
	private String _key;
	private AlertDialog _adlg;
	/**
	 * Barcodes saved while this screen is open, created lazily by getTempBarcode;
	 * barcodeEnterAction rejects repeats against it.
	 */
	private ArrayList<String> tempBarcode;
	/**
	 * Non-null only while a batch or a single conflict is being handled; submitAction uses its
	 * null-ness to decide between collecting a barcode and opening a dialog at once.
	 */
	ArrayList<String> alBarcodes;
	private ImageView _imgCameraScanner;
	private UITableView mTableView;
	private String _name;
	private String _barCode;
	private String _type;
	private String _parentGuId;
	private String _statusCode;
	/**
	 * Fully qualified class name of the screen that opened this one; goBack resolves it with
	 * Class.forName.
	 */
	private String _intentClass;
	private String _from;
	/**
	 * When true, onResume pulls camera results from shared preferences; onCreate sets it false
	 * before the first resume, and the camera button sets it true.
	 */
	private boolean isCapture=true;
	private Set<String> _barcodes;
	DisplayMetrics dm;
	StringBuilder sb;

	@Override
		public void onResume() {
		super.onResume();
		if (isCapture) {
		
		receiveSharePref();
	}
	}
	
    /**
     * Picks up the barcodes stored under "BARCODES" in the shared preferences of the same name.
     * Each one goes through submitAction, and the store is cleared afterwards so a later resume
     * does not submit them twice. alBarcodes is recreated before the loop because submitAction
     * adds every barcode it cannot save directly to it. If anything was collected, the user
     * chooses among those barcodes in the conflict dialog; the list is then dropped, so a later
     * single scan gets a dialog of its own.
     */
    private void receiveSharePref(){
    	SharedPreferences sharePref=getSharedPreferences("BARCODES", MODE_PRIVATE);
    	_barcodes=sharePref.getStringSet("BARCODES", null);
    	// getStringSet returns the null default when the key is absent, so a resume without camera
    	// results does nothing.
    	if (_barcodes!=null && _barcodes.size()>0) {
    		alBarcodes=new ArrayList<String>();
    		for (String data : _barcodes) {
    			submitAction(data);
    			
			}
    		sharePref.edit().clear().commit();
    		if (alBarcodes!=null && alBarcodes.size()>0) {
			  showConflicts();	
			}
    		alBarcodes=null;
    	}
    }
    
    /**
     * Builds a full-screen dialog with one row per collected barcode: a checkbox labelled with the
     * barcode and a label naming why it conflicts. Must be called while alBarcodes is non-null;
     * the handlers read only the checkbox array and tags, because callers null the list straight
     * after show returns.
     */
    private void showConflicts(){
    	dm=new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	final int len=alBarcodes.size();
    	final CheckBox cb[]=new CheckBox[len];
    	final Dialog dlg=new Dialog(this);
    	dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dlg.setContentView(R.layout.conflictpopup);
    	LinearLayout lnrRows=(LinearLayout)dlg.findViewById(R.id.lnrCheckRows);
    	// Sizes the dialog root to the display's full pixel width and height, measured just above.
    	FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
    	LinearLayout ln=(LinearLayout)dlg.findViewById(R.id.root2);
    	ln.setLayoutParams(lp);
    	lnrRows.removeAllViews();
    	for ( int x = 0; x < cb.length; x++ ) {
    	    cb[x] = new CheckBox(this);
    	    cb[x].setText(alBarcodes.get(x));
    	    String type=getConflictType(alBarcodes.get(x));
    	    TextView tv=new TextView(this);
    	    tv.setText(type);
    	    tv.setTextColor(Color.BLACK);
    	    cb[x].setTextColor(Color.BLACK);
    	    // The tag carries the barcode to the save handler, since alBarcodes is gone by the
    	    // time the user taps it.
    	    cb[x].setTag(alBarcodes.get(x));
    	   TableRow tr=new TableRow(this);
    	   // Zero width with weights 0.60 and 0.40 splits each row 60:40 between the checkbox and
    	   // its type label.
    	   TableRow.LayoutParams lp1=new TableRow.LayoutParams(Utils.convertDpeqvPix(this, 0), TableRow.LayoutParams.WRAP_CONTENT);
    	   lp1.weight=0.60f;
    	   lp1.setMargins(Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 5),0, 0);
    	   cb[x].setLayoutParams(lp1);
    	   TableRow.LayoutParams lp2=new TableRow.LayoutParams(Utils.convertDpeqvPix(this, 0), TableRow.LayoutParams.WRAP_CONTENT);
    	   lp2.weight=0.40f;
    	   lp2.setMargins(Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 5),0, 0);
    	   tv.setLayoutParams(lp2);
    	   tr.addView(cb[x]);
    	   tr.addView(tv);
    	   lnrRows.addView(tr);
    	}
    	ImageView ivCancel=(ImageView)dlg.findViewById(R.id.imageView);
    	ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
    	ImageView ivSave=(ImageView)dlg.findViewById(R.id.imageView2);
    	ivSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   
				int len=cb.length;
				for (int k = 0; k < len; k++) {
					// Each checked barcode is written to the edit text and run through
					// barcodeEnterAction in turn. The duplicate check still applies, and each save
					// clears the field before the next one is written.
					if (cb[k].isChecked()) {
						textController().setText(cb[k].getTag().toString());
						barcodeEnterAction();
					}
				}
				dlg.dismiss();
			}
		});
		dlg.show();
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.windowNoTitleFeature(this);
		// Clearing the preferences here keeps camera results left from an earlier screen from
		// being submitted on this screen's first resume.
		SharedPreferences settings = getSharedPreferences("BARCODES", MODE_PRIVATE);
		settings.edit().clear().commit();
		isCapture=false;
		// Errors while reading extras are only logged, so fields that were not reached stay null.
		try {
			setIntentValue();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The order matters: initialize uses _key and _name for the header, setDrawable and
		// attachListener need the views that initialize finds, and the list is loaded after the
		// table is cleared.
		setContentView(R.layout.activity_equipmentscan);

		initialize();
		deleteRecords();
        setDrawable();
		attachListener();
		setBlueToothInitializer();
		loadEquipments();
	}
	
	/**
	 * Removes every row of AT_CONTENT_HOLDER_DETAILS; a failure is logged and onCreate carries on.
	 */
	private void deleteRecords() {
		String sql = "DELETE FROM AT_CONTENT_HOLDER_DETAILS";
		try {
			GenericDAO.deleteInfo(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * TRUCK shows the truck image and LOSS the house. Every other key, including CNTR and null,
	 * shows the packing image.
	 */
	private void setDrawable() {

		if ("TRUCK".equalsIgnoreCase(_key))
			_imgContainer.setImageResource(R.drawable.scanto_loadtruck);
	
		else if ("LOSS".equalsIgnoreCase(_key))
			_imgContainer.setImageResource(R.drawable.house);
		else
			_imgContainer.setImageResource(R.drawable.packing);

	}

	/**
	 * Only runs when a Bluetooth socket is cached. The processor and its reader thread are created
	 * once and kept in CachedInfo; later screens only re-point its listener, so scanner input goes
	 * to the most recently created screen.
	 */
	private void setBlueToothInitializer() {

		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				Thread t = new Thread(CachedInfo._btProcessor);
				t.start();
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	/**
	 * set all equipment entered for particular base barcode (truck, loss, etc)
	 */
	private void loadEquipments() {
		

		// Clears the table before re-adding rows, so the reload after each save does not duplicate
		// entries; commit then renders the rows.
		if (mTableView.getChildCount() != 0)
			mTableView.clear();
		ArrayList<AtContentHolderDetails> achDet = GenericDAO
				.getContentHolderDetails(_barCode);

		if (achDet != null) {
			for (AtContentHolderDetails holderDet : achDet) {
				mTableView.addBasicItem(holderDet.getUniqueName(),
						holderDet._name, holderDet._guid,
						"AT_CONTENT_HOLDER_DETAILS");
			}
		}
		mTableView.commit();
		
	}

	/*
	 * get value from extras
	 */
	private void setIntentValue() {
		// KEY and CLASS are read with toString, so a missing one throws and the outer catch skips
		// every extra after it. FROM has its own try, so a missing FROM leaves _from null and
		// reading continues.
		try {
			extra = getIntent().getExtras();
			_key = extra.getString("KEY").toString();
			try {
				_from = extra.getString("FROM").toString();
			} catch (Exception e) {
				e.printStackTrace();

			}
			_intentClass = extra.getSerializable("CLASS").toString();
			_type = extra.getString("TYPE");
			_barCode = extra.getString("BARCODE");
			_name = extra.getString("NAME");
			_parentGuId = extra.getString("REFGUID");
			_statusCode = extra.getString("STATUSCODE");
		} catch (Throwable e) {
			e.printStackTrace();

		}

	}

	/*
	 * attach listener to views
	 */
	private void attachListener() {
		_btnBack.setOnClickListener(Button_OnClick);
		_imgvSettings.setOnClickListener(ImageView_OnCLick);
		_imgvAddEquip.setOnClickListener(ImageView_OnCLick);
		_imgCameraScanner.setOnClickListener(ImageView_OnCLick);
		nextControl().setOnClickListener(ImageView_OnCLick);
		homeControl().setOnClickListener(ImageView_OnCLick);
	}

	protected void gotoHome() {
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}

	protected void downloadEquipmentMaster() {
		EquipDownloadHandler handler = new EquipDownloadHandler(this);
		handler.execute("");

	}

	/**
	 * Home is always shown, and calling nextControl applies the CNTR-only visibility of the next
	 * button.
	 */
	private void initialize() {
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		_tvHeader = (TextView) findViewById(R.id.txt_eq_header_txt);
		_tvHeader.setText("" + getTextView(getValue()));
		_tvHeader.setBackgroundResource(R.drawable.cell_shape_white);
		_btnBack = (Button) findViewById(R.id.btn_back);
		_imgvSettings = (ImageView) findViewById(R.id.imgSettings);
		_imgvAddEquip = (ImageView) findViewById(R.id.imgAddEquip);
		_imgContainer = (ImageView) findViewById(R.id.img_cont);
		_imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
		_etEqBarcode = (EditText) findViewById(R.id.etEqpBarcode);
		mTableView = (UITableView) findViewById(R.id.uITabAsset);
		nextControl();
	}

	/**
	 * Looks up the view lazily and caches it; the click listener compares clicked views against
	 * this same instance.
	 */
	private ImageView homeControl() {
		if (_imgHomeControl == null)
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		return _imgHomeControl;
	}

	/**
	 * Hands the holder's barcode, name and GUID to PalletToLocation and closes this screen.
	 */
	protected void gotoNextActivity() {
		Intent intent = new Intent(this, PalletToLocation.class);
		intent.putExtra("BARCODE", _barCode);
		intent.putExtra("NAME", _name);
		intent.putExtra("REFGUID", _parentGuId);
		startActivity(intent);
		finish();
	}

	/**
	 * Re-applies visibility on every call, so the click dispatch's call to it also resets the
	 * button: visible for CNTR only.
	 */
	private ImageView nextControl() {
		if (_imgGoNext == null)
			_imgGoNext = (ImageView) findViewById(R.id.imggoNext);

		_imgGoNext.setVisibility(View.GONE);
		if ("CNTR".equalsIgnoreCase(_key))
			_imgGoNext.setVisibility(View.VISIBLE);

		return _imgGoNext;
	}

	/**
	 * Only the text comes back, so the size and bold style set here are not carried to the header;
	 * the result equals "" + value.
	 */
	private String getTextView(String value) {
		TextView tv = new TextView(this);
		tv.setTextSize(15);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText("" + value);
		return tv.getText().toString();

	}

	/**
	 * Example: key TRUCK, empty name and barcode T12 give "TRUCK T12". LOSS with an empty name
	 * gives "". Any other key with an empty name gives "INVENTORY T12". An empty key gives "".
	 */
	private String getValue() {
		String str = "";
		if (!StringUtil.isEmpty(_key)) {
			if ("TRUCK".equalsIgnoreCase(_key)) {
				if (StringUtil.isEmpty(_name))
					str = _key + " " + _barCode;
				else
					str = _name;

			} else if ("LOSS".equalsIgnoreCase(_key)) {
				if (!StringUtil.isEmpty(_name))
					str = _name;
			} else if ("CNTR".equalsIgnoreCase(_key)) {
				if (StringUtil.isEmpty(_name)) {
					str = _key + " " + _barCode;
				} else
					str = _name;
			} else if (StringUtil.isEmpty(_name))
				str = "INVENTORY " + _barCode;
			else
				str = _name;

		}
		return str;
	}

	private ArrayList<String> getTempBarcode() {
		if (tempBarcode == null)
			tempBarcode = new ArrayList<String>();
		return tempBarcode;
	}

	/**
	 * Each call creates a new GUID and UTC timestamp, so scanning the same equipment into two
	 * holders gives two separate records.
	 */
	protected void addAssetsToDestination(EquipmentMaster master) {
		String guId = StringUtil.getGuid();
		String cdt = StringUtil.getUTCTime();
		AssetTrackingUtils atUtils = new AssetTrackingUtils(this);
		atUtils.checkAssetsIntoContainer(guId, _parentGuId, "", _parentGuId,
				_type, _barCode, "1", "1", master.accountCode(),
				master.franId(), SupervisorInfo.supervisor_id,
				master.barcode(), _statusCode, cdt, "EQP");

	}

	/**
	 * Back runs goBack and is consumed; other keys return false and are not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		}

		return handled;
	}

	/**
	 * Only barcodes that are not losses and not vehicle, container or warehouse equipment are
	 * saved directly. Everything else is collected in alBarcodes for the conflict dialog, or, when
	 * it comes alone (camera result, Bluetooth scanner), shown in a conflict dialog at once.
	 */
	@Override
	public void submitAction(String data) {

		try {
			if (!StringUtil.isEmpty(data)) {
			
			if (!isLoss(data) && isValidEquipment(data)) {
					// Goes through the edit text because barcodeEnterAction reads the barcode from
					// there rather than taking a parameter.
					textController().setText(data);
					barcodeEnterAction();

				} else if (alBarcodes != null) {
					alBarcodes.add(data);

				} else {
					alBarcodes = new ArrayList<String>();
					alBarcodes.add(data);
					showConflicts();
					alBarcodes = null;
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
        }

	}

	private EditText textController() {
		if (_etEqBarcode == null)
			_etEqBarcode = (EditText) findViewById(R.id.etEqpBarcode);

		return _etEqBarcode;
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goBack();

		}
	};

	/**
	 * Dismisses any open scan dialog, then returns to the screen named by _intentClass with KEY
	 * and FROM, so that screen can restore its mode.
	 */
	private void goBack() {

		if (_adlg != null) {
			_adlg.dismiss();
			_adlg = null;
		}
		Class<?> prevClass = null;
		try {
			prevClass = Class.forName(_intentClass);
			if (mTableView.getChildCount() != 0)
				mTableView.clear();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, prevClass);
		intent.putExtra("KEY", _key);
		intent.putExtra("FROM", _from);
		startActivity(intent);
		finish();

		// finish does not stop this method, so the session barcode list is still cleared after the
		// next screen is started.
		clearAllFields();
	}

	private void clearAllFields() {
		getTempBarcode().clear();
	}

	private ImageView.OnClickListener ImageView_OnCLick = new ImageView.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dispatches on view identity; any view not matched above, which among the registered
			// views is the camera image, falls through to the final branch and starts a capture.
			if (v == _imgvSettings) {
				BTSettingsDialog dialog = new BTSettingsDialog(
						EquipmentScanActivity.this);
				dialog.show();
			
			} else if (v == _imgvAddEquip) {
				String data=_etEqBarcode.getText().toString();
				if (!StringUtil.isEmpty(data)) {
				  
					// Losses get the loss prompt, and vehicle, container or warehouse equipment
					// gets the equipment prompt. Everything else, including barcodes with no
					// master row, goes straight to barcodeEnterAction.
					if (isLoss(data)) {
						showLossPromptToSave(data);
					}
				    else if(!isValidEquipment(data)){
						showPromptToSave(data);
					}
				    else
					barcodeEnterAction();
				    
				} else
					Utils.showToast(EquipmentScanActivity.this,
							"Barcode can't be empty");
				
			} else if (v == homeControl()) {
				gotoHome();
			}
			 else if (v == nextControl()) {
				gotoNextActivity();
			}
			
			else {
				// Setting the flag makes the next onResume read the BARCODES preferences.
				isCapture=true;
				final String DECODE_MODE = "QR_CODE_MODE";
				Intent intent = new Intent(EquipmentScanActivity.this,
						CaptureActivity.class);
				intent.putExtra("SCAN_MODE", DECODE_MODE);
				intent.putExtra("ISMULTIPLE",true);
				intent.putExtra("parentActivityName", this.getClass().getName()); 
				startActivity(intent);

			}

		}
		// Draws the icon's alpha mask blurred outward in the glow color, then the icon on top.
		// With a radius of 24 the bitmap is 24 px wider and taller and the icon sits at 12,12,
		// leaving a 12 px glow margin on each side.
		private void setGlowEffect() {
			int outerRadius = 24;
			int halfRadius = outerRadius / 2;
			int blurRadius = 16;
			int glowColor = Color.rgb(0, 192, 255);

			Bitmap src = BitmapFactory.decodeResource(getResources(),	R.drawable.img_settings);
			Bitmap alpha = src.extractAlpha();
			Bitmap bmp = Bitmap.createBitmap(
					src.getWidth() + outerRadius, 
					src.getHeight() + outerRadius,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);

			Paint paint = new Paint();
			paint.setColor(glowColor);

			paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));

			canvas.drawBitmap(alpha, halfRadius, halfRadius, paint);
			canvas.drawBitmap(src, halfRadius, halfRadius, null);

			_imgvSettings.setImageBitmap(bmp);
		}
	};

	/**
	 * Results are handled only while no scan dialog is held. After submitting the contents it
	 * starts another scan, and the dialog that initiateScan returns is kept in _adlg; while one is
	 * held, later results are ignored until goBack dismisses it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		if (_adlg == null) {
			if (result != null) {
				String contents = result.getContents();
				if (contents != null && contents.length() > 0) {
					submitAction(contents);
					_adlg = new IntentIntegrator(this).initiateScan();
				}
			}
		}
	}

	@Override
	public void barcodeEnterAction() {
		// The barcode is read from the edit text, so callers must fill it first.
		if (StringUtil.isEmpty(barcodeText())) {
			Utils.showToast(this, "Please enter barcode");
			return;
		}
		// reject barcodes already added in this session
		if (getTempBarcode() != null) {
			for (String element : getTempBarcode()) {
				// Case-insensitive, so ABC12 is rejected after abc12 has been saved.
				if (element.equalsIgnoreCase(barcodeText())) {
					Utils.showToastMessage(this,
							"Duplicate barcode not allowed!");
					_etEqBarcode.setText("");
					return;
				}

			}
		}
		saveEquipment(barcodeText());

	}

	private void addConflictingBarCodes(String barCode) {

		if (sb == null)
			;

	}

	/**
	 * True when any Loss row matches the barcode.
	 */
	private boolean isLoss(String barCode) {
		Loss loss = GenericDAO.getLoss(barCode);
		return (loss != null);
	}
	
	/**
	 * Label shown next to a conflicting barcode. A loss gives " Loss", with a leading space;
	 * equipment categories VHCL, CNTR and WHS give Vehicle, Pallete and Warehouse; anything else
	 * gives "".
	 */
	private String getConflictType(String barCode){
		String type="";
		Loss loss = GenericDAO.getLoss(barCode);
		if (loss!=null)
			type=" Loss";
		else{
			EquipmentMaster eq=GenericDAO.getEquipment(barCode);
			if (eq!=null) {
				if ("VHCL".equalsIgnoreCase(eq.entityCatCode()))
					return "Vehicle";
				 if("CNTR".equalsIgnoreCase(eq.entityCatCode()))
					 return "Pallete";
				 if("WHS".equalsIgnoreCase(eq.entityCatCode()))
					return "Warehouse";
				 
			}
		}
		
		return type;
		
	}

	/**
	 * Barcodes with no master row count as valid; only categories VHCL, CNTR and WHS are rejected.
	 */
	private boolean isValidEquipment(String barCode) {
		boolean isValid = true;
		
		EquipmentMaster eq=GenericDAO.getEquipment(barCode);
		if (eq!=null) {
			if ("VHCL".equalsIgnoreCase(eq.entityCatCode()))
				isValid = false;
			else if("CNTR".equalsIgnoreCase(eq.entityCatCode()))
				isValid = false;
			else if("WHS".equalsIgnoreCase(eq.entityCatCode()))
				isValid = false;
		}
		
		return isValid;
	}
	
	

	/**
	 * A non-cancelable prompt describing the equipment. Ok saves the text in the edit field
	 * through saveEquipment directly, so barcodeEnterAction's duplicate check does not run on this
	 * path. Cancel clears the field.
	 */
	private void showPromptToSave(final String value) {
		EquipmentMaster equipment = GenericDAO.getEquipment(value);
		AlertDialog.Builder dlg = new AlertDialog.Builder(
				EquipmentScanActivity.this);
		dlg.setTitle("Conflicting data found");
		dlg.setMessage(Html.fromHtml(Utils.getEquipmentConflictMessage(equipment,value, "Equipment")));
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				saveEquipment(barcodeText());
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				_etEqBarcode.setText("");

			}
		});

		dlg.setCancelable(false);
		dlg.show();
	}
	
	/**
	 * Same flow as showPromptToSave, with the message built from the Loss row.
	 */
	private void showLossPromptToSave(final String value) {
		Loss loss = GenericDAO.getLoss(value);
		AlertDialog.Builder dlg = new AlertDialog.Builder(
				EquipmentScanActivity.this);
		dlg.setTitle("Conflicting data found");
		dlg.setMessage(Html.fromHtml(Utils.getLossConflictMessage(loss,value, "Equipment")));
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				saveEquipment(barcodeText());
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				_etEqBarcode.setText("");

			}
		});

		dlg.setCancelable(false);
		dlg.show();
	}


	private EditText barcodeTextViewControl() {
		if (_etEqBarcode == null)
			_etEqBarcode = (EditText) findViewById(R.id.etEqpBarcode);

		return _etEqBarcode;
	}

	private String barcodeText() {

		return StringUtil.toString(barcodeTextViewControl().getText());
	}

	/**
	 * Resolves the barcode against active master rows, where ACTIVE is null, '1' or 'TRUE' in any
	 * case. No row gives a new master with a fresh GUID and the supervisor's franchise and
	 * account. One row uses that row. Several rows go to PickBarcodePopup for the user to choose.
	 */
	private void saveEquipment(String value) {

		// quotes in the barcode are doubled so they stay inside the SQL literal
		String  sql= "SELECT GUID_TX , BARCODE,FRANID,PRI_ACCT_CD" +
				" FROM EQUIPMENTMASTER WHERE BARCODE='"
				+ (value == null ? null : value.replace("'", "''"))
				+ "' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		  
		      
		     Cursor c=null;
		try {
         c=DBInitializer.getDbHelper().executeSQL(sql);
			if (c.getCount() == 0) {
				EquipmentMaster master = new EquipmentMaster();
				master.setId(StringUtil.getGuid());
				master.setBarcode(value);
				master.setFranId(SupervisorInfo.supervisor_franchise);
				master.setAccountCode(SupervisorInfo.supervisor_pri_acct_cd);
				save(master);
			} else if (c.getCount() == 1) {
				EquipmentMaster master = new EquipmentMaster();
				// Moves from before the first row onto the single result before its columns are
				// read.
				c.moveToNext();

				master.setId(c.getString(0));
				master.setBarcode(c.getString(1));
				master.setFranId(c.getString(2));
				master.setAccountCode(c.getString(3));
				save(master);
			}

			else if (c.getCount() > 1) {

				ArrayList<EquipmentMaster> alMaster = new ArrayList<EquipmentMaster>();
				while (c.moveToNext()) {
					EquipmentMaster master = new EquipmentMaster();
					master.setId(c.getString(0));
					master.setBarcode(c.getString(1));
					master.setFranId(c.getString(2));
					master.setAccountCode(c.getString(3));
					alMaster.add(master);

				}
				PickBarcodePopup popup=new PickBarcodePopup(this, alMaster);
				popup.show();
				

			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		finally{
			// Runs on every outcome, including exceptions, so the cursor is closed.
			GenericDAO.closeCursor(c);
		}
		

	}

	/**
	 * Records the asset, reloads the list and clears the field. The barcode remembered for
	 * duplicate checks is the edit text, not master's barcode, so it must be read before the field
	 * is cleared.
	 */
	@Override
	public void save(EquipmentMaster master) {

		addAssetsToDestination(master);

		loadEquipments();
		getTempBarcode().add(barcodeText());
		barcodeTextViewControl().setText("");

	}

}
