/*
 * Tests the login screen against a stub holding two users, one of them with URL and markup
 * characters in name and password. The tests cover what a good login stores, the server's refusal,
 * the local checks for empty fields, and accepting or rejecting the licence. The URL property is
 * set before each launch and cleared after, along with stopping the stub.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ServiceStub service;

    @Before
    public void startService() throws Exception {
        // The second user's name and password carry +, &, space, <, > and #, which must pass both
        // URL encoding and the XML reply intact.
        service = new ServiceStub(Arrays.asList(
                "user|UN=jsmith|PWD=secret|USER_ID=17|USER_GUID_TX=U-17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John"
                        + "|LAST_NAME=Smith|ADDRESS=1 Main St|CITY=Springfield|COUNTRY=US|PHONE_N=555|EMAIL_ID=j@x.test|FRAN_LIST=F1,F2",
                "user|UN=ann+lee|PWD=p&ss w<1>#|USER_ID=18|PRI_ACCT_CD=ACME|FRANID=F1"))
                .start(0);
        System.setProperty("service.url", "http://127.0.0.1:" + service.port() + "/?/service.event");
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("service.url");
    }

    @Test
    public void rightPasswordStoresSupervisorAndServiceUrl() {
        Activity login = AppDriver.launch();
        AppDriver.logIn(login, "jsmith", "secret", "acme");

        Activity next = AppDriver.next(login);

        assertTrue(next instanceof LicenseDisplayActivity);
        // SUPERVISORINFO is read by column position: 0 user name, 2 user id, 3 FRANID, 4
        // PRI_ACCT_CD, 11 FRAN_LIST.
        Cursor c = DBInitializer.getDbHelper().executeSQL("SELECT * FROM SUPERVISORINFO");
        assertTrue(c.moveToFirst());
        assertEquals("jsmith", c.getString(0));
        assertEquals("17", c.getString(2));
        assertEquals("F1", c.getString(3));
        assertEquals("ACME", c.getString(4));
        assertEquals("F1,F2", c.getString(11));
        c = DBInitializer.getDbHelper().executeSQL("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE='URL'");
        assertTrue(c.moveToFirst());
        assertEquals("http://127.0.0.1:" + service.port() + "/acme/service.event", c.getString(0));
    }

    @Test
    public void nameAndPasswordWithUrlAndMarkupCharactersReachTheService() {
        Activity login = AppDriver.launch();
        AppDriver.logIn(login, "ann+lee", "p&ss w<1>#", "acme");

        assertTrue(AppDriver.next(login) instanceof LicenseDisplayActivity);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity login = AppDriver.launch();
        AppDriver.logIn(login, "jsmith", "wrong", "acme");

        // The service's reply arrives in the background, so the alert is awaited; a refused login
        // stores no supervisor row.
        assertTrue(AppDriver.idle(() -> AppDriver.alert() != null));
        assertEquals("Invalid user name or password", AppDriver.alert());
        Cursor c = DBInitializer.getDbHelper().executeSQL("SELECT * FROM SUPERVISORINFO");
        assertEquals(0, c.getCount());
    }

    @Test
    public void emptyUserNameOrPasswordIsRefusedBeforeTheService() {
        Activity login = AppDriver.launch();
        // The user name is checked before the password, and no activity is started, so both
        // refusals happen before the service is asked.
        AppDriver.logIn(login, "", "secret", "");
        assertEquals("User name is required", AppDriver.alert());
        AppDriver.logIn(login, "jsmith", "", "");
        assertEquals("Password is required", AppDriver.alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void acceptedLicenceOpensDownloadsAndLaterStartsGoHome() {
        Activity login = AppDriver.launch();
        AppDriver.logIn(login, "jsmith", "secret", "acme");
        Activity licence = AppDriver.next(login);

        licence.findViewById(R.id.ButtonAccept).performClick();

        assertTrue(AppDriver.next(licence) instanceof DownloadMenuActivity);
        // Accepting the licence stores a LICENSE row holding the user id 17.
        Cursor c = DBInitializer.getDbHelper().executeSQL("SELECT USER_ID FROM USERCONFIGURATIONS WHERE TYPE='LICENSE'");
        assertTrue(c.moveToFirst());
        assertEquals("17", c.getString(0));
        // The URL is pointed elsewhere and the property is cleared so launch() cannot restore it;
        // the stub's address after launch can then only come from the stored configuration.
        Constants.SERIVCE_URL = "https://exchange.example/?/service.event";
        System.clearProperty("service.url");
        assertTrue(AppDriver.launch() instanceof AssetTrackerHomeActivity);
        assertEquals("http://127.0.0.1:" + service.port() + "/acme/service.event", Constants.SERIVCE_URL);
    }

    @Test
    public void rejectedLicenceDeletesSupervisorAndClosesApp() {
        Activity login = AppDriver.launch();
        AppDriver.logIn(login, "jsmith", "secret", "acme");
        Activity licence = AppDriver.next(login);

        // Rejecting exits with status 0, finishes the screen and deletes the stored supervisor.
        Integer status = AppDriver.exitStatus(() -> licence.findViewById(R.id.ButtonReject).performClick());

        assertEquals(Integer.valueOf(0), status);
        assertTrue(licence.isFinishing());
        Cursor c = DBInitializer.getDbHelper().executeSQL("SELECT * FROM SUPERVISORINFO");
        assertEquals(0, c.getCount());
    }
}
