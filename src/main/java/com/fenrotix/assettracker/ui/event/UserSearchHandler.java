/*
 * Searches for users that match the given location, user, email, phone and user name, parses the
 * reply with ParsingUtil, and then moves the list screen on to its next activity. searchUser is
 * the entry point: it builds the GET URL from a header, an XML body and a footer, then calls
 * execute with it, so doInBackground reads the URL from its first argument. A failed request sets
 * mError, and onPostExecute then shows an HTTP error notice titled "Search Failed" instead of
 * switching screens.
 */
package com.fenrotix.assettracker.ui.event;

import android.os.AsyncTask;

import com.fenrotix.assettracker.ListActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class UserSearchHandler extends AsyncTask<String, Integer, String> 
{
	private ProgressScreenDialog mDialog;
	private ListActivity mActivity;
	private String mLocation;
	private String mUser;
	private String mEmail;
	private String mPhone;
	private String mUserName;
	private String _url = GenericDAO.getServiceUrl();
	/**
	 * Set only in the catch block of doInBackground and read in onPostExecute after the task
	 * finishes.
	 */
	private boolean mError;
	public UserSearchHandler(ListActivity activity, String location, String user, String email, String phone, String userName)
	{
		this.mActivity = activity;
		this.mLocation = location;
		this.mUser = user;
		this.mEmail = email;
		this.mPhone = phone;
		this.mUserName = userName;
	}
	protected String doInBackground(String... url)
	{
		String responseMessage = "";
		try
		{
			responseMessage = HttpUtils.getHttpGetResponse(url[0]);
			// Removes every "amp;" first, then escapes each remaining "&" as "%26", so "a&amp;b"
			// becomes "a&b" and then "a%26b" before parsing.
			responseMessage = responseMessage.replaceAll("amp;", "");
			responseMessage = responseMessage.replaceAll("&", "%26");
			responseMessage = responseMessage.replaceAll("&amp;", "%26");
			ParsingUtil pu = new ParsingUtil();
			pu.processUsers(responseMessage, "USERS", "AT_USEREQUIPMENT ");
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
			mError = true;
			// The exception text becomes the result and is passed on to the error notice.
			responseMessage = t.toString();
		}
		return responseMessage;
	}
	protected void onPreExecute()
	{
		mDialog = new ProgressScreenDialog(mActivity, mActivity.getString(R.string.searching));
		mDialog.show();
	}
	protected void onPostExecute(String result)
	{
		mDialog.dismiss();
		showNotification(result);
	}
	private void showNotification(String message)
	{
		if (mError)
			HttpUtils.notifyHttpErrorResponse(mActivity, message, "Search Failed");
		else
			mActivity.switchNextActivity();
	}
	
	/**
	 * Because execute is called here, searchUser can run only once per instance; AsyncTask throws
	 * IllegalStateException on a second execute. The query is appended to _url, which starts as
	 * the service URL.
	 */
	public void searchUser()
	{
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = this.getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtil.getUserSearchXml(mUser, mEmail, mPhone, mUserName, mLocation);
		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";
		_url += "?" + getQueryStringForGetRequest(paramValues);
		this.execute(_url);
	}
	
	/**
	 * Joins the pairs as name=value followed by "&" and drops the final "&", giving for example
	 * "header=H&body=B&footer=bb".
	 */
	private String getQueryStringForGetRequest(
			String[][] paramNameValues) {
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
	
	private String getHeader(String uid, String pass) 
	{
		String serviceName = "SEARCHUSERS";
		return StringUtil.getUrlHeader(mActivity, uid, pass, serviceName, SupervisorInfo.supervisor_franchise, "",SupervisorInfo.supervisor_lickey);
	}
}
