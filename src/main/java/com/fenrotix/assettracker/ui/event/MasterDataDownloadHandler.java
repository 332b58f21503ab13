/*
 * Downloads the asset master list from the service in the background and hands the decoded
 * response to ParsingUtil, showing a progress dialog during the call and a toast with the outcome
 * afterwards. onPreExecute must run first, because it creates the dialog that doInBackground
 * retitles and onPostExecute dismisses. The request URL is the service URL plus a query of header,
 * body and footer pairs, and the header carries the supervisor credentials and a service name. Any
 * failure becomes the returned message, so onPostExecute decides what to show from that one
 * string.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.EntityDecoder;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class  MasterDataDownloadHandler extends AsyncTask<String, Integer, String> {
    private ProgressScreenDialog _dialog;
    private Activity _parent;
    /**
     * Read once when the task is created; doInBackground then appends the query to it in place.
     */
    String _url = GenericDAO.getServiceUrl();

    public MasterDataDownloadHandler(Activity parent) {
        setActivity(parent);
    }

    private Activity getActivity() {
        return _parent;
    }

    private void setActivity(Activity parent) {
        _parent = parent;
    }

    ParsingUtil pu;

    protected String doInBackground(String... url) {
        String responseMessage = null;
        try {
            pu = new ParsingUtil();
            _dialog.setTitleMessage("Assets Master");
            _url += "?" + getQueryString();
            responseMessage = HttpUtils.getHttpGetResponse(_url);
            // Turns the percent-escaped angle brackets and ampersand back into literal characters
            // before the next decoding step and parsing, so "%3Cx%3E" becomes "<x>".
            responseMessage = responseMessage.replaceAll("%3C", "<");
            responseMessage = responseMessage.replaceAll("%3E", ">");
            responseMessage = responseMessage.replaceAll("%26", "&");
            responseMessage = EntityDecoder.encodeCharsToHexaChars(responseMessage);
            pu.processAssetsMaster(responseMessage);
        } catch (Throwable t) {
            t.printStackTrace();
            // The exception text replaces the response, so onPostExecute shows it in the toast
            // like any other message.
            responseMessage = t.toString();
        }
        return responseMessage;
    }

    private String getQueryString() {
        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = this.getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);
        paramValues[1][0] = "body";

        paramValues[1][1] = "EQP";
        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";
        return getQueryStringForGetRequest(paramValues);
    }

    /**
     * Joins each pair as name=value followed by "&", then drops the final "&". For the three pairs
     * built above this gives "header=...&body=EQP&footer=bb". An empty array would leave an empty
     * string, and cutting its last character throws StringIndexOutOfBoundsException.
     */
    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        for (String nv[] : paramNameValues) {
            sb.append(nv[0]);
            sb.append("=");
            sb.append(nv[1]);
            sb.append("&");
        }
        String qryStr = sb.toString();
        qryStr = qryStr.substring(0, qryStr.length() - 1);
        return qryStr;
    }

    private String getHeader(String uid, String pass) {
        String serviceName = "AT_GETCATEGORIES";
        return StringUtil.getUrlHeader(_parent, uid, pass, serviceName, SupervisorInfo.supervisor_franchise, "",SupervisorInfo.supervisor_lickey);
    }

    protected void onPreExecute() {
        // Created here on the UI thread before doInBackground starts, since the later steps use it
        // without checking for null.
        _dialog = new ProgressScreenDialog(getActivity(), "Downloading..");
        _dialog.show();
    }

    protected void onPostExecute(String message) {
        String successmessage = "Download completed";
        _dialog.dismiss();

        // Any response that contains "true" in any letter case counts as success. A response that
        // StringUtil.isEmpty rejects shows "No data found". Anything else, including exception
        // text, is shown as it is.
        if (message != null && message.toLowerCase().indexOf("true") >= 0) {
            Utils.showToast(getActivity(), successmessage, Toast.LENGTH_LONG);

        } else if (StringUtil.isEmpty(message)) {
            Utils.showToast(getActivity(), "No data found", Toast.LENGTH_LONG);
        } else {
            Utils.showToast(getActivity(), message, Toast.LENGTH_LONG);
        }
    }


}
