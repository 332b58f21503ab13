/*
 * Opens a splash screen that either shows an error message passed in the "Error" extra and starts
 * the app after Ok, or starts at once. Starting installs a global uncaught-exception handler and
 * then initializes the database. On a crash, the handler appends the stack trace to a file on
 * external storage, schedules a relaunch carrying an error message, and ends the process.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

public class AssetTrackerActivity extends Activity {

    private PendingIntent _intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        String expMessage = "";
        // On a normal launch there are no extras, so getExtras returns null. The resulting
        // exception is caught, expMessage keeps its initial value, and startApp runs.
        try {
            Bundle b = getIntent().getExtras();
            expMessage = b.getString("Error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(expMessage)) {
            try {
                showAlert(expMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startApp();
        }
    }

    private void showAlert(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(msg);
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startApp();
            }
        });
        dlg.show();
    }

    private void startApp() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread t, Throwable e) {
                AssetTrackerActivity.this.writeExceptionLog(e);
                handleException(t, e);
            }
        });
        // Copies the launching intent and adds the error text, so the relaunched activity shows
        // it. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        Intent intent = new Intent(getIntent());
        intent.putExtra("Error", "Device restarted the application due to some error occurred while performing the requested operation");
        _intent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        DBInitializer initializer = new DBInitializer(this);
        initializer.initializeDatabase();
    }

    private void writeExceptionLog(Throwable e) {
        try {
            String exStoragePath = Environment.getExternalStorageDirectory().toString() + "/AssetTracker_1.3.3_CrashLog.txt";
            File fl = new File(exStoragePath);
            // Caps the log size: a file over 10000 bytes is deleted, and the next append starts a
            // new one.
            if (fl.exists() == true) {
                int filesize = (int) fl.length();
                if (filesize > 10000)
                    fl.delete();
            }
        } catch (Throwable t) {
        }
        try {
            String exStoragePath = Environment.getExternalStorageDirectory().toString() + "/AssetTracker_1.3.3_CrashLog.txt";
            FileOutputStream fos = new FileOutputStream(exStoragePath, true);
            fos.write("--------------\n".getBytes());
            long tsLong = Calendar.getInstance().getTimeInMillis();
            Date t = new Date(tsLong);
            fos.write(("Time stamp::" + t.toString() + "\n").getBytes());
            // The header lines are written directly to fos. Only the stack trace goes through the
            // PrintStream, and the flush and close then push everything to disk.
            PrintStream ps = new PrintStream(fos);
            fos.write("--------------\n".getBytes());
            e.printStackTrace(ps);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
        }
    }

    private void handleException(Thread t, Throwable e) {
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The RTC alarm fires 2000 ms later without waking the device. System.exit then kills this
        // process so that the alarm relaunches the app.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, _intent);
        System.exit(2);
    }
}
