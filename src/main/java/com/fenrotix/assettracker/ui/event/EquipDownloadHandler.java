/*
 * Downloads the supervisor's equipment list as JSON in the background, then asks a ListActivity
 * host to rebuild its list. onPreExecute shows a progress dialog, and doInBackground builds an
 * AT_GETEQUIPMENTS query from the SupervisorInfo fields, fetches it and parses any reply
 * containing true. onPostExecute closes the dialog and refreshes the list.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.JSonParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class EquipDownloadHandler extends AsyncTask<String, Integer, String> {
	private Activity _act;
	private ProgressScreenDialog _dialog;
	private JSonParsingUtil js;
	private String _url = GenericDAO.getServiceUrl();

	public EquipDownloadHandler(Activity act) {
		_act = act;
	}

	@Override
	public void onPreExecute() {
		try {
			_dialog = new ProgressScreenDialog(_act, "Downloading...");
			_dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String response = "";
		// The query is added to the base URL field; the pairs come out as
		// header=H&body=franchise&footer=json.
		_url += "?" + getQueryStringForRequest(getdownloadEquipRequest());
		try {
			response = HttpUtils.getHttpGetResponse(_url);
			if (response != null && response.toLowerCase().indexOf("true") >= 0)
				getJsonObject().parseEqpJson(response);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return response;
	}

	
	private String getQueryStringForRequest(String[][] paramNameValues) {
		StringBuilder qryStr = new StringBuilder();
		int len = paramNameValues.length;
		for (int x = 0; x < len; x++) {
			qryStr.append(paramNameValues[x][0]).append("=")
					.append(paramNameValues[x][1]).append("&");
		}
		String s = qryStr.toString();
		// Removes the trailing & left by the last pair.
		return s.substring(0, s.length() - 1);
	}


	private String[][] getdownloadEquipRequest() {

		String[][] paramValues = new String[3][2];

		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		paramValues[1][0] = "body";
		// The body is the franchise value as it is, and the footer is fixed to json, matching the
		// JSON parser used on the reply.
		paramValues[1][1] = SupervisorInfo.supervisor_franchise;
		paramValues[2][0] = "footer";
		paramValues[2][1] = "json";

		return paramValues;
	}


	private String getHeader(String uid, String pass) {
		return StringUtil.getUrlHeader(_act, uid, pass, "AT_GETEQUIPMENTS",
				SupervisorInfo.supervisor_franchise, "",
				SupervisorInfo.supervisor_lickey);
	}

	@Override
	public void onPostExecute(String response) {
		try {
			_dialog.dismiss();

			// The list is refreshed whether or not the download succeeded, and only when the host
			// is a ListActivity.
			if (_act instanceof ListActivity) {
				ListActivity la = (ListActivity) _act;
				la.createList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private JSonParsingUtil getJsonObject() {
		if (js == null) {
			js = new JSonParsingUtil();
			return js;
		} else
			return js;
	}
}
