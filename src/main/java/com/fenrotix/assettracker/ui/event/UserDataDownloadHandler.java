/*
 * Runs a user-list search against the web service as an AsyncTask. It builds header, body and
 * footer parameters into a GET query string. It fetches the response off the UI thread and hands
 * it to ParsingUtil when it contains "true". A progress dialog is shown before the work and
 * dismissed after it. The result then either reports an HTTP error or advances the ListActivity to
 * its next screen. mError carries failure from doInBackground to showNotification.
 */
package com.fenrotix.assettracker.ui.event;

import android.os.AsyncTask;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.UserListActivity;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class UserDataDownloadHandler extends
		AsyncTask<String, Integer, String> {

	private ProgressScreenDialog mDialog;
	private ListActivity mActivity;
	/**
	 * Read when the handler is created; doInBackground appends the query string to this field.
	 */
	private String _url = GenericDAO.getServiceUrl();
	private String mUser;
	private String mLocation;
	private String mEmail;
	private String mPhone;
	private String mUserName;
	private boolean mError;

	/**
	 * Leaves every search field null, and those nulls are what getUserSearchXml receives.
	 */
	public UserDataDownloadHandler(ListActivity activity) {
		this.mActivity = activity;
	}

	public UserDataDownloadHandler(ListActivity activity, String location,
			String user, String email, String phone, String userName) {

		this.mActivity = activity;
		this.mLocation = location;
		this.mUser = user;
		this.mEmail = email;
		this.mPhone = phone;
		this.mUserName = userName;
	}

	@Override
	protected String doInBackground(String... url) {
		// Three rows of name/value pairs, in header, body, footer order, which fixes their order
		// in the query string.
		String[][] filterParams = new String[3][2];
		String header;
		String body;
		String footer;

		// build header value
		header = this.getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		filterParams[0][0] = "header";
		filterParams[0][1] = header;

		// build body
		body = StringUtil.getUserSearchXml(mUser, mEmail, mPhone, mUserName,	mLocation);
		filterParams[1][0] = "body";
		filterParams[1][1] = body;

		// build footer
		footer = "bb";
		filterParams[2][0] = "footer";
		filterParams[2][1] = footer;
		String line = "";
		_url = _url + "?"
				+ getQueryStringForGetRequest(filterParams);
		try {
			line = HttpUtils.getHttpGetResponse(_url);
			// Success is a case-insensitive substring test, so a response containing TRUE anywhere
			// is parsed; any other response is returned unparsed without setting mError.
			if (line != null && line.toLowerCase().indexOf("true") >= 0) {
				// success response
				ParsingUtil parsingUtil=new ParsingUtil();
				parsingUtil.parseUsersData(mActivity,line);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			mError = true;
			line = e.toString();
		}
		return line;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressScreenDialog(mActivity,
				mActivity.getString(R.string.searching));
		mDialog.show();
	}

	@Override
	protected void onPostExecute(final String result) {
		// Runs on the UI thread after doInBackground, so the dialog created in onPreExecute is
		// always set by now.
		mDialog.dismiss();
		this.showNotification(result);
	}

	private void showNotification(String message) {
		// A failed request is reported and nothing opens; any other result opens the next activity.
		if (mError) {
			HttpUtils.notifyHttpErrorResponse(mActivity, message, "Download Failed");
			return;
		}
		// Reached whenever mError is false, even if the response lacked "true" and nothing was
		// parsed.
		mActivity.switchNextActivity();
		if(mActivity instanceof UserListActivity){
			((UserListActivity)mActivity).createList();	
		}
		
	}

	/**
	 * Entry point for a search; it calls execute, so each handler instance can run only once.
	 */
	public void searchUser() {
		String[][] filterParams = new String[3][2];
		String header;
		String body;
		String footer;

		// build header value
		header = this.getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		filterParams[0][0] = "header";
		filterParams[0][1] = header;

		// build body
		body =  StringUtil.getUserSearchXml(mUser, mEmail, mPhone, mUserName,	mLocation);
		filterParams[1][0] = "body";
		filterParams[1][1] = body;

		// build footer
		footer = "bb";
		filterParams[2][0] = "footer";
		filterParams[2][1] = footer;

		// doInBackground appends the query string to _url itself
		this.execute(_url + "?"
				+ getQueryStringForGetRequest(filterParams));
	}

	/**
	 * For example, {{"header","h"},{"body","b"},{"footer","bb"}} gives header=h&body=b&footer=bb.
	 * Values are appended as they are, and an empty array would make substring throw.
	 */
	private String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuilder sb = new StringBuilder();
		int len = paramNameValues.length;
		for (int x = 0; x < len; x++) {
			sb.append(paramNameValues[x][0]).append("=")
					.append(paramNameValues[x][1]).append("&");
		}
		String qryStr = sb.toString();
		// Drops the trailing ampersand added after the last pair.
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	/**
	 * Builds the request header for the GETUSERLIST service from the static SupervisorInfo
	 * credentials, franchise and licence key, with an empty crmid.
	 */
	private String getHeader(String uid, String pass) {
		String crmid = "";
		String serviceName = "GETUSERLIST";
		return StringUtil.getUrlHeader(mActivity, uid,
				pass, serviceName, SupervisorInfo.supervisor_franchise,
				crmid, SupervisorInfo.supervisor_lickey);
	}

}
