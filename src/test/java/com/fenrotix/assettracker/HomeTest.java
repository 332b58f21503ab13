/*
 * Tests the home screen reached by AppDriver.home(): the stub service is given one user, then
 * login and licence are passed and the app is launched again. The tests cover the drawer, the task
 * list, rotation, the missing-equipment prompt, logout and closing with back. Each test gets a
 * fresh launch, and the stub is stopped after each one.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ServiceStub service;
    private Activity home;

    @Before
    public void reachHome() throws Exception {
        // The single record matches home()'s default jsmith/secret and access code acme, so the
        // login inside home() succeeds.
        service = AppDriver.service(
                "user|UN=jsmith|PWD=secret|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1");
        home = AppDriver.home();
    }

    @After
    public void stopService() {
        service.stop();
        // launch() reads this property, so clearing it keeps later launches from pointing at this
        // stopped port.
        System.clearProperty("service.url");
    }

    /**
     * Clicks with a freshly built row view and returns the class home then starts; next() consumes
     * that started intent through getNextStartedActivity, so consecutive calls each see the newest
     * start.
     */
    private Class<?> click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity next = AppDriver.next(home);
        return next.getClass();
    }

    /**
     * Reads R.id.label from a row the adapter builds for that position, not from a row on screen.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        // Entry 3 is only checked by its label, because tapping it opens a prompt rather than a
        // screen, as the logout test shows.
        assertEquals("Logout", label(drawer, 3));
        assertEquals(AppSettingsActivity.class, click(drawer, 0));
        assertEquals(DownloadMenuActivity.class, click(drawer, 1));
        assertEquals(AppAboutActivity.class, click(drawer, 2));
        assertEquals(SupportActivity.class, click(drawer, 4));
    }

    @Test
    public void tasksOpenTheirScreens() {
        // Waits for listView1 to exist, letting posted main-looper work run first, before the task
        // count is read.
        AppDriver.idle(() -> home.findViewById(R.id.listView1) != null);
        ListView tasks = (ListView) home.findViewById(R.id.listView1);
        assertEquals(4, tasks.getAdapter().getCount());
        assertEquals("Move to loss", label(tasks, 1));
        assertEquals(LoadToTruckActivity.class, click(tasks, 0));
        assertEquals(MoveToLossActivity.class, click(tasks, 1));
        assertEquals(ReturnToInventoryActivity.class, click(tasks, 2));
        assertEquals(LoadToPalletActivity.class, click(tasks, 3));
    }

    @Test
    public void rotationRebuildsTheTaskList() {
        // recreate() goes through destroy and the saved-state rebuild, and the list must come back
        // with the same four tasks.
        Activity rotated = AppDriver.recreate(home);
        AppDriver.idle(() -> rotated.findViewById(R.id.listView1) != null);
        assertEquals(4, ((ListView) rotated.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void missingEquipmentPromptLeadsToDownloads() {
        // This setup inserts no EQUIPMENTMASTER rows, so home opens with this prompt; its positive
        // button leads to the downloads screen.
        assertTrue(AppDriver.alert().startsWith("Equipment master records not found"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DownloadMenuActivity.class, AppDriver.next(home).getClass());
    }

    @Test
    public void logoutAsksThenWipesCredentialsAndEquipment() throws Throwable {
        // The two rows differ in FRANID and PRI_ACCT_CD, and only the first matches the logged-in
        // F1/ACME user; a final count of 1 shows logout removes one of them, though the test does
        // not check which.
        DBInitializer.getDbHelper().executeDDL("INSERT INTO EQUIPMENTMASTER(GUID_TX,BARCODE,FRANID,PRI_ACCT_CD) VALUES('E-1','EQ1','F1','ACME')");
        DBInitializer.getDbHelper().executeDDL("INSERT INTO EQUIPMENTMASTER(GUID_TX,BARCODE,FRANID,PRI_ACCT_CD) VALUES('E-9','EQ9','F9','OTHER')");
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // A null view with position 3 selects the Logout entry by position alone.
        drawer.performItemClick(null, 3, 3);
        assertEquals(home.getString(R.string.del_creds), AppDriver.alert());

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // exitStatus traps System.exit so the test JVM keeps running, and it returns the code the
        // app asked for.
        Integer status = AppDriver.exitStatus(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertEquals(Integer.valueOf(0), status);
        assertEquals(0, DBInitializer.getDbHelper().executeSQL("SELECT * FROM SUPERVISORINFO").getCount());
        assertEquals(0, DBInitializer.getDbHelper().executeSQL("SELECT * FROM USERCONFIGURATIONS").getCount());
        assertEquals(1, DBInitializer.getDbHelper().executeSQL("SELECT * FROM EQUIPMENTMASTER").getCount());
    }

    @Test
    public void backAsksToCloseAndOkShutsDown() {
        // The key event goes to onKeyDown directly, so no window key dispatch is needed.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.app_close), AppDriver.alert());

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        Integer status = AppDriver.exitStatus(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertEquals(Integer.valueOf(0), status);
        assertTrue(home.isFinishing());
    }
}
