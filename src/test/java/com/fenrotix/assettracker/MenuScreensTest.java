/*
 * Robolectric tests of the screens opened from the home navigation drawer (settings, downloads,
 * about and support) and of the device list screen started directly. The stub is seeded with one
 * user in F1 and with equipment and trucks in both F1 and F9, so the download tests can check that
 * only the user's franchise lands in local tables. Each test opens its screen through open(),
 * works its views, and checks alerts, the next activity, SQL rows, stub records or Robolectric
 * Bluetooth shadows.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.assettracker.util.CachedInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private ServiceStub service;
    private Activity home;

    @Before
    public void reachHome() throws Exception {
        // The F9 equipment and truck are there to be left out; the download assertions expect only
        // the F1 barcodes.
        service = AppDriver.service(
                "user|UN=jsmith|PWD=secret|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "equipment|GUID_TX=E-1|ENTITY_CATEGORY_CODE=EQP|ENTITY_CATEGORY_NAME=Dehumidifier|ENTITY_PARENT_CODE=EQP"
                        + "|PRI_ACCT_CD=ACME|FRANID=F1|LGR_NM=Dehu 1|BARCODE=EQ100|NOTE=|ACTIVE=1",
                "equipment|GUID_TX=E-9|ENTITY_CATEGORY_CODE=EQP|ENTITY_CATEGORY_NAME=Fan|ENTITY_PARENT_CODE=EQP"
                        + "|PRI_ACCT_CD=ACME|FRANID=F9|LGR_NM=Fan 9|BARCODE=EQ900|NOTE=|ACTIVE=1",
                "truck|NAME=Truck 1|SERIAL=TR1|STATUS=ACTIVE|FRANID=F1",
                "truck|NAME=Truck 9|SERIAL=TR9|STATUS=ACTIVE|FRANID=F9");
        home = AppDriver.home();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    /**
     * Drawer positions used here are 0 settings, 1 downloads, 2 about and 4 support. The item
     * click starts the screen, which AppDriver.next returns.
     */
    private Activity open(int drawerPosition) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, drawerPosition, drawerPosition);
        return AppDriver.next(home);
    }

    @Test
    public void downloadsStoreEquipmentAndTrucksOfTheUsersFranchise() {
        Activity downloads = open(1);
        ((CheckBox) downloads.findViewById(R.id.chkEquipment)).setChecked(true);
        ((CheckBox) downloads.findViewById(R.id.chkTruck)).setChecked(true);

        // With both boxes ticked, one press downloads equipment and trucks, returns home and
        // reports success.
        downloads.findViewById(R.id.img_control).performClick();

        assertEquals(AssetTrackerHomeActivity.class, AppDriver.next(downloads).getClass());
        // AppDriver.rows joins several rows with spaces, as the ordered check in TruckTest shows,
        // so an F9 barcode such as EQ900 getting in would change the expected string.
        assertEquals("EQ100", AppDriver.rows("SELECT BARCODE FROM EQUIPMENTMASTER"));
        assertEquals("TR1", AppDriver.rows("SELECT BARCODE FROM AT_CONTENT_HOLDER WHERE ENTITY_CATEGORY_CODE='TRUCK'"));
        assertEquals("Selected items have downloded successfully", AppDriver.alert());
    }

    @Test
    public void downloadWithNothingSelectedSaysSo() {
        Activity downloads = open(1);
        downloads.findViewById(R.id.img_control).performClick();
        assertEquals("None selected", AppDriver.alert());
        // With nothing ticked, no activity is started, so the screen stays on downloads.
        assertNull(shadowOf(downloads).getNextStartedActivity());
    }

    @Test
    public void equipmentImportThatFailsIsNotReportedAsDownloaded() throws Exception {
        // The new stub reuses the old port, so the app, already pointed at that address, reaches
        // the new data.
        int port = service.port();
        service.stop();
        // Unlike the other equipment records, this one has no NOTE field; the error alert is
        // expected to name that column.
        service = new ServiceStub(Arrays.asList(
                "user|UN=jsmith|PWD=secret|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "equipment|GUID_TX=E-2|ENTITY_CATEGORY_CODE=EQP|ENTITY_CATEGORY_NAME=Fan|ENTITY_PARENT_CODE=EQP"
                        + "|PRI_ACCT_CD=ACME|FRANID=F1|LGR_NM=Fan 2|BARCODE=EQ200|ACTIVE=1")).start(port);
        Activity downloads = open(1);
        ((CheckBox) downloads.findViewById(R.id.chkEquipment)).setChecked(true);

        downloads.findViewById(R.id.img_control).performClick();

        assertTrue(AppDriver.idle(() -> AppDriver.alert().contains("NOTE")));
        assertEquals(AssetTrackerHomeActivity.class, AppDriver.next(downloads).getClass());
        // An empty result means no equipment row was kept, even though the screen still returns
        // home.
        assertEquals("", AppDriver.rows("SELECT BARCODE FROM EQUIPMENTMASTER"));
    }

    @Test
    public void downloadsBackReturnsHome() {
        Activity downloads = open(1);
        downloads.findViewById(R.id.btn_back).performClick();
        assertEquals(AssetTrackerHomeActivity.class, AppDriver.next(downloads).getClass());
    }

    @Test
    public void aboutShowsVersionAndServiceAddress() {
        Activity about = open(2);
        assertEquals("1.3.3", ((TextView) about.findViewById(R.id.TxtVersion)).getText().toString());
        // The about screen shows the base address the app was given, which is the stub on
        // loopback.
        assertEquals("http://127.0.0.1:" + service.port(), ((TextView) about.findViewById(R.id.TextView11)).getText().toString());
    }

    @Test
    public void supportExportNeedsPhoneOrEmailThenUploadsTheDatabase() throws Exception {
        Activity support = open(4);
        support.findViewById(R.id.buttonSrchItems).performClick();
        // getLatestDialog returns the request dialog the button just opened; the same dialog is
        // reused for the retry below.
        android.app.Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("Request", ((TextView) request.findViewById(R.id.button11)).getText().toString());
        request.findViewById(R.id.button11).performClick();
        // Neither phone nor email is filled, so the request is refused and the dialog stays open.
        assertEquals("Either of phone# or email is required", AppDriver.alert());

        ((EditText) request.findViewById(R.id.editTextEmail)).setText("j@x.test");
        // An email alone satisfies the either-or rule.
        request.findViewById(R.id.button11).performClick();

        assertTrue(AppDriver.idle(() -> AppDriver.alert().contains("uploaded")));
        // The exported database copy under MICADB on external storage is expected to be gone after
        // the upload.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MICADB/ANDROIDMICAASSET.db").exists());
        assertEquals(1, service.records("file").size());
        // The stub records exactly one file, and its byte count must be positive, so an empty
        // upload fails here.
        assertTrue(Integer.parseInt(service.records("file").get(0).get("BYTES")) > 0);
    }

    @Test
    public void bluetoothSwitchScanAndConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        // The printer is paired before settings open, and the adapter is disabled, so turning the
        // switch on can be seen in adapter.isEnabled().
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        adapter.disable();
        Activity settings = open(0);

        ((Switch) settings.findViewById(R.id.switchView)).setChecked(true);
        assertTrue(adapter.isEnabled());
        settings.findViewById(R.id.btnListScan).performClick();
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Scanner");
        // Waiting for a registered receiver makes sure discovery is listening before the
        // ACTION_FOUND broadcast is sent.
        AppDriver.idle(() -> !shadowOf(settings.getApplication()).getRegisteredReceivers().isEmpty());
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        AppDriver.idle(() -> ((ListView) settings.findViewById(R.id.lv_unpaired)).getAdapter() != null);
        ListView unpaired = (ListView) settings.findViewById(R.id.lv_unpaired);
        // Only the found scanner is listed as unpaired; the bonded printer is not in this list.
        assertEquals(1, unpaired.getAdapter().getCount());
        settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The discovery-finished broadcast is expected to unregister every receiver the scan
        // registered.
        assertTrue(AppDriver.idle(() -> shadowOf(settings.getApplication()).getRegisteredReceivers().isEmpty()));
        assertEquals("Scanner", ((TextView) unpaired.getAdapter().getView(0, null, unpaired).findViewById(R.id.txt_devname)).getText().toString());

        ListView paired = (ListView) settings.findViewById(R.id.lv_paired);
        // Tapping the paired printer opens a chooser; its first item leads to a connection, which
        // is reflected in CachedInfo._connected and _socket.
        paired.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(AppDriver.idle(() -> CachedInfo._connected));
        assertNotNull(CachedInfo._socket);

        ((Switch) settings.findViewById(R.id.switchView)).setChecked(false);
        // Turning the switch off disables the adapter again.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void deviceListShowsTheDevicesItIsGiven() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        ArrayList<BluetoothDevice> devices = new ArrayList<>(Collections.singleton(device));
        // The devices are handed over under the "device.list" extra.
        Activity list = AppDriver.start(new Intent(home, DeviceListActivity.class).putParcelableArrayListExtra("device.list", devices));
        // The list has no id, so it is taken as the first child of the activity's content view.
        ListView view = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Each entry is the device name, a newline, then the address.
        assertEquals("Printer\n00:11:22:33:44:55", view.getAdapter().getItem(0));
    }
}
