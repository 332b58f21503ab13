/*
 * Static helpers for an Android asset-tracking app, covering screen changes, info and confirm
 * dialogs, toasts, a shared SQLite helper taken from DBInitializer, asset-file reading,
 * dp-to-pixel conversion and barcode lookup. Database writes and reads build SQL text by
 * concatenation, passing values through escapeSql so embedded quotes stay inside the literals. The
 * static SupervisorInfo fields are filled by loadSuperVisorInfo and read by equipment when it
 * builds a record for an unknown barcode, so loading the supervisor first gives new records a
 * franchise and account code.
 */
package com.fenrotix.assettracker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.PickBarcodePopup;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.DBWiper;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class Utils {

	/**
	 * To change an activity
	 * 
	 * @param parent
	 * @param nextActivityClass
	 *            name
	 */
	public static void changeActivity(Activity parent, Class<?> nextActivityClass) {
		Intent intent = new Intent(parent, nextActivityClass);
		parent.startActivity(intent);
		// Finishing the caller after starting the next screen drops it from the back stack, so
		// Back does not return to it.
		parent.finish();

	}

	/**
	 * To show a message in an info dialog; duration is not used
	 * 
	 * @param act
	 * @param msg
	 * @param duration
	 */

	public static void showToast(Activity act, String msg, int duration) {
		// The duration argument is ignored; any Throwable raised while building the dialog is
		// printed and swallowed.
		try {
			showToast(act, msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void showToastMessage(IntentService act,String message) {
		Toast toast=new Toast(act);
		// makeText is static and builds its own short-duration toast from the service context.
		toast.makeText(act, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastMessage(Activity act,String message) {
		Toast toast=new Toast(act);
		toast.makeText(act, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Activity act, String msg) {
		Utils.showMessage(act, msg);
	}
	
	private static void showMessage(Activity act,String msg){
		AlertDialog.Builder dlg = null;
		  // When the activity is embedded in a parent activity, the dialog is built on the
		  // parent's context instead.
		  if (act.getParent()==null)
			dlg = new AlertDialog.Builder(act);
		else
			dlg = new AlertDialog.Builder(act.getParent());

		dlg.setTitle("Info");
		dlg.setMessage(msg);
		// A null listener means Ok only dismisses the dialog.
		dlg.setPositiveButton("Ok", null);
		dlg.show();
	}
	/**
	 * To create ASSET folder in external storage
	 * 
	 */
	public static void makeApplicationDirectory() {
		String folder = Environment.getExternalStorageDirectory() + "/ASSET";
		try {
			File fl = new File(folder);
			// The boolean from mkdir is not inspected, so the success line prints whenever no
			// exception is thrown, including when the folder already exists.
			fl.mkdir();
			System.out.println("Directory created");

		} catch (Throwable e) {
			System.out.println("Failed to create directory");
		}

	}

	public static boolean checkDataBase(Activity parent) {
		SQLiteDatabase checkDB = null;
		String s = parent.getDatabasePath(Constants.DB_NAME).toString();

		// Opening read-only throws SQLiteException when the file is absent, which leaves checkDB
		// null and makes the method return false.
		try {
			checkDB = SQLiteDatabase.openDatabase(s, null,
					SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		return checkDB == null ? false : true;
	}

	public static void showConfirmPrompt(final Activity parent, final boolean delCreds) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				parent);

        AlertDialog alert = builder.create();

		// The same delCreds flag picks both the prompt text and, in the OK handler, whether the
		// database is wiped or the app is shut down.
		if (delCreds)
			builder.setMessage(parent.getString(R.string.del_creds));
		else
			builder.setMessage(parent.getString(R.string.app_close));
		builder.setTitle("Warning!!");
		final TextView input = new TextView(parent);
		input.setText(parent.getString(R.string.app_close));
		alert.setView(input);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// BUTTON1 is the older name for the positive-button constant, so this
						// matches a press on OK.
						if (which == DialogInterface.BUTTON1) {
							if (delCreds)
								Utils.wipeOffDatabase(parent);
							else
								Utils.shutDownApp(parent);
						}
					}
				});

		// The Cancel handler does nothing beyond the dialog's own dismissal.
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

					}
				});

		builder.show();
	}

	public static void wipeOffDatabase(Activity parent) {
		DBWiper wiper = new DBWiper(parent);
		wiper.wipeOffDatabase();
	}

	public static void shutDownApp(Activity parent) {
		try {
			try {
				// The shared helper is closed before the process is ended; each step sits in its
				// own try so a failure in one does not skip the steps after it.
				DBInitializer.getDbHelper().close();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}

			try {
				parent.finish();

				try {
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Throwable t2) {

				}

				System.runFinalization();
				// System.exit runs only if killProcess returned without ending the process.
				System.exit(0);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable t1) {
			t1.printStackTrace();
		}
	}

	public static String getCurrentDate(){
		Calendar cal = Calendar.getInstance();
		// Current time in milliseconds; the text format comes entirely from StringUtil.formatDate.
		long millis = cal.getTimeInMillis();
		String curDate = StringUtil.formatDate(millis);
		return curDate;
		
	}
	
	public static int getDrawable(String drawable) {
		// Maps a resource name string to its id; null or any other string falls back to the plus
		// drawable.
		if ("R.drawable.check_white".equals(drawable))
			return R.drawable.check_white;
		else if ("R.drawable.check_green".equals(drawable))
			return R.drawable.check_green;
		else
			return R.drawable.plus;

	}

	public static void doBulkInsert(ArrayList<String> query) {
		DBHelper _dh = null;
		try {
			_dh = DBInitializer.getDbHelper();
			// Every statement runs inside one transaction on the writable database, and it is
			// marked successful only after the loop finishes, so endTransaction commits all of
			// them or none.
			_dh.getWritableDatabase().beginTransaction();
			for (String sql : query) {
				_dh.executeDDL(sql);
			}
			_dh.getWritableDatabase().setTransactionSuccessful();
		} catch (Throwable t) {
			t.printStackTrace();
			// the batch was rolled back; the caller must not take it as stored
			throw new RuntimeException(t);
		} finally {
			_dh.getWritableDatabase().endTransaction();
		}

	}

	public static void setServerTs(String xml, String id) {

		try {
			String dt = "";
			// Adding 7 skips the length of the opening tag, so the substring starts at the first
			// character of the value.
			int start = xml.indexOf("<SvrTs>") + 7;
			int last = xml.indexOf("</SvrTs>");
			dt = xml.substring(start, last);
			dt = convertToDate(dt);
			DBHelper dh = DBInitializer.getDbHelper();
			// INSERT OR REPLACE keeps at most one row per ID, overwriting the earlier server
			// timestamp for that id.
			String sql = "INSERT OR REPLACE INTO SERVERTIME(ID,SERVER_TS) VALUES('"
					+ escapeSql(id) + "','" + escapeSql(dt) + "')";
			dh.executeDDL(sql);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static String convertToDate(String val) {
		// Every 'T' becomes a space, not only the date-time separator; for example "aTb" turns
		// into "a b".
		String val1 = val.replaceAll("T", " ");
		return val1;
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String val) {
		return val == null ? null : val.replace("'", "''");
	}

	/**
	 * Reads a file from the app's assets; readLine strips line terminators, so the lines are
	 * joined with no separator between them, and errors are printed and rethrown after the reader
	 * is closed.
	 */
	public static String getFileData(Activity act, String path)
			throws Exception {
		String val = "";
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(act.getAssets()
					.open(path)));
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			while ((receiveString = r.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			val = stringBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (r != null)
				r.close();
		}

		return val;
	}

	public static DisplayMetrics getDisplayMetrics(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getConvertDpToPx(Activity parent, float value) {
		DisplayMetrics dm = getDisplayMetrics(parent);
		float scaleDensity = dm.density;
		// The cast truncates: 10dp at density 1.5 gives 15px, while 3dp at 1.5 gives 4.5, which
		// becomes 4.
		int size = (int) (value * scaleDensity);
		return size;
	}
	
	/**
	 * Matches only rows whose ACTIVE is null, '1' or any case of "true"; zero matches yield a new
	 * record with a fresh GUID and the supervisor's franchise and account, one match yields that
	 * row, several go to PickBarcodePopup, and any exception gives null, with the cursor closed in
	 * finally on every path.
	 */
	public static EquipmentMaster equipment(ListActivity parent, String value) {
		String sql = "SELECT GUID_TX , BARCODE,FRANID,PRI_ACCT_CD FROM EQUIPMENTMASTER WHERE BARCODE='"
				+ escapeSql(value) + "' AND "
				+ "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

		Cursor c = null;
		EquipmentMaster master = null;
		try {
			c = DBInitializer.getDbHelper().executeSQL(sql);
			if (c.getCount() == 0) {
				master = new EquipmentMaster();
				master.setId(StringUtil.getGuid());
				master.setBarcode(value);
				master.setFranId(SupervisorInfo.supervisor_franchise);
				master.setAccountCode(SupervisorInfo.supervisor_pri_acct_cd);
				return master;
			} else if(c.getCount() == 1){
				// Moves the cursor from before the first row onto the single result.
				c.moveToNext();
				master = new EquipmentMaster();
				master.setId(c.getString(0));
				master.setBarcode(c.getString(1));
				master.setFranId(c.getString(2));
				master.setAccountCode(c.getString(3));
				return master;
			} else if(c.getCount() > 1){
				ArrayList<EquipmentMaster> alMaster = new ArrayList<EquipmentMaster>();
				while(c.moveToNext()){
					master = new EquipmentMaster();
					master.setId(c.getString(0));
					master.setBarcode(c.getString(1));
					master.setFranId(c.getString(2));
					master.setAccountCode(c.getString(3));
					alMaster.add(master);
				}
				// The popup receives every matching row, and the method returns whatever
				// popup.selectedEquip() reports.
				PickBarcodePopup popup = new PickBarcodePopup(parent, alMaster);
	    		popup.show();
	    		master = popup.selectedEquip();
	    		return master;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}

		return null;
	}
	
	public static boolean isValidType(String barCode, String type){
		boolean match = false;
		// An unknown barcode counts as valid for any type; a known one must have a category code
		// equal to type, ignoring case.
		EquipmentMaster eq = GenericDAO.getEquipment(barCode);
		if(eq != null){
			if(type.equalsIgnoreCase(eq.entityCatCode()))
				match = true;
			else match = false;
		} else match = true;
		return match;
	}
	
	public static void loadSuperVisorInfo(){
		DBHelper _dh = DBInitializer.getDbHelper();
		// loads the supervisor data from the supervisorinfo table.
		Cursor c = _dh.getAll("SUPERVISORINFO");
		// Only the first row is read, and the column positions are fixed: name 0, password 1, id
		// 2, franchise 3, account 4, first and last name 5 and 6, franchise list 11, key 13.
		if (c.moveToNext()) {
			SupervisorInfo.supervisor_id = c.getString(2);
			SupervisorInfo.supervisor_name = c.getString(0);
			SupervisorInfo.supervisor_password = c.getString(1);
			SupervisorInfo.supervisor_franchise = c.getString(3);
			SupervisorInfo.supervisor_pri_acct_cd = c.getString(4);
			SupervisorInfo.supervisor_lickey = c.getString(13);
			SupervisorInfo.supervisor_fran_list = c.getString(11);
			SupervisorInfo.supervisor_first_name = c.getString(5);
			SupervisorInfo.supervisor_last_name = c.getString(6);

		}
		if (c != null)
			c.close();
	}

	public static int convertDpeqvPix(Activity parent, int value) {

		int retValue = value;
		DisplayMetrics dm = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm != null) {
			// Same scaling and truncation as getConvertDpToPx, applied to an int dp value.
			retValue = (int) (value * dm.density);
		}
		return retValue;

	}
	
	public static String getLossConflictMessage(Loss loss,String barCode,String type) {
		// Builds markup with red font tags around the loss number, barcode and type.
		String message="You are adding <font color='red'>Loss#"+loss._loss_nm+"</font>" +
				"  with Barcode value <font color='red'> "+barCode+"</font> as <font color='red'> "+type+"</font>.  Presss Ok to confirm or Cancel to abort";
		return message;
	}
	
	public static String getEquipmentConflictMessage(EquipmentMaster eq,String barCode,String type) {
		// Shows the existing equipment name with its category code in brackets, so the user sees
		// what the barcode already belongs to.
		String message="You are adding <font color='red'>"+eq.equipName()+"[" + eq.entityCatCode() + "]</font>" +
				"  with Barcode value <font color='red'> "+barCode+"</font> as <font color='red'> "+type+"</font>.  Presss Ok to confirm or" +
				" Cancel to abort";
		return message;
	}
	

}
