/*
 * Handles a warehouse barcode, typed or scanned, either to return equipment to inventory or, when
 * the "FROM" extra is "RECONCILE", to start a warehouse reconcile download. Barcodes come from the
 * text field, from the Bluetooth stream processor, from a camera scan result, or from a string set
 * stored under "BARCODES" in SharedPreferences and read on resume. Each path ends in submitAction,
 * then barcodeEnterAction, then handleEvent. For a return, handleEvent may first ask for
 * confirmation on a recorded loss or a non-warehouse barcode. It then resolves or creates a
 * warehouse holder GUID and hands off to EquipmentScanActivity with fixed "INVEN", "WHS" and
 * "ININVT" extras. The _from value, read once in onCreate, decides the heading, the icon and which
 * branch handleEvent takes.
 */
package com.fenrotix.assettracker;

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
import android.widget.TextView;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.ui.event.EquipmentSearchHandler;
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

public class ReturnToInventoryActivity extends ListActivity implements BTEventListener {
    private Button _btnBack, _btnInvList;
    private ImageView _imgEnInvId;
    private ImageView _imgCameraScanner;
    private EditText _etInvBarcode;
    private AlertDialog _adlg;
    private String _from;
    /**
     * Holds the last set read from preferences; it is only used inside receiveSharePref.
     */
    private Set<String> _barcodes;
    /**
     * onCreate sets this to false, so the first onResume after creation skips the preference read.
     * Opening the camera sets it to true, and nothing shown resets it except a new onCreate.
     */
    private boolean isCapture = true;

    public void onResume() {
        super.onResume();
        if(isCapture){
            receiveSharePref();
        }

    }

    /**
     * Submits every stored barcode in turn through submitAction, as if each had been scanned.
     */
    private void receiveSharePref(){
        SharedPreferences sharePref = getSharedPreferences("BARCODES", MODE_PRIVATE);
        _barcodes = sharePref.getStringSet("BARCODES", null);
        // getStringSet returns the null default when the key is absent; an empty set also skips
        // the clear.
        if (_barcodes != null && _barcodes.size() > 0) {
            for (String data : _barcodes) {
                submitAction(data);
            }
            // Clearing after submitting stops the same barcodes from being replayed on the next
            // resume; commit writes synchronously.
            sharePref.edit().clear().commit();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.windowNoTitleFeature(this);

        // clear previous barcodes
        SharedPreferences settings = getSharedPreferences("BARCODES", MODE_PRIVATE);
        settings.edit().clear().commit();
        this.isCapture = false;
        // With no extras, getExtras returns null and getString throws a NullPointerException that
        // is caught here. _from then stays null, which selects the return-to-inventory heading and
        // branch.
        try {
            setIntentValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // setContentView must run before initialize, because initialize uses findViewById.
        // setLayoutParams and attachListener both need the fields that initialize assigns.
        setContentView(R.layout.activity_retinventory);
        initialize();
        setLayoutParams();
        attachListener();
        setBlueToothInitializer();
    }

    private void setBlueToothInitializer() {
        // Runs only when CachedInfo already holds a Bluetooth socket. The stream processor is
        // created and started on its own thread only once and is shared statically. Each creation
        // of this screen repoints its listener here, so Bluetooth scans reach this submitAction.
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(this);
                Thread t = new Thread(CachedInfo._btProcessor);
                t.start();
            }
            CachedInfo._btProcessor.setEventListener(this);
        }
    }

