/*
 * Lets the user pick a truck by typing or scanning its barcode, then hands it to the equipment
 * scan screen with type VHCL and status ONTRPT. Typed text, Bluetooth scanner events,
 * onActivityResult and the camera screen's shared-preference handoff all go through submitAction,
 * which fills the text field and runs barcodeEnterAction. handleEvent tests the loss table first
 * and then the VHCL type. A match opens EquipmentScanActivity with a found or newly created
 * content-holder id, and a conflict opens a non-cancelable dialog whose Ok takes that same route.
 * Views are looked up once in initialize, which has to run before attachListener.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.btutils.BTEventListener;
import com.fenrotix.assettracker.util.btutils.BTStreamProcessor;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Set;

public class LoadToTruckActivity extends Activity implements BTEventListener {
    /**
     * The FROM extra is passed on unchanged to the scan and truck list screens, and it stays null
     * when the intent has no extras.
     */
    private String _from = null;
    private ImageView _imgEnTruckId;
    private Button _btnBack;
    private Button _btnTruckList;
    private EditText _etTruckBarcode;
    private ImageView _imgCameraScanner;
    /**
     * Scan results in onActivityResult are handled only while this is null, and this class never
     * assigns it.
     */
    private AlertDialog _adlg;
    private Set<String> _barcodes;
    /**
     * Set when the camera opens, so onResume reads the shared-preference handoff. onCreate resets
     * it to false, so the first resume skips the read.
     */
    private boolean isCapture = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.windowNoTitleFeature(this);
        // Clearing the store drops barcodes from an earlier camera session so they are not
        // submitted on a later resume.
        SharedPreferences settings = getSharedPreferences("BARCODES", MODE_PRIVATE);
        settings.edit().clear().commit();
        isCapture = false;
        setContentView(R.layout.activity_loadtotruck);
        // attachListener reads the view fields directly, so initialize has to run first or the
        // listener calls would hit null fields.
        initialize();
        setIntentValue();
        attachListener();
        setBlueToothInitializer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCapture) receiveSharePref();
    }

    // Barcodes scanned by the camera screen are handed back through shared preferences.
    private void receiveSharePref() {
        SharedPreferences sharePref = getSharedPreferences("BARCODES", MODE_PRIVATE);
        _barcodes = sharePref.getStringSet("BARCODES", null);
        // Each stored barcode is submitted, in an order the Set does not define. The store is
        // cleared only afterwards, so a later resume does not repeat them.
        if (_barcodes != null && _barcodes.size() > 0) {
            for (String data : _barcodes) {
                submitAction(data);
            }
            sharePref.edit().clear().commit();
        }
    }

    private void setIntentValue() {
        // With no extras, getExtras() is null, the exception is caught, and _from stays null.
        try {
            _from = getIntent().getExtras().getString("FROM");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void attachListener() {
        _btnTruckList.setOnClickListener(Button_OnClick);
        _btnBack.setOnClickListener(Button_OnClick);
        _imgEnTruckId.setOnClickListener(Image_OnClick);
        _imgCameraScanner.setOnClickListener(Image_OnClick);
    }

    private void setBlueToothInitializer() {
        // The shared processor is created and started on its own thread only if none exists yet.
        // Every screen that reaches this code makes itself the listener, so events go to the
        // latest one.
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(this);
                Thread t = new Thread(CachedInfo._btProcessor);
                t.start();
            }
            CachedInfo._btProcessor.setEventListener(this);
        }
    }

    private void initialize() {
        // The views are looked up once, and every other method uses these fields directly.
        _btnBack = (Button) findViewById(R.id.btn_back);
        _btnTruckList = (Button) findViewById(R.id.btn_truckList);
        _imgEnTruckId = (ImageView) findViewById(R.id.img_truck);
        _imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
        _etTruckBarcode = (EditText) findViewById(R.id.et_truckBarcode);
    }

    protected void handleEvent(String value) {
        // A barcode with a loss record always gets the loss dialog, even if it would pass the
        // truck type check.
        if (!isLoss(value)) {
            if (!isValidTruck(value)) {
                showPromptToSave(value);
            } else {
                // The lookup reads the text field rather than value. The two match because
                // barcodeEnterAction clears the field only after handleEvent returns. The record
                // is searched under TRUCK, while the type check used VHCL.
                AtContentHolder container = GenericDAO.getEquipmentMasterByBarCode(_etTruckBarcode.getText().toString(), "TRUCK");
                String guid;
                if (container != null) {
                    guid = container.getGuIdTx();

                } else {
                    guid = createNewTruck(value);
                }
                // The scan screen gets the barcode and id, type VHCL and status ONTRPT, and this
                // screen finishes.
                Intent intent = new Intent(LoadToTruckActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "TRUCK");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "VHCL");
                intent.putExtra("STATUSCODE", "ONTRPT");
                intent.putExtra("CLASS", LoadToTruckActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        } else {
            showLossPromptToSave(value);
        }
    }

    private boolean isLoss(String barCode) {
        Loss loss = GenericDAO.getLoss(barCode);
        return loss != null;
    }

    private void showPromptToSave(final String value) {
        // eq is passed as it is to the message builder, including when no equipment matches.
        final EquipmentMaster eq = GenericDAO.getEquipment(value);
        AlertDialog.Builder dlg = new AlertDialog.Builder(LoadToTruckActivity.this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getEquipmentConflictMessage(eq, value, "Truck")));
        // Ok accepts the barcode as a truck anyway, looking up or creating its content-holder
        // entry and navigating as the valid path does.
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AtContentHolder container = GenericDAO.getEquipmentMasterByBarCode(value, "TRUCK");
                String guid;
                if (container != null) {
                    guid = container.getGuIdTx();
                } else {
                    guid = createNewTruck(value);
                }
                Intent intent = new Intent(LoadToTruckActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "TRUCK");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "VHCL");
                intent.putExtra("STATUSCODE", "ONTRPT");
                intent.putExtra("CLASS", LoadToTruckActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });
        // Cancel only closes the dialog. The field was already cleared by barcodeEnterAction when
        // the dialog appeared.
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    private void showLossPromptToSave(final String value) {
        // Same flow as showPromptToSave, except that the message comes from the loss record.
        final Loss loss = GenericDAO.getLoss(value);
        AlertDialog.Builder dlg = new AlertDialog.Builder(LoadToTruckActivity.this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getLossConflictMessage(loss, value, "Truck")));
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AtContentHolder container = GenericDAO.getEquipmentMasterByBarCode(value, "TRUCK");
                String guid;
                if (container != null) {
                    guid = container.getGuIdTx();
                } else {
                    guid = createNewTruck(value);
                }
                Intent intent = new Intent(LoadToTruckActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "TRUCK");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "VHCL");
                intent.putExtra("STATUSCODE", "ONTRPT");
                intent.putExtra("CLASS", LoadToTruckActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    private boolean isValidTruck(String barCode) {
        // A barcode counts as a truck when Utils accepts it for type VHCL. False leads to the
        // equipment conflict dialog.
        return Utils.isValidType(barCode, "VHCL");
    }

    private String createNewTruck(String barCode) {
        String guid = StringUtil.getGuid();
        // Creates a content-holder entry under TRUCK rather than an equipment record. The returned
        // id, not necessarily the GUID generated here, becomes REFGUID.
        return GenericDAO.createNewEntryInCHolder(guid, barCode, "TRUCK");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Only non-empty contents are submitted. A null parse result or empty contents leave the
        // screen unchanged.
        if (_adlg == null) {
            if (result != null) {
                String contents = result.getContents();
                if (contents != null && contents.length() > 0) {
                    submitAction(contents);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always returns to the home screen. Other keys return false without calling the
        // superclass method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, AssetTrackerHomeActivity.class);
            handled = true;
        }
        return handled;
    }

    private View.OnClickListener Image_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == _imgEnTruckId) {
                barcodeEnterAction();
            } else if (v == _imgCameraScanner) {
                // The camera is opened for a result with request code 0, and isCapture is set as
                // well, so onResume also reads the shared-preference handoff.
                isCapture = true;
                Intent intent = new Intent(LoadToTruckActivity.this, CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                intent.putExtra("ISMULTIPLE", false);
                startActivityForResult(intent, 0);
            }
        }
    };

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is attached only to the truck list and back buttons, so any click
            // other than the truck list returns to home.
            if (view == _btnTruckList) {
                Intent intent = new Intent(LoadToTruckActivity.this, TruckListActivity.class);
                intent.putExtra("KEY", "TRUCK");
                intent.putExtra("FROM", _from);
                intent.putExtra("CLASS", LoadToTruckActivity.this.getClass().getName());
                intent.putExtra("SIMPLECLASS", LoadToTruckActivity.this.getLocalClassName());
                startActivity(intent);
                finish();
            } else {
                Utils.changeActivity(LoadToTruckActivity.this, AssetTrackerHomeActivity.class);
            }
        }
    };

    @Override
    public void submitAction(String data) {
        // Filling the field first sends scanner input through the same check and clearing as typed
        // input.
        this._etTruckBarcode.setText(data);
        this.barcodeEnterAction();
    }

    @Override
    public void barcodeEnterAction() {
        // handleEvent reads the field before it is cleared. An empty field only shows a toast and
        // never reaches handleEvent.
        if (!StringUtil.isEmpty(StringUtil.toString(_etTruckBarcode.getText()))) {
            handleEvent(_etTruckBarcode.getText().toString());
            _etTruckBarcode.setText("");
        } else {
            Utils.showToast(this, "Please enter truck barcode");
        }
    }
}
