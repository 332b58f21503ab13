/*
 * Checks the start of a new install and the repair of an existing database. The first test expects
 * login, META_INFO's first column at "Y", and every table in Constants.getTableMap(). The second
 * drops EQUIPMENTMASTER, launches again, and expects the table back with all its columns.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newInstallCreatesSchemaAndOpensLogin() {
        Activity screen = AppDriver.launch();

        assertTrue(screen instanceof AssetTrackerLoginActivity);
        Cursor meta = DBInitializer.getDbHelper().executeSQL("SELECT * FROM META_INFO");
        assertTrue(meta.moveToFirst());
        assertEquals("Y", meta.getString(0));
        // Keys are trimmed and matched without case against sqlite_master, and the key is the
        // failure message.
        for (String table : Constants.getTableMap().keySet()) {
            Cursor c = DBInitializer.getDbHelper().db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
                    new String[] {table.trim()});
            assertTrue(table, c.moveToFirst());
        }
    }

    @Test
    public void equipmentTableMissingFromAnExistingDatabaseIsMadeWithAllItsColumns() throws Throwable {
        AppDriver.launch();
        DBInitializer.getDbHelper().executeDDL("DROP TABLE EQUIPMENTMASTER");

        // The second launch reopens the same database file, so this covers an existing database
        // with the table gone.
        AppDriver.launch();

        Cursor c = DBInitializer.getDbHelper().executeSQL("PRAGMA table_info(EQUIPMENTMASTER)");
        StringBuilder columns = new StringBuilder();
        while (c.moveToNext()) {
            columns.append(c.getString(1)).append(' ');
        }
        c.close();
        assertEquals("GUID_TX ENTITY_CATEGORY_CODE ENTITY_CATEGORY_NAME ENTITY_PARENT_CODE PRI_ACCT_CD FRANID LGR_NM BARCODE NOTE ACTIVE ",
                columns.toString());
    }
}
