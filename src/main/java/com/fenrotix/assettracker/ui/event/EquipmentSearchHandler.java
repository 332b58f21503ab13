/*
 * Fetches content details for one scanned barcode, then refreshes the list screen or moves it on.
 * downloadEquipments builds a three-part GET query (header, timestamp body, footer) and runs the
 * task. doInBackground fetches and escapes the response and passes it to ParsingUtil with the
 * barcode, reference and category. onPostExecute reports failures or, for reconciliation requests,
 * checks the response before acting. mError is written on the worker thread and read later on the
 * UI thread, and the dialog shown in onPreExecute is dismissed in onPostExecute.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Dialog;
import android.os.AsyncTask;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.lang.reflect.Array;
import java.util.Calendar;

public class EquipmentSearchHandler extends AsyncTask<String, Integer, String> {
    private ListActivity mActivity;

    private Dialog mDialog;

    private String mRefNm;

    /**
     * Base service URL; downloadEquipments appends the query string to it before the task runs.
     */
    private String mUrl = GenericDAO.getServiceUrl();

    private String mBarcode;

    /**
     * Decides in showNotification whether the returned string is shown as an error text or treated
     * as the server response.
     */
    private boolean mError;

    private String mCategory;

    private boolean mReconciled;

    public EquipmentSearchHandler(ListActivity activity, String barCode, String refNm, String category, boolean isReconciled) {
        mActivity = activity;
        mBarcode = barCode;
        mRefNm = refNm;
        mCategory = category;
        mReconciled = isReconciled;
    }

    protected String doInBackground(String... url) {
        String responseMessage = "";
        mError = false;
        try {
            responseMessage = HttpUtils.getHttpGetResponse(url[0]);
            // "&amp;" first collapses to "&", then every "&" becomes "%26", so "A&amp;B" ends as
            // "A%26B" before parsing.
            responseMessage = responseMessage.replaceAll("amp;", "");
            responseMessage = responseMessage.replaceAll("&", "%26");
            responseMessage = responseMessage.replaceAll("&amp;", "%26");
            ParsingUtil pu = new ParsingUtil();
            pu.processContentDetailInfo(responseMessage, mBarcode, mRefNm, mCategory);
        } catch (Throwable e) {
            e.printStackTrace();
            mError = true;
            responseMessage = e.toString();
        }
        return responseMessage;
    }

    public void onPreExecute() {
        mDialog = new ProgressScreenDialog(mActivity, mActivity.getString(R.string.downloading));
        mDialog.show();
    }

    public void onPostExecute(String response) {
        showNotification(response);
        mDialog.dismiss();
    }

    private void showNotification(String message) {
        if (mError) {
            HttpUtils.notifyHttpErrorResponse(mActivity, message, "Download Failed");
        } else {
    // A reconciliation needs a non-empty response containing an element; otherwise a toast is
    // shown and nothing else happens.
    if (mReconciled) {
        if (StringUtil.isEmpty(message)) {
            Utils.showToast(mActivity, "can not reconcile the equipment");
            return;
        }
        if (!ParsingUtil.isElementExists(message)) {
            Utils.showToast(mActivity, "can not reconcile the equipment");
            return;
        }
    }
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

            // Only a reconciled "LOS" request opens the next screen with the barcode and
            // reference; every other case rebuilds the list.
            if ("VHCL".equalsIgnoreCase(mCategory))
                mActivity.createList();
            else if ("LOS".equalsIgnoreCase(mCategory)) {
                if (!mReconciled)
                    mActivity.createList();
                else
                mActivity.switchNextActivity("", mBarcode, mRefNm);

            } else
                mActivity.createList();
                }
            });
        }
    }

    public void downloadEquipments(String type) {
        int[] is = {3, 2};
        String[][] paramValues = (String[][]) Array.newInstance(String.class, is);
        paramValues[0][0] = "header";
        paramValues[0][1] = StringUtil.getUrlHeaderForEqUnderLoss(mActivity, SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password, "AT_GETCONTENTDETAIL", SupervisorInfo.supervisor_franchise, "",
                SupervisorInfo.supervisor_lickey, mBarcode, type);
        paramValues[1][0] = "body";

        Calendar cal = Calendar.getInstance();
        // A space becomes "T" and each colon becomes "%3A", so no raw colon goes into the query.
        String dt = StringUtil.formatDateInYears(cal.getTime()).replace(" ","T").replace(":","%3A");
        paramValues[1][1] = dt;
        paramValues[2][0] = "footer";
        paramValues[2][1] = "null";
        // execute may run only once per AsyncTask instance, so each download needs a new handler.
        mUrl = mUrl + "?" + getQueryStringForGetRequest(paramValues);
        execute(new String[]{mUrl});
    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        int len = paramNameValues.length;
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < len; x++) {
            sb.append(paramNameValues[x][0]);
            sb.append("=");
            sb.append(paramNameValues[x][1]);
            sb.append("&");
        }
        String qryStr = sb.toString();
        // Drops the "&" added after the last pair; an empty array would give length -1 here and
        // throw.
        return qryStr.substring(0, qryStr.length() - 1);
    }

}
