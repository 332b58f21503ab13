/*
 * Downloads loss records from the web service in one of two modes, then hands control back to the
 * calling screen. A LossListActivity with a loss id sets up a download. A LossSearchActivity with
 * claim, loss name, owner and franchise sets up a search. mSearchMode picks which activity field
 * is used later, so it must match the constructor called. downloadLoss builds the query and runs
 * the task, and doInBackground fetches and parses the response. onPostExecute reports the error or
 * calls switchToNextActivity on the caller.
 */
package com.fenrotix.assettracker.ui.event;

import android.os.AsyncTask;

import com.fenrotix.assettracker.LossListActivity;
import com.fenrotix.assettracker.LossSearchActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LossDownloadHandler extends AsyncTask<String, Integer, String> {
    /**
     * Only one of mListActivity and mActivity is set, depending on the constructor; the other
     * stays null.
     */
    private LossListActivity mListActivity;
    private LossSearchActivity mActivity;
    private String mLossId;
    private boolean mSearchMode;
    private ProgressScreenDialog mDialog;
    private String _url = GenericDAO.getServiceUrl();
    private String mClaim;
    private String mLossNm;
    private String mOwnerNm;
    private String mFranchise;

    /**
     * Written on the worker thread in doInBackground and read in showNotification after the task
     * finishes.
     */
    private boolean _errorResponse;

    public LossDownloadHandler(LossListActivity _activity, String _lossId, boolean _isSearchMode) {
        mListActivity = _activity;
        mLossId = _lossId;
        mSearchMode = _isSearchMode;
    }

    public LossDownloadHandler(LossSearchActivity _activity, String _claim, String _lossnm, String _ownernm,
                               String _franchise, boolean _isSearchMode) {
        mActivity = _activity;
        mClaim = _claim;
        mLossNm = _lossnm;
        mOwnerNm = _ownernm;
        mFranchise = _franchise;
        mSearchMode = _isSearchMode;
    }

    protected String doInBackground(String... url) {
        String responseMessage = "";
        _errorResponse = false;
        try {
            responseMessage = HttpUtils.getHttpGetResponse(url[0]);
            // "&amp;" collapses to "&", then each "&" becomes "%26", so "x&amp;y" becomes "x%26y".
            responseMessage = responseMessage.replaceAll("amp;", "");
		    responseMessage = responseMessage.replaceAll("&", "%26");
            responseMessage = responseMessage.replaceAll("&amp;", "%26");

            if (mSearchMode) {
                responseMessage = responseMessage.replaceAll("amp;", "");
                responseMessage = responseMessage.replaceAll("&", "%26");
                responseMessage = responseMessage.replaceAll("&amp;", "%26");
                ParsingUtil pu = new ParsingUtil();
                // Search results are parsed from the string by parseLossInfo; downloads go through
                // the SAX parser below.
                pu.parseLossInfo(responseMessage);
            } else {
                // getBytes uses the platform default charset, so the parser reads the text in that
                // encoding.
                byte[] b = responseMessage.getBytes();
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Keep the parser from resolving external entities where supported
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                }
                SAXParser saxParser = factory.newSAXParser();
                // ParsingUtil, built with the argument 2, acts as the SAX content handler for the
                // download.
                ParsingUtil pu = new ParsingUtil(2);

                saxParser.parse(bis, pu);
                if (bis != null)
                    bis.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            _errorResponse = true;
            responseMessage = e.toString();
        }
        return responseMessage;
    }

    protected void onPreExecute() {
        if (mSearchMode)
            mDialog = new ProgressScreenDialog(mActivity, mActivity.getString(R.string.searching));
        else
            mDialog = new ProgressScreenDialog(mListActivity, mListActivity.getString(R.string.downloading));
        mDialog.show();
    }

    protected void onPostExecute(String result) {
        // The dialog closes before the outcome is shown or the next screen opens.
        mDialog.dismiss();
        showNotification(result);
    }

    private void showNotification(String message) {
        if (_errorResponse) {
            try {
                if (mSearchMode)
                    HttpUtils.notifyHttpErrorResponse(mActivity, message, "Download Failed");
                else
                    HttpUtils.notifyHttpErrorResponse(mListActivity, message, "Download Failed");
            } catch (Throwable e) {
                // Errors while showing the failure message are only logged.
                e.printStackTrace();
            }
        } else {
            if (mSearchMode)
                mActivity.switchToNextActivity();
            else
                mListActivity.switchToNextActivity();
        }
    }

    public void downloadLoss() {
        int[] is = {3, 2};
        String[][] paramValues = (String[][]) Array.newInstance(String.class, is);
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);
        paramValues[1][0] = "body";
        // Search mode sends an XML body built from the four criteria; download mode sends one
        // built from the loss id alone.
        if (mSearchMode)
            paramValues[1][1] = StringUtil.getLossSearchXml(mClaim, mLossNm, mOwnerNm, mFranchise);
        else
            paramValues[1][1] = StringUtil.getLossSearchXml(mLossId);
        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";
        // Appends, for example, "?header=H&body=B&footer=bb"; like any AsyncTask, this handler can
        // be executed only once.
        _url = _url + "?" + getQueryStringForGetRequest(paramValues);
        execute(new String[]{_url});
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
        // Drops the "&" that follows the last pair.
        return qryStr.substring(0, qryStr.length() - 1);
    }

    private String getHeader(String uid, String pass) {
        String serviceName;
        if (mSearchMode)
            serviceName = "SEARCHCLAIMS";
        else
            serviceName = "MITIGATIONLOSSES";
        // SEARCHCLAIMS is named for a search and MITIGATIONLOSSES for a download, each with the
        // supervisor's franchise and license key; only the context activity differs between
        // branches.
        return mSearchMode ? StringUtil.getUrlHeader(mActivity, uid, pass, serviceName, SupervisorInfo.supervisor_franchise, "",
                SupervisorInfo.supervisor_lickey) : StringUtil.getUrlHeader(mListActivity, uid, pass,
                serviceName, SupervisorInfo.supervisor_franchise, "", SupervisorInfo.supervisor_lickey);
    }


}
