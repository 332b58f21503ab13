/*
 * Lets the user pick a pallet by typing or scanning its barcode, then hands that pallet to the
 * equipment scan screen. Typed text, Bluetooth scanner events, the camera screen's
 * shared-preference handoff and onActivityResult all go through submitAction, which writes the
 * barcode into the text field and runs barcodeEnterAction, so every source passes the same checks.
 * handleEvent checks the barcode against the loss table first and then against the CNTR type. A
 * match opens EquipmentScanActivity with a found or newly created container id. Either kind of
 * conflict opens a non-cancelable dialog whose Ok takes that same route.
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

public class LoadToPalletActivity extends Activity implements BTEventListener {
    /**
     * Value of the FROM extra, passed on unchanged to every screen this one opens; it stays null
     * when the launching intent carries no extras.
     */
    private String _from = null;
    private ImageView _imgEnPalletId;
    private Button _btnBack;
    private Button _btnPalletList;
    private EditText _etPalletBarcode;
    private ImageView _imgCameraScanner;
    private ImageView _imgHomeControl;
    /**
     * Gate for onActivityResult: scan results are handled only while this is null, and this class
     * never assigns it.
     */
    private AlertDialog _adlg;
    private Set<String> _barcodes;
    /**
     * True once the camera screen has been opened, and onResume reads the shared-preference
     * handoff only then. onCreate resets the initial true to false, so the first resume after
     * creation skips the read.
     */
    private boolean isCapture = true;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.windowNoTitleFeature(this);
        // Clearing the BARCODES store first discards barcodes left from an earlier camera session,
        // so they are not submitted when this screen later resumes.
        SharedPreferences settings = getSharedPreferences("BARCODES", MODE_PRIVATE);
        settings.edit().clear().commit();
        isCapture = false;
        setContentView(R.layout.activity_loadtopallet);
        initialize();
        setIntentValue();
        attachListener();
        // Registered last, after the layout and views are in place, so Bluetooth events only reach
        // this screen once its text field can be found.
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
        // A null or empty set means nothing was scanned. Barcodes are submitted in the set's
        // iteration order, which a Set does not define. The store is cleared only afterwards, so a
        // later resume does not submit the same barcodes again.
        if (_barcodes != null && _barcodes.size() > 0) {
            for (String data : _barcodes) {
                submitAction(data);
            }
            sharePref.edit().clear().commit();
        }
    }


    private void setBlueToothInitializer() {
        // Without a connected socket there is no scanner stream, so no processor is started. The
        // processor lives in CachedInfo: it is created and started on its own thread only when
        // none exists yet. Every screen that reaches this code registers itself as the listener,
        // so events go to the most recent one.
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(this);
                Thread t = new Thread(CachedInfo._btProcessor);
                t.start();
            }
            CachedInfo._btProcessor.setEventListener(this);
        }
    }

    private void attachListener() {
        homeControl().setOnClickListener(Button_OnClick);
        palletListControl().setOnClickListener(Button_OnClick);
        addControl().setOnClickListener(Button_OnClick);
        backControl().setOnClickListener(Button_OnClick);
        cameraScannerControl().setOnClickListener(Button_OnClick);
    }

    private void setIntentValue() {
        // getExtras() returns null when the intent has no extras; the resulting exception is
        // caught here and _from stays null.
        try {
            _from = getIntent().getExtras().getString("FROM");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each view getter finds its view on first use and caches it. They therefore work in any order
     * after setContentView, and the click listener can compare against them by reference.
     */
    private ImageView homeControl() {
        if (_imgHomeControl == null) {
            _imgHomeControl = (ImageView) findViewById(R.id.img_control);
        }
        return _imgHomeControl;
    }

    private void initialize() {
        // Only the home control is made visible; the other calls just fill the cached view fields.
        homeControl().setVisibility(View.VISIBLE);
        backControl();
        palletListControl();
        addControl();
        cameraScannerControl();
        palletBarcodeControl();
    }

    private Button backControl() {
        if (_btnBack == null) {
            _btnBack = (Button) findViewById(R.id.btn_back);
        }
        return _btnBack;
    }

    private Button palletListControl() {
        if (_btnPalletList == null) {
            _btnPalletList = (Button) findViewById(R.id.btn_truckList);
        }
        return _btnPalletList;
    }

    private EditText palletBarcodeControl() {
        if (_etPalletBarcode == null) {
            _etPalletBarcode = (EditText) findViewById(R.id.et_truckBarcode);
        }
        return _etPalletBarcode;
    }

    private ImageView cameraScannerControl() {
        if (_imgCameraScanner == null) {
            _imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
        }
        return _imgCameraScanner;
    }

    private ImageView addControl() {
        if (_imgEnPalletId == null) {
            _imgEnPalletId = (ImageView) findViewById(R.id.img_truck);
        }
        return _imgEnPalletId;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = false;
        // Back goes to the home screen rather than to the previous activity. Other keys return
        // false without calling the superclass method.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, AssetTrackerHomeActivity.class);
            handled = true;
        }
        return handled;
    }

    protected void gotoHome() {
        Utils.changeActivity(this, AssetTrackerHomeActivity.class);
    }

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch works by comparing the clicked view with the cached controls by reference.
            if (v == addControl()) {
                barcodeEnterAction();
            } else if (v == homeControl()) {
                gotoHome();
            } else if (v == palletListControl()) {
                // The list screen receives KEY CNTR, FROM, and this class's full and local names.
                // This screen then finishes.
                Intent intent = new Intent(LoadToPalletActivity.this, PalletListActivity.class);
                intent.putExtra("KEY", "CNTR");
                intent.putExtra("FROM", _from);
                intent.putExtra("CLASS", LoadToPalletActivity.this.getClass().getName());
                intent.putExtra("SIMPLECLASS", LoadToPalletActivity.this.getLocalClassName());
                startActivity(intent);
                finish();
            } else if (v == cameraScannerControl()) {
                // The camera screen is started with startActivity rather than for a result, so its
                // barcodes come back through the BARCODES shared preferences read in onResume.
                // Setting isCapture turns that read on.
                isCapture = true;
                Intent intent = new Intent(LoadToPalletActivity.this, CaptureActivity.class);
                intent.putExtra("ISMULTIPLE", false);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivity(intent);
            } else if (v == backControl()) {
                Utils.changeActivity(LoadToPalletActivity.this, AssetTrackerHomeActivity.class);
            }
        }
    };

    @Override
    public void submitAction(String data) {
        // Writing the barcode into the field first makes scanner input go through the same
        // emptiness check and clearing as typed input.
        this.palletBarcodeControl().setText(data);
        this.barcodeEnterAction();
    }

    @Override
    public void barcodeEnterAction() {
        // handleEvent runs before the field is cleared. A conflict dialog it shows does not block,
        // so the field is already empty by the time the user answers it.
        if (!StringUtil.isEmpty(StringUtil.toString(palletBarcodeControl().getText()))) {
            handleEvent(palletBarcodeControl().getText().toString());
            palletBarcodeControl().setText("");
        } else {
            Utils.showToast(this, "Please enter pallet barcode");
        }
    }

    private void handleEvent(String value) {
        // The loss table is checked before the type. A barcode with a loss record therefore always
        // gets the loss dialog, even if it would pass as a pallet.
        if (!isLoss(value)) {
            boolean flag = isValidPallete(value);
            if (flag) {
                // An existing container's id is reused; otherwise createNewPallet supplies the id,
                // so the scan screen always receives a REFGUID from one of the two.
                EquipmentMaster container = GenericDAO.getContainerByBarCode(value, "CNTR");
                String guid;
                if (container != null) {
                    guid = container.id();

                } else {
                    guid = createNewPallet(value);
                }
                // The scan screen gets the barcode, the id, type CNTR and status CONTAINED, and
                // this screen finishes.
                Intent intent = new Intent(LoadToPalletActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "CNTR");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "CNTR");
                intent.putExtra("STATUSCODE", "CONTAINED");
                intent.putExtra("CLASS", LoadToPalletActivity.this.getClass().getName());


                startActivity(intent);
                finish();
            } else {
                showPromptToSave(value);
            }
        } else {
            showLossPromptToSave(value);
        }
    }

    private void showPromptToSave(final String value) {
        // eq is passed as it is to the message builder, including when no equipment matches the
        // barcode.
        final EquipmentMaster eq = GenericDAO.getEquipment(value);

        AlertDialog.Builder dlg = new AlertDialog.Builder(LoadToPalletActivity.this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getEquipmentConflictMessage(eq, value, "Pallete")));
        // Ok accepts the barcode as a pallet anyway, running the same lookup-or-create and
        // navigation as the valid path in handleEvent.
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EquipmentMaster container = GenericDAO.getContainerByBarCode(value, "CNTR");
                String guid;
                if (container != null) {
                    guid = container.id();
                } else {
                    guid = createNewPallet(value);
                }
                Intent intent = new Intent(LoadToPalletActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "CNTR");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "CNTR");
                intent.putExtra("STATUSCODE", "CONTAINED");
                intent.putExtra("CLASS", LoadToPalletActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                palletBarcodeControl().setText("");
            }
        });
        // Not cancelable, so the dialog closes only through Ok or Cancel.
        dlg.setCancelable(false);
        dlg.show();
    }

    private boolean isValidPallete(String barCode) {
        // The type check is delegated to Utils with code CNTR. False sends the barcode to the
        // equipment conflict dialog.
        return Utils.isValidType(barCode, "CNTR");
    }

    private void showLossPromptToSave(final String value) {
        // Works like showPromptToSave, but the message is built from the matching loss record. Ok
        // still registers the barcode as a pallet.
        final Loss loss = GenericDAO.getLoss(value);

        AlertDialog.Builder dlg = new AlertDialog.Builder(LoadToPalletActivity.this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getLossConflictMessage(loss, value, "Pallete")));
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EquipmentMaster container = GenericDAO.getContainerByBarCode(value, "CNTR");
                String guid;
                if (container != null) {
                    guid = container.id();
                } else {
                    guid = createNewPallet(value);
                }
                Intent intent = new Intent(LoadToPalletActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "CNTR");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "CNTR");
                intent.putExtra("STATUSCODE", "CONTAINED");
                intent.putExtra("CLASS", LoadToPalletActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                palletBarcodeControl().setText("");
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    private boolean isLoss(String barCode) {
        Loss loss = GenericDAO.getLoss(barCode);
        return loss != null;
    }

    private String createNewPallet(String barCode) {
        // A fresh GUID is generated here, but the id used afterwards is whatever
        // createNewEquipment returns for type CNTR and name Container.
        String guid = StringUtil.getGuid();
        return GenericDAO.createNewEquipment(guid, barCode, "CNTR", "Container");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-empty scanned contents go through submitAction like any other barcode. Empty or null
        // contents and a null parse result are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (_adlg == null) {
            if (result != null) {
                String contents = result.getContents();
                if (contents != null && contents.length() > 0) {
                    submitAction(contents);
                }
            }
        }
    }

}
