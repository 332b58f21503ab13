/*
 * Handles the download screen's button and downloads the data sets the user ticked. onClick checks
 * that at least one box is ticked and that a network connection is available, locks the download
 * and back controls, and starts the task. doInBackground then loads the supervisor details and,
 * for each ticked equipment or truck box, builds a GET query, calls the service and parses the
 * reply. onPostExecute closes the progress dialog, shows a success toast or the parsed error, and
 * then moves to the home activity.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fenrotix.assettracker.AssetTrackerHomeActivity;
import com.fenrotix.assettracker.DownloadMenuActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.JSonParsingUtil;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class DownloadEventHandler extends AsyncTask<String, Integer, String>
		implements View.OnClickListener {

	private ProgressScreenDialog _dialog;
	private Activity _parent;
	private JSonParsingUtil js;
	private String _url = GenericDAO.getServiceUrl();
	/**
	 * Overwritten by each ticked download, so the result passed to onPostExecute is the reply or
	 * error text of the last one handled, or empty if none ran.
	 */
	String response = "";
	int ctr = 0;

	public DownloadEventHandler(Activity parent) {
		_parent = parent;
	}

	private Activity parent() {
		return _parent;
	}

	@Override
	protected void onPostExecute(final String result) {

		try {
			_dialog.dismiss();
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		try {
			// Success is judged only on that last reply, by a case-insensitive search for true.
			if (result != null && result.toLowerCase().indexOf("true") >= 0) {
				try {
					Utils.showToast(parent(),
							"Selected items have downloded successfully", Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// a failure that is not the service's XML message is shown as it is
				String msg = result;
				try {
					msg = ParsingUtil.parseErrorResponse(result);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Utils.showToast(parent(), msg, Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		// Runs whatever the outcome, after the toast has been shown.
		Utils.changeActivity(parent(), AssetTrackerHomeActivity.class);
	}

	@Override
	protected void onPreExecute() {

		try {
			_dialog = new ProgressScreenDialog(parent(), "Downloading..");
			_dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String getQueryString(int option) {

		// Holds three name/value pairs in the order header, body, footer; the option is the ticked
		// box's view id and picks both the service name and the body.
		String[][] paramValues = new String[3][2];

		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, option);
	
		paramValues[1][0] = "body";

		switch (option) {
		case R.id.chkEquipment:
			paramValues[1][1] = SupervisorInfo.supervisor_franchise;
			break;
		default:
			paramValues[1][1] = getBody();
		}

		if (option == R.id.chkEquipment) {
			paramValues[2][0] = "footer";
			paramValues[2][1] = "json";
		}else{
			paramValues[2][0] = "footer";
			// A null value is appended as the text null, so the truck query ends with footer=null.
			paramValues[2][1] = null;
		}

		return getQueryStringForGetRequest(paramValues);
	}

	private String getBody() {
		StringBuilder sb = new StringBuilder();
		// The body is percent-encoded XML,
		// <parameters><code>VHCL</code><name></name><serial></serial></parameters>, with the name
		// and serial left empty.
		sb.append("%3Cparameters%3E");
		sb.append("%3Ccode%3E" + "VHCL" + "%3C/code%3E");
		sb.append("%3Cname%3E" + "%3C/name%3E");
		sb.append("%3Cserial%3E" + "%3C/serial%3E");
		sb.append("%3C/parameters%3E");
		return sb.toString();

	}

	private String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer qryStr = new StringBuffer();
		int len = paramNameValues.length;
		for (int x = 0; x < len; x++) {
			qryStr.append(paramNameValues[x][0]).append("=")
					.append(paramNameValues[x][1]).append("&");
		}
		String s = qryStr.toString();
		// Each pair adds name=value&, and the last & is removed here, so the equipment query comes
		// out as header=H&body=B&footer=json.
		s = s.substring(0, s.length() - 1);
		return s;
	}

	private String getHeader(String uid, String pass, int option) {
		String serviceName;

		switch (option) {
		case R.id.chkEquipment:
			serviceName = "AT_GETEQUIPMENTS";
			break;
		default:
			serviceName = "AT_SEARCHEQUIPMENTS";
		}

		return StringUtil.getUrlHeader(parent(), uid, pass, serviceName,
				SupervisorInfo.supervisor_franchise, "",
				SupervisorInfo.supervisor_lickey);
	}

	@Override
	protected String doInBackground(String... url) {
		DownloadMenuActivity act = (DownloadMenuActivity) parent();
		// Supervisor fields are loaded before any query is built, because both the header and the
		// equipment body read them.
		Utils.loadSuperVisorInfo();
		if (act != null) {
			for (CheckBox c : act.boxes()) {
				System.out.println("ctr=" + ctr);
				if (c.isChecked()) {
					switch (c.getId()) {
					case R.id.chkEquipment:
						// The URL is rebuilt from the service base for each box, so one box's
						// query is not appended to the previous one.
						_url = GenericDAO.getServiceUrl();
						_url += "?" + getQueryString(R.id.chkEquipment);
						_dialog.setTitleMessage("Equipment");
						try {
							response = HttpUtils.getHttpGetResponse(_url);
							if (response != null
									&& response.toLowerCase()
											.indexOf("true") >= 0)
								getJsonObject().parseEqpJson(response);

						} catch (Throwable e) {
							e.printStackTrace();
							// A failure stores the exception text as the response, which
							// onPostExecute shows through its error branch unless that text
							// contains true.
							response = e.toString();
						}
						break;
					case R.id.chkTruck:
						_url = GenericDAO.getServiceUrl();
						_url += "?" + getQueryString(R.id.chkTruck);
						_dialog.setTitleMessage("Trucks");
						try {
							response = HttpUtils.getHttpGetResponse(_url);
							if (response != null
									&& response.toLowerCase()
											.indexOf("true") >= 0) {
								ParsingUtil pu = new ParsingUtil();
								pu.parseTruckInfo(response);
							}
						} catch (Throwable e) {
							e.printStackTrace();
							response = e.toString();
						}
						break;
					}
				}
			}
		}
		return response;
	}

	@Override
	public void onClick(View v) {

		DownloadMenuActivity act = (DownloadMenuActivity) parent();
		if (act != null && v == act.actionDownloadControl()) {
			if (!act.checkConfirm()) {
				Utils.showToast(parent(), "None selected", Toast.LENGTH_LONG);
				return;
			} else {
				if (!InetConnectionUtils.isInetConnectionAvailable(parent())) {
					InetConnectionUtils.showInetConnectionError(parent());
					return;
				} else {
					try {
						// Locking both controls keeps a second click from calling execute again,
						// which AsyncTask refuses for a task already started.
						act.actionDownloadControl().setClickable(false);
						act.actionBackControl().setClickable(false);
						Utils.showToast(act, "Downloading", Toast.LENGTH_LONG);
						processDownloadRequest();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

			}
		}

	}

	private void processDownloadRequest() {

		execute(_url);
	}

	private JSonParsingUtil getJsonObject() {
		// Creates the JSON parser on first use and reuses it for later equipment replies.
		if (js == null) {
			js = new JSonParsingUtil();
			return js;
		} else
			return js;
	}
}