    private void setLayoutParams() {
        // Calling equalsIgnoreCase on the literal keeps a null _from from throwing.
        if ("RECONCILE".equalsIgnoreCase(_from)) {
            ((TextView) findViewById(R.id.txt_heading)).setText(getString(R.string.reconcile_warehouse));
            ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.rec_inv_big);
            _btnBack.setText("INVEN");
        } else {
            ((TextView) findViewById(R.id.txt_heading)).setText(getString(R.string.retinventory_txt));
            ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.packing32);
        }
    }

    private void setIntentValue() {
        Bundle extras = getIntent().getExtras();
        _from = extras.getString("FROM");
    }

    private void attachListener() {
        _btnBack.setOnClickListener(Button_OnClick);
        _btnInvList.setOnClickListener(Button_OnClick);
        _imgEnInvId.setOnClickListener(Image_OnClick);
        _imgCameraScanner.setOnClickListener(Image_OnClick);
    }

    /**
     * The holder lookup uses the text field's contents under "WAREHOUSE". Callers pass that same
     * text as value.
     */
    protected void handleEvent(final String value) {
        AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(_etInvBarcode.getText().toString(),
                "WAREHOUSE");
        // Reconcile skips the loss and warehouse-type checks entirely and only starts the
        // equipment download.
        if ("RECONCILE".equalsIgnoreCase(_from)) {
            EquipmentSearchHandler handler = new EquipmentSearchHandler(this, value, "", "WHS", true);
            handler.downloadEquipments("WHS");
        } else if (!isLoss(value)) {
            if (isValidWarehouse(value)) {
                String guid;
                // An existing warehouse holder keeps its GUID; otherwise a new holder entry
                // supplies one.
                if (ach != null)
                    guid = ach.getGuIdTx();
                else
                    guid = createNewWareHouse();
                Intent intent = new Intent(this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "INVEN");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "WHS");
                intent.putExtra("STATUSCODE", "ININVT");
                intent.putExtra("CLASS", this.getClass().getName());
                startActivity(intent);
                // Finishing removes this screen, so Back from the scan screen does not return
                // here.
                finish();
            } else
                showPromptToSave(value);
        } else
            showLossPromptToSave(value);

    }

    private boolean isValidWarehouse(String barCode) {
        return Utils.isValidType(barCode, "WHS");
    }

    /**
     * Shows the loss details as HTML. Ok continues exactly like the valid-warehouse path, and
     * Cancel only clears the field. The dialog is not cancelable, so the user must pick one of the
     * two.
     */
    private void showLossPromptToSave(final String value) {
        Loss loss = GenericDAO.getLoss(value);
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getLossConflictMessage(loss, value, "Warehouse")));
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This lookup uses the confirmed value rather than re-reading the field.
                AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(value,
                        "WAREHOUSE");
                String guid;
                if (ach != null)
                    guid = ach.getGuIdTx();
                else
                    guid = createNewWareHouse();
                Intent intent = new Intent(ReturnToInventoryActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "INVEN");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "WHS");
                intent.putExtra("STATUSCODE", "ININVT");
                intent.putExtra("CLASS", ReturnToInventoryActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });

        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _etInvBarcode.setText("");
            }
        });
        // Blocks Back and outside touches, so the dialog closes only through Ok or Cancel.
        dlg.setCancelable(false);
        dlg.show();

    }

    /**
     * Asks for confirmation when the barcode is not a valid warehouse type. The Ok and Cancel
     * behaviour is the same as in showLossPromptToSave.
     */
    private void showPromptToSave(final String value) {
        // The conflict message is built from the equipment record found for this barcode.
        EquipmentMaster eq = GenericDAO.getEquipment(value);
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Conflicting data found");
        dlg.setMessage(Html.fromHtml(Utils.getEquipmentConflictMessage(eq, value, "Warehouse")));
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AtContentHolder ach = GenericDAO.getEquipmentMasterByBarCode(value,
                        "WAREHOUSE");
                String guid;
                if (ach != null)
                    guid = ach.getGuIdTx();
                else
                    guid = createNewWareHouse();
                Intent intent = new Intent(ReturnToInventoryActivity.this, EquipmentScanActivity.class);
                intent.putExtra("KEY", "INVEN");
                intent.putExtra("FROM", _from);
                intent.putExtra("BARCODE", value);
                intent.putExtra("REFGUID", guid);
                intent.putExtra("NAME", "");
                intent.putExtra("TYPE", "WHS");
                intent.putExtra("STATUSCODE", "ININVT");
                intent.putExtra("CLASS", ReturnToInventoryActivity.this.getClass().getName());
                startActivity(intent);
                finish();
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _etInvBarcode.setText("");
            }
        });
        dlg.setCancelable(false);
        dlg.show();

    }

    /**
     * Any Loss record for the barcode counts as a loss.
     */
    private boolean isLoss(String barCode) {
        Loss loss = GenericDAO.getLoss(barCode);
        return loss != null;
    }

    /**
     * Both the back button and the hardware Back key go to the home activity through this method.
     */
    protected void goBack() {
        Utils.changeActivity(this, AssetTrackerHomeActivity.class);
    }

    /**
     * Creates a "WAREHOUSE" holder keyed by a fresh GUID, using the current field text as its
     * barcode. It returns whatever createNewEntryInCHolder returns, and that becomes REFGUID.
     */
    private String createNewWareHouse() {
        String guid = StringUtil.getGuid();
        return GenericDAO.createNewEntryInCHolder(guid, _etInvBarcode.getText().toString(), "WAREHOUSE");
    }

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Only two buttons are wired to this listener, so any view that is not _btnBack is
            // treated as the inventory-list button.
            if (v == _btnBack) {
                goBack();
            } else {
                Intent intent = new Intent(ReturnToInventoryActivity.this, InventoryListActivity.class);
                intent.putExtra("KEY", "INVEN");
                intent.putExtra("FROM", _from);
                startActivity(intent);
                finish();
            }

        }
    };

    private View.OnClickListener Image_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == _imgEnInvId)
                barcodeEnterAction();
            else if (v == _imgCameraScanner) {
                // Setting the flag makes the next onResume read barcodes from preferences. Request
                // code 0 is what onActivityResult receives back.
                isCapture = true;
                Intent intent = new Intent(ReturnToInventoryActivity.this, CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Requests a single scan per launch rather than a batch.
                intent.putExtra("ISMULTIPLE", false);
                startActivityForResult(intent, 0);
            }
        }
    };

    private void initialize() {
        _btnBack = (Button) findViewById(R.id.btn_back);
        _btnInvList = (Button) findViewById(R.id.btn_invList);
        _imgEnInvId = (ImageView) findViewById(R.id.img_EnBarcode);
        _etInvBarcode = (EditText) findViewById(R.id.et_InvBarcode);
        _imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        // Back is consumed and routed to goBack. Every other key returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            goBack();
        }

        return handled;
    }

    @Override
    public void submitAction(String data) {
        // The field is filled first because barcodeEnterAction and handleEvent both read the
        // barcode from it rather than from the argument.
        _etInvBarcode.setText(data);
        barcodeEnterAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult yields null when the result does not come from the scanner; a null
        // or empty content, such as a cancelled scan, is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (_adlg == null && result != null) {
            String contents = result.getContents();
            if (contents != null && contents.length() > 0) {
                submitAction(contents);
            }
        }
    }

    @Override
    public void barcodeEnterAction() {
        // A blank field shows a toast instead of starting any lookup.
        if (!StringUtil.isEmpty(StringUtil.toString(_etInvBarcode.getText())))
            handleEvent(_etInvBarcode.getText().toString());
        else
            Utils.showToast(this, "Please enter inventory barcode");

    }
}
