/*
 * Fetches the truck list from the service on a background thread. When the reply looks successful,
 * ParsingUtil stores it, and then the truck screen redraws its list. The request is a GET whose
 * query carries a header, a body and a footer, with the header and body written as XML that is
 * already percent-escaped, so %3C and %3E stand for the angle brackets. A "Please wait..." dialog
 * opened in onPreExecute is dismissed in onPostExecute. Failures are only printed, and the caller
 * gets whatever response text was read, or an empty string.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.assettracker.TruckListActivity;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class TruckdownloadHandler extends AsyncTask<String, Integer, String> {
	private ProgressScreenDialog _dialog;
	private String _url = GenericDAO.getServiceUrl();
	Activity _act;

	public TruckdownloadHandler(Activity act) {
		_act = act;
	}

	public void onPreExecute() {
		try {
			// If creating or showing the dialog fails, the error is printed and ignored, and
			// _dialog stays null. The try in onPostExecute then absorbs the failed dismiss.
			_dialog = new ProgressScreenDialog(_act, "Please wait...");
			_dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String response = "";
		// Built on the worker thread before the request; the query is appended to the URL each
		// time this runs.
		_url += "?" + getQueryStringForRequest(getdownloadTrucksRequest());
		try {
			response = HttpUtils.getHttpGetResponse(_url);

			// Only a response that contains "true" in any letter case is parsed; any other
			// response is returned unparsed.
			if (response != null && response.toLowerCase().indexOf("true") >= 0) {
				ParsingUtil pu = new ParsingUtil();
				pu.parseTruckInfo(response);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Writes each pair as name=value followed by "&", then trims the last "&". StringBuilder
	 * appends a null value as the text "null", so the footer below goes out as "footer=null". At
	 * least one pair is needed, or the substring on an empty string throws.
	 */
	private String getQueryStringForRequest(String[][] paramNameValues) {
		StringBuilder sb = new StringBuilder();
		int len = paramNameValues.length;
		for (int x = 0; x < len; x++) {
			sb.append(paramNameValues[x][0]);
			sb.append("=");
			sb.append(paramNameValues[x][1]);
			sb.append("&");
		}
		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	private String[][] getdownloadTrucksRequest() {
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = this.getHeader();
		paramValues[1][0] = "body";
		paramValues[1][1] = this.getBody();
		paramValues[2][0] = "footer";
		// Left null, which becomes the literal text "null" in the query.
		paramValues[2][1] = null;
		return paramValues;
	}

	public void onPostExecute(String response) {
		// Only a TruckListActivity has createList; for any other activity the dialog is just
		// dismissed.
		if (_act instanceof TruckListActivity) {
			final TruckListActivity ta = (TruckListActivity) _act;
			// onPostExecute already runs on the UI thread, where runOnUiThread executes the
			// Runnable at once.
			_act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ta.createList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		try {
			_dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String getBody() {
		StringBuilder sb = new StringBuilder();
		// Each tag is pre-escaped. The code filter is VHCL, and the name and serial elements are
		// sent empty.
		sb.append("%3Cparameters%3E");
		sb.append("%3Ccode%3EVHCL%3C/code%3E");
		sb.append("%3Cname%3E%3C/name%3E");
		sb.append("%3Cserial%3E%3C/serial%3E");
		sb.append("%3C/parameters%3E");
		return sb.toString();
	}

	private String getHeader() {
		String SN = "%3CSN%3E" + "AT_SEARCHEQUIPMENTS" + "%3C/SN%3E";
		// The name and password are the only supervisor values passed through encodeXmlValue; the
		// franchise and account code are inserted as they are.
		String UN = "%3CUN%3E" + StringUtil.encodeXmlValue(SupervisorInfo.supervisor_name) + "%3C/UN%3E";
		String PWD = "%3CPWD%3E" + StringUtil.encodeXmlValue(SupervisorInfo.supervisor_password) + "%3C/PWD%3E";
		String TZ = "%3CTZ%3E" + "" + "%3C/TZ%3E";
		String UTO = "%3CUTO%3E" + "0" + "%3C/UTO%3E";
		String VN = "%3CVN%3E" + Constants.APP_VERSION + "%3C/VN%3E";
		String DPH = "%3CDPH%3E" + StringUtil.getPhoneNumber(_act) + "%3C/DPH%3E";
		String DID = "%3CDID%3E" + StringUtil.getImei(_act) + "%3C/DID%3E";
		String SRC = "%3CSRC%3E" + "ANDROID" + "%3C/SRC%3E";
		String DI = "%3CDI%3E" + StringUtil.getImei(_act) + "%3C/DI%3E";
		String DV = "%3CDV%3E" + Constants.APP_VERSION + "%3C/DV%3E";
		String LN = "%3CLN%3E" + "SAMPLEUSER" + "%3C/LN%3E";
		String StartingTag = "%3CSERVICEHEADER%3E";
		String EndingTag = "%3C/SERVICEHEADER%3E";
		String FranID = "%3CFranId%3E" + SupervisorInfo.supervisor_franchise + "%3C/FranId%3E";
		String PAC = "%3CPAC%3E" + SupervisorInfo.supervisor_pri_acct_cd + "%3C/PAC%3E";
		// The elements are joined in this fixed order inside the SERVICEHEADER wrapper.
		return StartingTag + SN + UN + PWD + TZ + UTO + VN + DPH + DID + SRC + DI + DV + LN + FranID + PAC + EndingTag;
	}
}
