/*
 * Shows a bundled HTML license and records the user's choice. Accept writes a LICENSE row for the
 * current supervisor to USERCONFIGURATIONS and moves to DownloadMenuActivity with download set.
 * Reject deletes every SUPERVISORINFO row and shuts the app down. Database and asset failures are
 * swallowed, so both flows carry on regardless.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseDisplayActivity extends Activity {

	private Button _btnAccept;
	private Button _btnReject;
	private WebView _wView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licdisplay);
		_btnAccept = (Button) findViewById(R.id.ButtonAccept);
		_btnReject = (Button) findViewById(R.id.ButtonReject);
		_wView = (WebView) findViewById(R.id.psywebview);
		
		_btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeLicenseInfo();
				switchActivity();
			}
		});

		_btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				try{
					// The delete runs before shutdown so the supervisor rows are gone after a
					// rejection. An error here does not stop the shutdown.
					dbHelper.executeDDL("DELETE FROM SUPERVISORINFO");
				}catch (Throwable t) {}
				Utils.shutDownApp(LicenseDisplayActivity.this);
			}
		});

		showLicense();
	}

	
	private void showLicense(){
		try {
			InputStream is = getAssets().open("licenseupdated03062017.html");
			BufferedReader br =
					new BufferedReader(new InputStreamReader(is));
					// read the whole file line by line
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine drops line terminators, so the lines are joined with no separator.
					while ((line = br.readLine()) != null) {
					   sb.append(line);
					}
			String data = sb.toString();
			_wView.clearCache(true);
			_wView.clearHistory();
			_wView.loadDataWithBaseURL("fake://why/o/why/is/this/needed",data ,"text/html",  "utf-8","");
		} catch (Throwable e) {}
	}
	
	private void switchActivity() {
		Intent intent = new Intent(this, DownloadMenuActivity.class);
		// DownloadMenuActivity receives the download flag as true, and finish drops this screen
		// from the back stack.
		intent.putExtra("download",true);
		startActivity(intent);
		finish();
	}
	
	private void storeLicenseInfo(){
		try{
			ContentValues cv = new ContentValues();
			// The row is keyed on the static supervisor_id, and CONFIG_VALUE 1 is stored only on
			// this accept path.
			cv.put("USER_ID", SupervisorInfo.supervisor_id);
			cv.put("TYPE", "LICENSE");
			cv.put("CONFIG_VALUE", "1");
			DBInitializer.getDbHelper().insertRow("USERCONFIGURATIONS", cv);
		}catch (Throwable e) {}
	}
}
