/*
 * Shows the "Message" extra in an Info dialog and closes the activity when the dialog is confirmed
 * with Ok or cancelled.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotix.assettracker.util.string.StringUtil;

public class NotificationActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String msg = getIntent().getExtras().getString("Message");
		// With an empty message no dialog appears and nothing calls finish, so the activity stays
		// open until it is left another way.
		if (!StringUtil.isEmpty(msg))
			showMessage(msg);
	}

	private void showMessage(String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Info");
		dlg.setMessage(message);
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Back cancels the dialog; the activity closes then too
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dlg.show();

	}
}
