/*
 * Robolectric tests of the load-to-pallet flow. Setup seeds the stub with one downloadable
 * container, PAL7, writes equipment EQ100 and warehouse WH1 straight into local tables, then opens
 * load-to-pallet from home task position 3. Tests enter a pallet, scan EQ100 onto it, go on to the
 * location screen, and check local rows and the track records the stub receives. Other tests cover
 * the pallet barcode checks, camera entry and the downloaded pallet list.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class PalletTest {

    private ServiceStub service;
    private Activity loadToPallet;

    @Before
    public void openLoadToPallet() throws Throwable {
        service = AppDriver.service(
                "user|UN=jsmith|PWD=secret|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "equipment|GUID_TX=P-7|ENTITY_CATEGORY_CODE=CNTR|ENTITY_CATEGORY_NAME=Container|ENTITY_PARENT_CODE=CNTR"
                        + "|PRI_ACCT_CD=ACME|FRANID=F1|LGR_NM=Pallet 7|BARCODE=PAL7|NOTE=|ACTIVE=1");
        Activity home = AppDriver.home();
        // EQ100 and WH1 exist only locally, while PAL7 exists only at the stub, so local lookups
        // and downloads can be told apart.
        DBInitializer.getDbHelper().executeDDL("INSERT INTO EQUIPMENTMASTER(GUID_TX,ENTITY_PARENT_CODE,PRI_ACCT_CD,FRANID,LGR_NM,BARCODE,ACTIVE)"
                + " VALUES('E-1','EQP','ACME','F1','Dehu 1','EQ100','1')");
        DBInitializer.getDbHelper().executeDDL("INSERT INTO AT_CONTENT_HOLDER(GUID_TX,NAME,BARCODE,ENTITY_CATEGORY_CODE,PRI_ACCT_CD,ACTIVE)"
                + " VALUES('W-1','Main warehouse','WH1','WAREHOUSE','ACME','1')");
        ((ListView) home.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
        loadToPallet = AppDriver.next(home);
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    /**
     * Types the pallet barcode, presses go and returns the activity that opens next.
     */
    private Activity pallet(String barcode) {
        ((EditText) loadToPallet.findViewById(R.id.et_truckBarcode)).setText(barcode);
        loadToPallet.findViewById(R.id.img_truck).performClick();
        return AppDriver.next(loadToPallet);
    }

    /**
     * Matching both barcode and reference picks the right record, because one pallet appears both
     * as the reference for its items and as the item checked in to a location. It returns null if
     * no match arrived while waiting.
     */
    private Map<String, String> track(String barcode, String reference) {
        AppDriver.idle(() -> service.records("track").stream()
                .anyMatch(t -> barcode.equals(t.get("BARCODE")) && reference.equals(t.get("REF_BARCODE"))));
        return service.records("track").stream()
                .filter(t -> barcode.equals(t.get("BARCODE")) && reference.equals(t.get("REF_BARCODE"))).findFirst().orElse(null);
    }

    /**
     * Adds EQ100, requires the next arrow to be visible, which fails if the add did not take, and
     * returns the location screen.
     */
    private Activity palletToLocation(String pallet) {
        Activity scan = pallet(pallet);
        ((EditText) scan.findViewById(R.id.etEqpBarcode)).setText("EQ100");
        scan.findViewById(R.id.imgAddEquip).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.imggoNext).getVisibility());
        scan.findViewById(R.id.imggoNext).performClick();
        return AppDriver.next(scan);
    }

    @Test
    public void newPalletIsLoadedAndSentToKnownWarehouse() {
        Activity toLocation = palletToLocation("PAL1");
        // PAL1 is unknown locally, so it is stored as a new container row with category CNTR.
        assertEquals("CNTR", AppDriver.rows("SELECT ENTITY_CATEGORY_CODE FROM EQUIPMENTMASTER WHERE BARCODE='PAL1'"));
        // EQ100 loaded on PAL1 is sent with status CONTAINED.
        assertEquals("CONTAINED", track("EQ100", "PAL1").get("STATUS_CODE"));

        ((EditText) toLocation.findViewById(R.id.et_locBarcode)).setText("WH1");
        toLocation.findViewById(R.id.img_loc).performClick();

        // After WH1, a known warehouse, is accepted, the flow returns to load-to-pallet.
        assertEquals(LoadToPalletActivity.class, AppDriver.next(toLocation).getClass());
        Map<String, String> checkIn = track("PAL1", "WH1");
        assertEquals("WHS", checkIn.get("REF_TYPE"));
        // A warehouse check-in is expected as reference type WHS with status ININVT.
        assertEquals("ININVT", checkIn.get("STATUS_CODE"));
    }

    @Test
    public void unknownLocationNeedsAType() {
        Activity toLocation = palletToLocation("PAL1");
        toLocation.findViewById(R.id.img_loc).performClick();
        assertEquals("Please enter location barcode", AppDriver.alert());
        ((EditText) toLocation.findViewById(R.id.et_locBarcode)).setText("DOCK9");
        toLocation.findViewById(R.id.img_loc).performClick();
        // DOCK9 is unknown, so the screen asks for a container type and reveals the type row.
        assertEquals("Please select container type", AppDriver.alert());
        assertEquals(View.VISIBLE, toLocation.findViewById(R.id.trType).getVisibility());

        ((Spinner) toLocation.findViewById(R.id.spinConType)).setSelection(3);
        toLocation.findViewById(R.id.img_loc).performClick();

        assertEquals("LOC", AppDriver.rows("SELECT ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE='DOCK9'"));
        assertEquals("CONTAINED", track("PAL1", "DOCK9").get("STATUS_CODE"));

        // The activity after the location step is load-to-pallet again; it is reassigned so that
        // palletToLocation starts from it for PAL2.
        loadToPallet = AppDriver.next(toLocation);
        toLocation = palletToLocation("PAL2");
        ((EditText) toLocation.findViewById(R.id.et_locBarcode)).setText("DOCK9");
        toLocation.findViewById(R.id.img_loc).performClick();
        Map<String, String> checkIn = track("PAL2", "DOCK9");
        assertEquals("LOC", checkIn.get("REF_TYPE"));
        assertEquals("CONTAINED", checkIn.get("STATUS_CODE"));
    }

    @Test
    public void palletBarcodeChecksAndCameraStandIn() {
        loadToPallet.findViewById(R.id.img_truck).performClick();
        assertEquals("Please enter pallet barcode", AppDriver.alert());
        ((EditText) loadToPallet.findViewById(R.id.et_truckBarcode)).setText("EQ100");
        loadToPallet.findViewById(R.id.img_truck).performClick();
        // EQ100 is equipment, not a container, so using it as a pallet raises the conflict dialog.
        assertEquals("Conflicting data found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        loadToPallet.findViewById(R.id.imgCamera).performClick();
        Activity camera = AppDriver.next(loadToPallet);
        AppDriver.scanWithCamera(camera, "PAL7");
        // After the camera yields PAL7, resuming load-to-pallet lets it open scanning for that
        // barcode.
        AppDriver.resume(loadToPallet);

        assertEquals("PAL7", AppDriver.next(loadToPallet).getIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void downloadedPalletIsListedAndOpensScanning() {
        loadToPallet.findViewById(R.id.btn_truckList).performClick();
        Activity list = AppDriver.next(loadToPallet);
        assertEquals("Select a pallet from the list", ((TextView) list.findViewById(R.id.txtHeading)).getText().toString());
        // The download button fetches containers from the stub; the table fills afterwards, so the
        // test waits for PAL7's row.
        list.findViewById(R.id.img_down_truck).performClick();
        UITableView table = (UITableView) list.findViewById(R.id.tableView1);
        assertTrue(AppDriver.idle(() -> table.getChildCount() == 1));

        table.getChildAt(0).performClick();

        Activity scan = AppDriver.next(list);
        assertEquals("PAL7", scan.getIntent().getStringExtra("BARCODE"));
        // Scanning receives both the barcode and the GUID from the stub's container record.
        assertEquals("P-7", scan.getIntent().getStringExtra("REFGUID"));
    }
}
