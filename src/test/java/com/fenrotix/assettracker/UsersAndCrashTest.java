/*
 * Robolectric tests that drive the app through its user list, default-location dialog,
 * push-message handling and crash handler. Before each test, reachHome starts a ServiceStub
 * through AppDriver with three user records and keeps the home activity that every test launches
 * from. After each test, stopService stops that server and clears the service.url system property.
 * Two of the three users have FRANID F1, which is why the user list expects two rows.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UsersAndCrashTest {

    /**
     * Local web-service double seeded in reachHome; it is stopped by stopService, and one test
     * also stops it midway to cause a connection failure.
     */
    private ServiceStub service;
    private Activity home;

    @Before
    public void reachHome() throws Exception {
        service = AppDriver.service(
                "user|UN=jsmith|PWD=secret|USER_ID=17|USER_GUID_TX=U-17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1",
                "user|UN=mjones|PWD=pw|USER_ID=18|USER_GUID_TX=U-18|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=Mary|LAST_NAME=Jones",
                "user|UN=other|PWD=pw|USER_ID=19|USER_GUID_TX=U-19|PRI_ACCT_CD=ACME|FRANID=F9|FIRST_NAME=Otto|LAST_NAME=Other");
        home = AppDriver.home();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    @Test
    public void usersOfTheFranchiseAreDownloadedAndListed() {
        Activity users = AppDriver.start(new Intent(home, UserListActivity.class));
        UITableView table = (UITableView) users.findViewById(R.id.tableView1);
        // The list starts empty, and rows appear only after the search click fetches them.
        assertEquals(0, table.getChildCount());

        users.findViewById(R.id.img_loss_search).performClick();

        // Waits through AppDriver.idle for two rows, which are the F1 users jsmith and mjones; the
        // F9 user "other" is left out.
        assertTrue(AppDriver.idle(() -> table.getChildCount() == 2));
        assertEquals("Mary Jones", ((TextView) table.getChildAt(1).findViewById(R.id.title)).getText().toString());

        service.stop();
        users.findViewById(R.id.img_loss_search).performClick();
        // With the server stopped, the same search can't connect, and the error reaches the user
        // as an alert that mentions the refused connection.
        assertTrue(AppDriver.idle(() -> AppDriver.alert().contains("refused")));
    }

    @Test
    public void defaultLocationIsChangedInItsDialog() throws Throwable {
        // Seeds an existing default location and a truck with barcode TR1, which the dialog
        // resolves later.
        DBInitializer.getDbHelper().executeDDL("INSERT INTO DEFAULT_LOCATION(TARGET_LOCATION,CONTAINER_TYPE) VALUES('WH1','WAREHOUSE')");
        DBInitializer.getDbHelper().executeDDL("INSERT INTO AT_CONTENT_HOLDER(GUID_TX,NAME,BARCODE,ENTITY_CATEGORY_CODE,PRI_ACCT_CD,ACTIVE)"
                + " VALUES('T-1','Truck 1','TR1','TRUCK','ACME','1')");
        Activity users = AppDriver.start(new Intent(home, UserListActivity.class));
        TextView line = (TextView) users.findViewById(R.id.txtDefLoc);
        assertEquals(View.VISIBLE, line.getVisibility());
        line.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText location = (EditText) dialog.findViewById(R.id.et_dlg_location);

        // Saving with an empty location is rejected with a toast, not an alert.
        dialog.findViewById(R.id.btn_dlg_save).performClick();
        assertEquals("Please enter checkin location", ShadowToast.getTextOfLatestToast());
        location.setText("DOCK9");
        dialog.findViewById(R.id.btn_dlg_save).performClick();
        // DOCK9 matches no content holder, so the dialog asks for a container type by alert and
        // shows the type row.
        assertEquals("Please select container type", AppDriver.alert());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.trType).getVisibility());
        ((Spinner) dialog.findViewById(R.id.spinConType)).setSelection(1);
        // After a type is picked, the barcode is switched to the seeded truck's TR1, and this save
        // is expected to update both the line and the stored default.
        location.setText("TR1");
        dialog.findViewById(R.id.btn_dlg_save).performClick();

        assertTrue(line.getText().toString().startsWith("Default location TR1"));
        assertEquals("TR1", com.fenrotix.assettracker.util.data.GenericDAO.getDefaultLocationBarcode());

        // a known barcode with the type left on its placeholder takes the entity's own type
        line.performClick();
        // Each click opens a new dialog, so the latest one is fetched again; its type spinner is
        // left untouched.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_location)).setText("TR1");
        dialog.findViewById(R.id.btn_dlg_save).performClick();
        assertEquals("TRUCK", AppDriver.rows("SELECT CONTAINER_TYPE FROM DEFAULT_LOCATION"));
    }

    @Test
    public void pushMessagesAreLoggedWithAndWithoutNotification() {
        Intent message = new Intent(home, MFBMs.class).putExtra("from", "sender-1").putExtra("gcm.notification.body", "Truck due");
        // Each message goes through the stub FirebaseMessagingService, which turns the extras into
        // a RemoteMessage; the first message carries a notification body and the second does not.
        Robolectric.buildService(MFBMs.class, message).create().startCommand(0, 1);
        Robolectric.buildService(MFBMs.class, new Intent(home, MFBMs.class).putExtra("from", "sender-2")).create().startCommand(0, 2);

        // Joins all REG_TOKEN log messages with "|" so order and count are checked at once; the
        // second message logs only its sender.
        String log = ShadowLog.getLogsForTag("REG_TOKEN").stream().map(l -> l.msg).collect(Collectors.joining("|"));
        assertEquals("From: sender-1|Notification Message Body: Truck due|From: sender-2", log);
    }

    @Test
    public void crashIsLoggedAndRelaunchShowsItsMessage() throws Exception {
        // Launching the app installs the app's own default handler, so the handler in place before
        // the launch is kept here to be put back.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Intent launcher = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
        AppDriver.start(launcher);
        // Takes the handler installed by the launch and restores the previous one at once, so the
        // app handler is not left as the default while it is invoked by hand.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);

        // Calls the handler directly with a made-up exception; AppDriver.exitStatus gives the
        // status the handler exits with, which is expected to be 2.
        Integer status = AppDriver.exitStatus(() -> crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        assertEquals(Integer.valueOf(2), status);
        // The crash report goes to a file at the root of external storage, named with the app name
        // and version.
        File log = new File(Environment.getExternalStorageDirectory(), "AssetTracker_1.3.3_CrashLog.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The handler schedules an alarm whose pending intent holds the relaunch intent, and that
        // intent is started here as the splash screen.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Activity splash = AppDriver.start(relaunch);
        // On relaunch after a crash, the splash shows an alert, and accepting it moves on to the
        // home activity.
        assertTrue(AppDriver.alert().startsWith("Device restarted the application"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AssetTrackerHomeActivity.class, AppDriver.next(splash).getClass());
        // Puts the saved handler back again at the end, so later tests see the handler from before
        // this test.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }
}
