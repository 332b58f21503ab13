/*
 * Replays queued service records: each SERVICEDATA row whose ISPROCESS is '0' is read with its
 * GUID, header and body and passed to a new AssetsServiceHandler. Being synchronized on the class,
 * only one run happens at a time.
 */
package com.fenrotix.assettracker.util;

import android.database.Cursor;

import com.fenrotix.assettracker.ui.event.AssetsServiceHandler;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;

public class ServiceRecordProcessor {
	public static boolean isProcessing = false;

	public synchronized static void processServiceRecord() {
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor c = null;
		String[] fld = { "GUID_TX", "HEADERINFO", "BODY" };
		String where = "ISPROCESS='0'";
		try {
			c = dh.getSelectiveRows(Constants.SERVICEDATA_TAB, fld, where, null, null,
					"CURRENTTIME");
			if (c != null && c.getCount() > 0) {
				// Set only when rows exist and cleared in finally, so it reads true just while
				// records are handled, even when a failure ends the loop early.
				isProcessing = true;
				while (c.moveToNext()) {
					String guid = c.getString(0);
					String  header = c.getString(1);
					String body = c.getString(2);
					AssetsServiceHandler adh = new AssetsServiceHandler(header,body, guid);
					adh.processRequest();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			isProcessing = false;
			if (c != null) {
				c.close();
			}
		}
	}
}
