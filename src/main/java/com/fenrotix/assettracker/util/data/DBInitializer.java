/*
 * Prepares the local database at startup in the background, then opens either the home screen or
 * the login screen. It picks between a full rebuild and an in-place upgrade by checking whether
 * META_INFO holds a row. A rebuild drops and recreates every table named in Constants.getTableMap
 * from SQL asset files and then writes the marker row. An upgrade creates tables that may be
 * missing, adds missing columns and loads supervisor info. The helper and the parent activity are
 * static, so getDbHelper gives other classes such as DBWiper the same connection, and a
 * DBInitializer must be constructed before getDbHelper is first called.
 */
package com.fenrotix.assettracker.util.data;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrotix.assettracker.AssetTrackerHomeActivity;
import com.fenrotix.assettracker.AssetTrackerLoginActivity;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class DBInitializer extends AsyncTask<String, Integer, String> {

    /**
     * Results of doInBackground; onPostExecute chooses the next screen from stored user info, not
     * from this result.
     */
    private static final String LOGGED_IN = "Success";
    private static final String NOT_LOGGED_IN = "Failure";
    /**
     * Static, so getDbHelper and getCreateSql use the activity passed to the most recent
     * constructor.
     */
    public static Activity _parent;
    private ProgressScreenDialog _dialog;
    private static DBHelper _helper;

    @Override
    protected void onPreExecute() {
        _dialog = new ProgressScreenDialog(_parent, "Initializing Database");
        _dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String msg = NOT_LOGGED_IN;
        // False on first run, because reading a missing META_INFO throws inside isDbTablesCreated
        // and the error is treated as not created.
        if (!isDbTablesCreated()) {
            createTables();
            try {
                // Marks the rebuild as done. If this insert fails, the error is ignored and the
                // next start rebuilds again, dropping every table.
                String sql = "INSERT INTO META_INFO VALUES('Y')";
                _helper.executeDDL(sql);
            } catch (Throwable t) {
            }
        } else {
            // isLoggedIn always returns true, so this branch always yields LOGGED_IN.
            msg = isLoggedIn() ? LOGGED_IN : NOT_LOGGED_IN;

            // CREATE TABLE without IF NOT EXISTS fails when the table already exists, and the
            // error is caught, so each of these statements only creates a table that is missing.
            try {
                String sql = "CREATE TABLE EQUIPMENTMASTER (GUID_TX NVARCHAR(50) , ENTITY_CATEGORY_CODE NVARCHAR(50),ENTITY_CATEGORY_NAME TEXT,ENTITY_PARENT_CODE TEXT,PRI_ACCT_CD NVARCHAR(50),FRANID NVARCHAR(50),LGR_NM NVARCHAR(50),BARCODE NVARCHAR(50),NOTE NVARCHAR(1000),ACTIVE NVARCHAR(20) ,PRIMARY KEY (GUID_TX, BARCODE))";
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeDDL(sql);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                String sql = "CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)";
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeDDL(sql);
            } catch (Throwable t) {
                t.printStackTrace();
            }


            try {
                String sql = "CREATE TABLE DEFAULT_LOCATION(TARGET_LOCATION NVARCHAR(50),CONTAINER_TYPE NVARCHAR(50))";
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeDDL(sql);

            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Each column is added only when isColumnExists reports it absent, so a table created
            // without it gains it once and later starts skip it.
            if (!GenericDAO.isColumnExists("DEFAULT_LOCATION", "TARGET_NAME")) {
                GenericDAO.alterTable("DEFAULT_LOCATION", "TARGET_NAME");
            }

            if (!GenericDAO.isColumnExists("EQUIPMENTMASTER", "ENTITY_CATEGORY_NAME")) {
                GenericDAO.alterTable("EQUIPMENTMASTER", "ENTITY_CATEGORY_NAME");
            }

            if (!GenericDAO.isColumnExists("EQUIPMENTMASTER", "ENTITY_PARENT_CODE")) {
                GenericDAO.alterTable("EQUIPMENTMASTER", "ENTITY_PARENT_CODE");
            }

        }
        return msg;
    }

    /**
     * Reopens the shared helper if it is null or closed, then loads supervisor info. The result
     * never depends on stored state.
     */
    private boolean isLoggedIn() {
        if (_helper != null) {
            if (!_helper.db.isOpen()) {
                _helper = getDbHelper();
            }
        } else {
            _helper = getDbHelper();
        }


        Utils.loadSuperVisorInfo();

        return true;
    }

    /**
     * For each table name the old table is dropped and the statement read from its asset file is
     * run. Failures are swallowed per table, so one bad file does not stop the rest, and an empty
     * statement is skipped.
     */
    private void createTables() {
        HashMap<String, String> tabMap = Constants.getTableMap();
        Iterator<String> itr = tabMap.keySet().iterator();
        String sql = null, tabName = null;
        while (itr.hasNext()) {
            tabName = itr.next();
            try {
                dropExistingTable(tabName);
            } catch (Throwable t) {
            }
            try {
                sql = getCreateSql(tabName);
                if (sql != null && sql.length() > 0) {
                    _helper.executeDDL(sql);
                }
            } catch (Throwable t) {
            }
        }
    }

    private void dropExistingTable(String tabName) {
        try {
            String sql = "DROP TABLE " + tabName;
            _helper.executeDDL(sql);
        } catch (Throwable t) {
        }
    }

    /**
     * Lines are joined with no separator, so asset lines "CREATE TABLE T(" and "A TEXT)" give
     * "CREATE TABLE T(A TEXT)". On a read error, the text gathered so far is returned, and it may
     * be empty.
     */
    private String getCreateSql(String tabName) {
        InputStream fis = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            String fileName = Constants.getSqlFileName(tabName);
            fis = _parent.getAssets().open(fileName);

            br = new BufferedReader(new InputStreamReader(fis));
            String sql = null;
            while ((sql = br.readLine()) != null) {
                sb.append(sql);
            }
            if (br != null) br.close();
            if (fis != null) fis.close();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Any error, such as META_INFO not existing, leaves the result false, and the cursor is closed
     * in finally either way.
     */
    private boolean isDbTablesCreated() {
        boolean flag = false;
        Cursor c = null;
        try {
            if (_helper != null) {
                if (!_helper.db.isOpen()) {
                    _helper = getDbHelper();
                }
            } else {
                _helper = getDbHelper();
            }

            c = _helper.getAll("META_INFO");
            if (c != null && c.getCount() > 0) {
                flag = true;
            }

        } catch (Throwable e) {
        } finally {
            if (c != null) c.close();
            c = null;

        }
        return flag;
    }


    @Override
    protected void onPostExecute(String result) {
        try {
            _dialog.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (GenericDAO.isUserInfoAvailable()) {
            GenericDAO.restoreUrlValue();
            Utils.changeActivity(_parent, AssetTrackerHomeActivity.class);
        } else {
            Utils.changeActivity(_parent, AssetTrackerLoginActivity.class);
        }
    }

    /**
     * The placeholder argument is ignored by doInBackground. An AsyncTask instance can be executed
     * only once.
     */
    public void initializeDatabase() {
        this.execute("");
    }

    public DBInitializer(Activity parent) {
        super();
        _parent = parent;
        if (_helper == null) {
            _helper = new DBHelper(_parent);
            boolean isOpen = _helper.db.isOpen();
            Log.i("AA", "" + isOpen);
        }
    }

    /**
     * Builds a new helper when none exists or the held database was closed, for example by
     * DBHelper.close.
     */
    public static DBHelper getDbHelper() {
        if (_helper == null || !_helper.db.isOpen()) {
            _helper = new DBHelper(_parent);
        }
        return _helper;
    }

}
