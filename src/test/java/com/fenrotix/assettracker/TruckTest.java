/*
 * Robolectric tests of the load-to-truck flow, from entering or picking a truck to adding items by
 * typing, by a camera batch, or by a Bluetooth scanner. Setup signs in, seeds the stub with two
 * trucks, and writes into local tables one equipment item, a vehicle, two DUP masters in different
 * franchises and a loss; it then opens load-to-truck from home task position 0. Helpers enter a
 * truck, add an item and wait for its track record. Tests check local tables, the SERVICEDATA
 * queue, the conflict and duplicate dialogs, and a socket shadow that feeds scanner input.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class TruckTest {

    private ServiceStub service;
    private Activity loadToTruck;

    @Before
    public void openLoadToTruck() throws Throwable {
        // a password with characters that mean something in a URL and in XML
        service = AppDriver.service(
                "user|UN=jsmith|PWD=se&cret +<1>#|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "truck|NAME=Truck 0|SERIAL=TR0|STATUS=|FRANID=F1",
                "truck|NAME=Truck 1|SERIAL=TR1|STATUS=ACTIVE|FRANID=F1");
        // The same password is given at sign-in, so login succeeds only if it reaches the stub
        // unchanged.
        Activity home = AppDriver.home("se&cret +<1>#");
        // D-1 and D-2 share barcode DUP but differ in franchise, which makes adding DUP offer a
        // choice; V-1 is a VHCL master used in the vehicle checks.
        sql("INSERT INTO EQUIPMENTMASTER(GUID_TX,ENTITY_PARENT_CODE,PRI_ACCT_CD,FRANID,LGR_NM,BARCODE,ACTIVE) VALUES"
                + "('E-1','EQP','ACME','F1','Dehu 1','EQ100','1'),('V-1','VHCL','ACME','F1','Van','VH1','1'),"
                + "('D-1','EQP','ACME','F1','Fan A','DUP','1'),('D-2','EQP','ACME','F2','Fan B','DUP','1')");
        // LOSS1 gives a loss barcode for the truck conflict check.
        sql("INSERT INTO LOSS(GUID_TX,LOSS_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('LOSS1','Flood','F1','ACME','1')");
        ListView tasks = (ListView) home.findViewById(R.id.listView1);
        tasks.performItemClick(null, 0, 0);
        loadToTruck = AppDriver.next(home);
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    /**
     * executeDDL is used here for plain INSERT statements as well.
     */
    private static void sql(String sql) throws Throwable {
        DBInitializer.getDbHelper().executeDDL(sql);
    }

    private Activity truck(String barcode) {
        ((EditText) loadToTruck.findViewById(R.id.et_truckBarcode)).setText(barcode);
        loadToTruck.findViewById(R.id.img_truck).performClick();
        return AppDriver.next(loadToTruck);
    }

    /**
     * Does not wait: any track record, toast or dialog that follows is checked by the caller.
     */
    private static void add(Activity scan, String barcode) {
        ((EditText) scan.findViewById(R.id.etEqpBarcode)).setText(barcode);
        scan.findViewById(R.id.imgAddEquip).performClick();
    }

    /**
     * Waits for a track record with this barcode and returns the first one, or null if none came.
     */
    private Map<String, String> track(String barcode) {
        AppDriver.idle(() -> service.records("track").stream().anyMatch(t -> barcode.equals(t.get("BARCODE"))));
        return service.records("track").stream().filter(t -> barcode.equals(t.get("BARCODE"))).findFirst().orElse(null);
    }

    @Test
    public void itemScannedOntoNewTruckReachesServiceAndLeavesQueue() {
        Activity scan = truck("TR-NEW");
        // An unknown truck barcode is stored as a new holder row with category TRUCK.
        assertEquals("TRUCK", AppDriver.rows("SELECT ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE='TR-NEW'"));

        add(scan, "EQ100");

        assertEquals(1, ((UITableView) scan.findViewById(R.id.uITabAsset)).getChildCount());
        Map<String, String> track = track("EQ100");
        assertEquals("TR-NEW", track.get("REF_BARCODE"));
        // Items on a truck are sent with status ONTRPT and the truck barcode as REF_BARCODE.
        assertEquals("ONTRPT", track.get("STATUS_CODE"));
        // The ampersand must survive the trip to the stub intact.
        add(scan, "EQ&1");
        assertEquals("TR-NEW", track("EQ&1").get("REF_BARCODE"));
        // SERVICEDATA is expected to be empty once both records have been sent, so nothing stays
        // queued.
        assertTrue(AppDriver.idle(() -> AppDriver.rows("SELECT COUNT(*) FROM SERVICEDATA").equals("0")));
    }

    @Test
    public void duplicateAndEmptyBarcodesAreRefused() {
        Activity scan = truck("TR1");
        add(scan, "EQ100");
        // The lower-case copy is refused as a duplicate, so the duplicate check ignores case.
        add(scan, "eq100");
        assertEquals("Duplicate barcode not allowed!", ShadowToast.getTextOfLatestToast());
        add(scan, "");
        assertEquals("Barcode can't be empty", AppDriver.alert());
        // Only the first EQ100 is stored; the duplicate and the empty barcode add no row.
        assertEquals("1", AppDriver.rows("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS"));
    }

    @Test
    public void truckBarcodeThatIsEquipmentOrLossAsksFirstAndEmptyIsRefused() {
        loadToTruck.findViewById(R.id.img_truck).performClick();
        assertEquals("Please enter truck barcode", AppDriver.alert());

        ((EditText) loadToTruck.findViewById(R.id.et_truckBarcode)).setText("EQ100");
        loadToTruck.findViewById(R.id.img_truck).performClick();
        // EQ100 is equipment, so using it as a truck raises the conflict dialog.
        assertEquals("Conflicting data found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ((EditText) loadToTruck.findViewById(R.id.et_truckBarcode)).setText("LOSS1");
        loadToTruck.findViewById(R.id.img_truck).performClick();
        // Confirming the conflict for a loss barcode goes on to scanning with LOSS1 as the truck.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("LOSS1", AppDriver.next(loadToTruck).getIntent().getStringExtra("BARCODE"));

        // VH1, a vehicle master, opens scanning directly without a dialog.
        assertEquals("VH1", truck("VH1").getIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void downloadedTruckIsListedAndOpensScanning() {
        loadToTruck.findViewById(R.id.btn_truckList).performClick();
        Activity list = AppDriver.next(loadToTruck);
        list.findViewById(R.id.img_down_truck).performClick();
        UITableView table = (UITableView) list.findViewById(R.id.tableView1);
        // the truck with an empty status does not stop the one after it
        assertTrue(AppDriver.idle(() -> table.getChildCount() == 2));

        // Row 1 is TR1, the second truck in the stub's order after TR0.
        table.getChildAt(1).performClick();

        Activity scan = AppDriver.next(list);
        assertEquals("TR1", scan.getIntent().getStringExtra("BARCODE"));
        scan.findViewById(R.id.btn_back).performClick();
        assertEquals(LoadToTruckActivity.class, AppDriver.next(scan).getClass());
    }

    @Test
    public void severalMastersWithOneBarcodeLetTheUserPick() {
        Activity scan = truck("TR1");
        // DUP matches two masters, so a pick dialog lists both.
        add(scan, "DUP");
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) pick.findViewById(R.id.lvBarcode);
        assertEquals(2, choices.getAdapter().getCount());
        // Position 1 is the F2 master, so saving stores FRANID F2 in the detail row.
        choices.performItemClick(null, 1, 1);
        pick.findViewById(R.id.btnSave).performClick();
        assertEquals("F2", AppDriver.rows("SELECT FRANID FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='DUP'"));
    }

    @Test
    public void cameraBatchSavesPlainBarcodesAndAsksForConflicts() {
        Activity scan = truck("TR1");
        scan.findViewById(R.id.imgCamera).performClick();
        Activity camera = AppDriver.next(scan);
        assertTrue(camera instanceof CaptureActivity);
        AppDriver.scanWithCamera(camera, "EQ100", "VH1");

        AppDriver.resume(scan);

        // EQ100 is saved at once, while VH1, a vehicle, is held back in a dialog with a checkbox
        // for each conflicting barcode.
        assertEquals("EQ100", AppDriver.rows("SELECT BARCODE FROM AT_CONTENT_HOLDER_DETAILS"));
        Dialog conflicts = ShadowDialog.getLatestDialog();
        TableRow row = (TableRow) ((LinearLayout) conflicts.findViewById(R.id.lnrCheckRows)).getChildAt(0);
        assertEquals("VH1", ((CheckBox) row.getChildAt(0)).getText().toString());
        ((CheckBox) row.getChildAt(0)).setChecked(true);
        // VH1 is stored only after it is ticked and the dialog is confirmed.
        conflicts.findViewById(R.id.imageView2).performClick();
        assertEquals("EQ100 VH1", AppDriver.rows("SELECT BARCODE FROM AT_CONTENT_HOLDER_DETAILS ORDER BY BARCODE"));
    }

    @Test
    public void scannerConnectedInSettingsDialogSendsBarcodes() throws Exception {
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The scanner is bonded so that it appears in the settings dialog's paired list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scanner));
        Activity scan = truck("TR1");
        scan.findViewById(R.id.imgSettings).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_paired)).performItemClick(null, 0, 0);
        assertTrue(AppDriver.idle(() -> CachedInfo._connected));
        // The connection lives in static CachedInfo fields, so it outlasts leaving scanning and
        // entering TR1 again.
        scan.findViewById(R.id.btn_back).performClick();
        loadToTruck = AppDriver.next(scan);
        truck("TR1");

        // scanner prefix and suffix symbols are trimmed; symbols inside a barcode stay
        shadowOf(CachedInfo._socket).getInputStreamFeeder().write("#EQ100#\rE-7\r".getBytes(StandardCharsets.US_ASCII));

        // Each carriage return ends one barcode, so the single write adds both E-7 and EQ100.
        assertTrue(AppDriver.idle(() -> AppDriver.rows("SELECT BARCODE FROM AT_CONTENT_HOLDER_DETAILS ORDER BY BARCODE").equals("E-7 EQ100")));

        shadowOf(CachedInfo._socket).getInputStreamFeeder().write("VH1\r".getBytes(StandardCharsets.US_ASCII));
        // VH1 from the scanner raises the same conflict dialog as the camera batch, so the test
        // waits for its checkbox rows.
        assertTrue(AppDriver.idle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lnrCheckRows) != null));
        TableRow row = (TableRow) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lnrCheckRows)).getChildAt(0);
        assertEquals("VH1", ((CheckBox) row.getChildAt(0)).getText().toString());

        // the scanner hangs up: the link counts as closed and reading stops
        shadowOf(CachedInfo._socket).getInputStreamFeeder().close();
        assertTrue(AppDriver.idle(() -> !CachedInfo._connected));
    }
}
