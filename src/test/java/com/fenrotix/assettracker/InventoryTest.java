/*
 * Tests the return-to-inventory screen and its reconcile mode. Setup gives the stub a user and one
 * track record, logs in, inserts equipment EQ100 locally, and opens task 2 from home. Barcodes go
 * in through the text field and enter button, or through the camera screen. The checks read the
 * alerts, the local tables, the records the stub received and the export notification.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.UploadService;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private ServiceStub service;
    private Activity home;
    private Activity returnToInventory;

    @Before
    public void openReturnToInventory() throws Throwable {
        // The password holds &, space and +, which must survive request encoding; the track record
        // places EQ100 in warehouse WH1 with status ININVT.
        service = AppDriver.service(
                "user|UN=jsmith|PWD=p&ss w+rd|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "track|GUID_TX=T-1|PARENT_GUID_TX=W-1|NAME=Dehu 1|BARCODE=EQ100|ACTIVE=true|STATUS_CODE=ININVT|REF_TYPE=WHS"
                        + "|REF_BARCODE=WH1|PRI_ACCT_CD=ACME|FRANID=F1");
        // Must equal the stub's PWD, or login fails and next() throws because no activity was
        // started.
        home = AppDriver.home("p&ss w+rd");
        // Puts EQ100, the barcode the track record and the tests use, into the local equipment
        // table.
        DBInitializer.getDbHelper().executeDDL("INSERT INTO EQUIPMENTMASTER(GUID_TX,ENTITY_PARENT_CODE,PRI_ACCT_CD,FRANID,LGR_NM,BARCODE,ACTIVE)"
                + " VALUES('E-1','EQP','ACME','F1','Dehu 1','EQ100','1')");
        ((ListView) home.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        // HomeTest shows that task 2 opens ReturnToInventoryActivity.
        returnToInventory = AppDriver.next(home);
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    /**
     * Types the barcode and presses the enter image, the same path a user takes.
     */
    private static void enter(Activity screen, String barcode) {
        ((EditText) screen.findViewById(R.id.et_InvBarcode)).setText(barcode);
        screen.findViewById(R.id.img_EnBarcode).performClick();
    }

    @Test
    public void warehouseBarcodeOpensScanningAndItemIsReturned() {
        assertEquals(returnToInventory.getString(R.string.retinventory_txt),
                ((TextView) returnToInventory.findViewById(R.id.txt_heading)).getText().toString());
        // An empty barcode is refused with an alert before anything else happens.
        enter(returnToInventory, "");
        assertEquals("Please enter inventory barcode", AppDriver.alert());
        enter(returnToInventory, "EQ100");
        // EQ100 is the equipment row inserted in setup, and entering it here gives a dialog with
        // this title instead of opening scanning.
        assertEquals("Conflicting data found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // WH2 is in no record; it opens scanning, and the row check below shows it was stored as a
        // WAREHOUSE content holder.
        enter(returnToInventory, "WH2");
        Activity scan = AppDriver.next(returnToInventory);

        assertEquals("WAREHOUSE", AppDriver.rows("SELECT ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE='WH2'"));
        ((EditText) scan.findViewById(R.id.etEqpBarcode)).setText("EQ100");
        scan.findViewById(R.id.imgAddEquip).performClick();
        // The upload happens in the background, so the idle loop polls up to ten seconds for the
        // stub to receive EQ100's move to WH2 with status ININVT.
        assertTrue(AppDriver.idle(() -> service.records("track").stream()
                .anyMatch(t -> "WH2".equals(t.get("REF_BARCODE")) && "ININVT".equals(t.get("STATUS_CODE")))));
    }

    @Test
    public void cameraBarcodeAndInventoryListOpenScanning() {
        // scanWithCamera types WH2 into the camera screen's form, adds it and presses Done.
        returnToInventory.findViewById(R.id.imgCamera).performClick();
        Activity camera = AppDriver.next(returnToInventory);
        AppDriver.scanWithCamera(camera, "WH2");
        // Resuming brings ReturnToInventory to the front, as when the camera screen closes, and
        // the scan screen is awaited after that.
        AppDriver.resume(returnToInventory);
        Activity scan = AppDriver.next(returnToInventory);
        assertEquals("WH2", scan.getIntent().getStringExtra("BARCODE"));
        scan.findViewById(R.id.btn_back).performClick();
        // Back on the scan screen starts a new ReturnToInventory, which replaces the field for the
        // later steps.
        returnToInventory = AppDriver.next(scan);

        returnToInventory.findViewById(R.id.btn_invList).performClick();
        Activity list = AppDriver.next(returnToInventory);
        UITableView table = (UITableView) list.findViewById(R.id.tableView1);
        // One row is expected once WH2 has been entered above; tapping it reopens scanning with
        // BARCODE WH2.
        assertEquals(1, table.getChildCount());
        table.getChildAt(0).performClick();
        assertEquals("WH2", AppDriver.next(list).getIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void reconciledWarehouseIsExportedAndNotified() {
        // Started directly with FROM=RECONCILE, which the heading check shows puts the screen in
        // reconcile mode.
        Activity reconcile = AppDriver.start(new Intent(home, ReturnToInventoryActivity.class).putExtra("FROM", "RECONCILE"));
        assertEquals(reconcile.getString(R.string.reconcile_warehouse),
                ((TextView) reconcile.findViewById(R.id.txt_heading)).getText().toString());
        enter(reconcile, "WH9");
        // WH9 is in no track record; the alert is awaited because reconciling asks the service
        // first.
        assertTrue(AppDriver.idle(() -> "can not reconcile the equipment".equals(AppDriver.alert())));

        // WH1 is the track record's REF_BARCODE, so EQ100 lands in RECONCILIATION_DETAILS and the
        // reconciliation row keyed by CachedInfo._recId has PARENTID WH1.
        enter(reconcile, "WH1");
        assertTrue(AppDriver.idle(() -> AppDriver.rows("SELECT BARCODE FROM RECONCILIATION_DETAILS").equals("EQ100")));
        assertEquals("WH1", AppDriver.rows("SELECT PARENTID FROM RECONCILIATION WHERE ID='" + CachedInfo._recId + "'"));

        // one service instance handles both requests, as when two are queued
        Robolectric.buildIntentService(UploadService.class,
                new Intent(home, UploadService.class).putExtra("RECID", CachedInfo._recId)).handleIntent().handleIntent();

        // Across the two handled intents, two track records with status MISSING reach the stub.
        assertEquals(2, service.records("track").stream().filter(t -> "MISSING".equals(t.get("STATUS_CODE"))).count());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent carries the message; starting that intent shows
        // the message as an alert, and OK finishes the activity.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Export Successful", tap.getStringExtra("Message"));
        Activity message = AppDriver.start(tap);
        assertEquals("Export Successful", AppDriver.alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(message::isFinishing);
        assertTrue(message.isFinishing());
    }

    @Test
    public void reconcileWithTheServiceDownSaysWhy() {
        Activity reconcile = AppDriver.start(new Intent(home, ReturnToInventoryActivity.class).putExtra("FROM", "RECONCILE"));
        // With the stub stopped, the connection fails and the alert is expected to carry "refused"
        // from the connection error.
        service.stop();
        enter(reconcile, "WH1");
        assertTrue(AppDriver.idle(() -> AppDriver.alert().contains("refused")));
    }
}
