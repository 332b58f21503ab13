/*
 * Clears stored credentials in the background behind a progress dialog. It deletes all supervisor
 * and user configuration rows, plus the equipment rows of the current supervisor's franchise and
 * account, then finishes the activity and ends the process. It uses the shared helper from
 * DBInitializer.getDbHelper.
 */
package com.fenrotix.assettracker.util.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Constants;

public class DBWiper extends AsyncTask<String, Integer, String> {
    private Activity _context;
    private ProgressScreenDialog _dialog;

    public DBWiper(Activity context) {
        _context = context;
        Constants.getTableMap();
    }

    public void wipeOffDatabase() {
        this.execute("");
    }

    @Override
    protected String doInBackground(String... params) {
        DBHelper dh = DBInitializer.getDbHelper();
        try {
            // Each delete sits in its own try, so one failure, such as a missing table, does not
            // skip the later ones.
            String sql = "DELETE FROM SUPERVISORINFO";
            dh.executeDDL(sql);
        } catch (Throwable t) {
        }

        try {
            dh.executeDDL("DELETE FROM USERCONFIGURATIONS");
        } catch (Throwable t) {
        }

        try {
            // Matches on the values SupervisorInfo currently holds, so they must be loaded before
            // this task runs. Other equipment rows stay.
            String sql = "DELETE FROM EQUIPMENTMASTER WHERE FRANID='" + SupervisorInfo.supervisor_franchise + "' AND PRI_ACCT_CD='" + SupervisorInfo.supervisor_pri_acct_cd + "'";
            dh.executeDDL(sql);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        try {
            _dialog = new ProgressScreenDialog(_context, "Deleting Credentials");
            _dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            _dialog.dismiss();
            _context.finish();
            // Ends the whole app process, not just this activity.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
