/*
 * Shows a progress dialog while the parent loss list builds its rows on the worker thread, then
 * dismisses it and commits the table view.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.assettracker.LossListActivity;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;

public class LoadingList extends AsyncTask<String, Integer, String>{
	private ProgressScreenDialog _progressDialog;
	private LossListActivity _parent;

	public LoadingList(Activity parent) {
		// Only a LossListActivity may be passed; any other activity throws ClassCastException
		// here.
		_parent = (LossListActivity) parent;
	}

	protected void onPreExecute() {
		_progressDialog = new ProgressScreenDialog(_parent, "Authorizing");
		_progressDialog.show();
	}

	protected String doInBackground(String... params) {
		_parent.createList();
		return "";
	}

	protected void onPostExecute(String responseMessage) {
		_progressDialog.dismiss();
		_parent.runOnUiThread(new Runnable() {
			public void run() {
				_parent.mTableView.commit();
			}
		});
	}
	
	
}
