/*
 * Logs a supervisor in against the web service and sets up the local session on success. doLogin
 * stores the credentials and access code, builds the GET URL and runs the task. doInBackground
 * fetches the response and records failures in the static _isErrorResponse. onPostExecute checks
 * for a status and stores supervisor data in SUPERVISORINFO and USERCONFIGURATIONS. It then starts
 * GPS listening and opens either the home screen or the license screen. As a click listener it
 * validates the user and password fields for the login button, or closes the database and finishes
 * the activity for any other view.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenrotix.assettracker.AssetTrackerHomeActivity;
import com.fenrotix.assettracker.AssetTrackerLoginActivity;
import com.fenrotix.assettracker.LicenseDisplayActivity;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.LocationHandler;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.lang.reflect.Array;

public class LoginServiceHandler extends AsyncTask<String, Integer, String> implements View.OnClickListener {
    private Activity _parent;
    private ProgressScreenDialog _progressDialog;
    /**
     * Static, so one value is shared by every instance; onPreExecute and doInBackground both reset
     * it to false.
     */
    public static  boolean _isErrorResponse;
    private String _uid;
    private String _pass;
    private String _accessCode;
    /**
     * doLogin replaces every "?" in this template with the access code, then appends "?" and the
     * query string.
     */
    private String _url=Constants.SERIVCE_URL;

    public LoginServiceHandler(Activity parent) {
        setParent(parent);
    }

    private Activity getParent() {
        return _parent;
    }

    private void setParent(Activity parent) {
        this._parent = parent;
    }

    protected String doInBackground(String... url) {
         String response;
        try{
        _isErrorResponse=false;
        response = HttpUtils.getHttpGetResponse(url[0]);
        } catch (Throwable e) {
            _isErrorResponse = true;
            // The exception text becomes the result; it normally holds no "status", so
            // onPostExecute shows it as the login error.
            response = e.toString();
        }
        return response;
    }

    protected void onPreExecute() {
        _isErrorResponse=false;
        _progressDialog = new ProgressScreenDialog(getParent(), "Authorizing");
        _progressDialog.show();
    }

    protected void onPostExecute(String responseMessage) {
        try {
            // A reply is treated as a server response only if it contains "status" in any letter
            // case; anything else, null included, is reported as it is.
            if (responseMessage != null && responseMessage.toLowerCase().indexOf("status") >= 0) {
                if (HttpUtils.isValidResponseFromServer(responseMessage)) {
                	   // createUserRecord runs first, so a failure to store the supervisor stops
                	   // the sequence and lands in the catch below before any screen opens.
                	   createUserRecord(responseMessage);
                	   Utils.loadSuperVisorInfo();
                	   Utils.makeApplicationDirectory();                	 
                    startListeningLocation();
                    // With a LICENSE configuration row the home screen opens with download=true,
                    // otherwise the license screen; both paths finish the login activity.
                    if(isLicenseDisplayed()){
                    	Intent intent=new Intent(_parent,AssetTrackerHomeActivity.class);
                    	intent.putExtra("download", true);
                    	_parent.startActivity(intent);
                    	_parent.finish();
                    }
                    else{
                    	Intent intent=new Intent(_parent,LicenseDisplayActivity.class);
                    	_parent.startActivity(intent);
                    	_parent.finish();
                    }
                } else {
                    String msg = ParsingUtil.parseErrorResponse(responseMessage);
                    notifyErrorResponse(msg);
                 } 
            } else notifyErrorResponse(responseMessage);
        } catch (Throwable t) {
            notifyErrorResponse(t.toString());
        }
        // Dismissal has its own try, so an error here is only logged and does not escape
        // onPostExecute.
        try{_progressDialog.dismiss();}catch (Throwable e){e.printStackTrace();}
    }

    private void downloadTrucks(){
	   TruckdownloadHandler ta = new TruckdownloadHandler(_parent);
    	ta.execute("");
   }
    
    protected void downloadEquipmentMaster(){
    	EquipDownloadHandler handler=new EquipDownloadHandler(_parent);
    	handler.execute("");
    }

    private void startListeningLocation() {
        try {
            String locationContext=android.content.Context.LOCATION_SERVICE;
            LocationManager locationManager =(LocationManager) _parent.getSystemService(locationContext);
            if (locationManager != null) {
                System.out.println("Location listening started...");
                String provider = LocationManager.GPS_PROVIDER;
                // The last known GPS fix, if any, is copied into the shared Constants.IMG_LAT and
                // IMG_LON strings.
                Location loc = locationManager.getLastKnownLocation(provider);
                if (loc != null) {
                    Constants.IMG_LAT = String.valueOf(loc.getLatitude());
                    Constants.IMG_LON = String.valueOf(loc.getLongitude());
                    System.out.println("LAT=" + Constants.IMG_LAT);
                    System.out.println("LON=" + Constants.IMG_LON);
                } else
                    System.out.println("Location is null in db initializer");
                try {
                    LocationHandler lh = new LocationHandler();
                    // 1000 * 60 * 10 = 600000 ms, a minimum of 10 minutes between updates, with a
                    // 50 m minimum distance.
                    long frequency = 1000 * 60 * 10;
                    locationManager.requestLocationUpdates(provider, frequency, 50, lh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            System.out.println("Could not start location service");
            e.printStackTrace();
        }
    }

    private void createUserRecord(String response) {
    	try{
        // Fills the static SupervisorInfo fields from the response; the typed user name and
        // password then overwrite the name and password fields.
        ParsingUtil.parseSupervisorData(response);

        // _uid and _pass must already be set by doLogin or onClick; a null value throws and is
        // rethrown below.
        SupervisorInfo.supervisor_name = _uid.trim();
        SupervisorInfo.supervisor_password = _pass.trim();
        DBHelper dh = DBInitializer.getDbHelper();
        ContentValues cv = new ContentValues();
        cv.put("SUPERVISOR_NAME", replaceNull(_uid.trim()));
        cv.put("SUPERVISOR_PASSWORD", replaceNull(_pass.trim()));
        cv.put("SUPERVISOR_ID", replaceNull(SupervisorInfo.supervisor_id.trim()));
        cv.put("SUPERVISOR_FRANCHISE", replaceNull(SupervisorInfo.supervisor_franchise).trim());
        cv.put("SUPERVISOR_PRI_ACCT_CD", replaceNull(SupervisorInfo.supervisor_pri_acct_cd).trim());
        cv.put("SUPERVISOR_FIRST_NAME", replaceNull(SupervisorInfo.supervisor_first_name).trim());
        cv.put("SUPERVISOR_LAST_NAME", replaceNull(SupervisorInfo.supervisor_last_name).trim());
        cv.put("CITY", replaceNull(SupervisorInfo.supervisor_city).trim());
        cv.put("COUNTRY", replaceNull(SupervisorInfo.supervisor_country).trim());
        cv.put("PHONE", replaceNull(SupervisorInfo.supervisor_phone).trim());
        cv.put("EMAIL", replaceNull(SupervisorInfo.supervisor_email).trim());
        String franLst=StringUtil.toString(SupervisorInfo.supervisor_fran_list);
        // When the franchise list converts to an empty string, FRAN_LIST falls back to the single
        // franchise.
        if(StringUtil.isEmpty(franLst))
        	cv.put("FRAN_LIST",replaceNull(SupervisorInfo.supervisor_franchise));
        else
        cv.put("FRAN_LIST",replaceNull(SupervisorInfo.supervisor_fran_list));
        cv.put("ADDRESS", replaceNull(SupervisorInfo.supervisor_address).trim());
        cv.put("LICENSEKEY","");
        dh.insertRow("SUPERVISORINFO", cv);
        createUserConfiguration();
    	}catch(Throwable e){
    		e.printStackTrace();
    		// onPostExecute reports it as a failed login instead of moving on
    		throw new RuntimeException(e);
    	}
    }

    private void createUserConfiguration() {
        DBHelper dh = DBInitializer.getDbHelper();
        try {
            // CREATE TABLE fails when the table already exists; that failure is ignored so the
            // insert below still runs.
            String sql = "CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)";
            dh.executeDDL(sql);
        } catch (Throwable t) { t.printStackTrace(); }
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", "MICA");
        cv.put("TYPE", "URL");
		String url=Constants.SERIVCE_URL;
		// Applies the same "?" to access code substitution that doLogin uses for the request URL.
		url=url.replace("?", _accessCode);
        cv.put("CONFIG_VALUE",url);

        // Insert failures are swallowed, so a missing URL row does not fail the login.
        try { dh.insertRow("USERCONFIGURATIONS", cv); } catch (Throwable t) { }
    }
     private String replaceNull(String data){
         return StringUtil.toString(data);
     }

    private void notifyErrorResponse(String msg) {
        HttpUtils.notifyHttpErrorResponse(getParent(),msg,"Login Failed");
    }

    public void onClick(View v) {
        AssetTrackerLoginActivity locact = (AssetTrackerLoginActivity) getParent();
        _uid = locact._etUid.getText().toString();
        _pass = locact._etPwd.getText().toString();
        // Only non-empty values are trimmed, so null or empty text reaches entriesGiven unchanged.
        if(!StringUtil.isEmpty(_uid))   _uid=_uid.trim();
        if(!StringUtil.isEmpty(_pass))   _pass=_pass.trim();
        // For the login button this method only validates the input; any other view closes an open
        // database and finishes the activity.
        if (v == locact._btnLogIn) {
            if(!entriesGiven())  showMessage();
        } else {
            DBHelper dh = DBInitializer.getDbHelper();
            if(dh != null && dh.db.isOpen()) dh.close();
            getParent().finish();
        }
    }

    private void showMessage() {
        Utils.showToast(getParent(), "All 3 fields required",Toast.LENGTH_LONG);
    }

    private boolean entriesGiven() {
        // True only when both the user id and the password are non-empty.
        return (!(StringUtil.isEmpty(_uid) || StringUtil.isEmpty(_pass)));
    }
    
    public void doLogin(String uId,String pwd,String accCode) {    	
    	_uid=uId;
    	_pass=pwd;
    	_accessCode=accCode;
    	// Three name/value rows: a header built from the credentials, the fixed body "aa" and the
    	// fixed footer "bb".
    	int[] is = { 3, 2 };
        String[][] paramValues = (String[][]) Array.newInstance(String.class, is);
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(uId,pwd,"");
        paramValues[1][0] = "body";
        paramValues[1][1] = "aa";
        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";
        _url=_url.replace("?",_accessCode);
        // Gives "<url>?header=...&body=aa&footer=bb"; execute runs only once per instance, so each
        // login attempt needs a new handler.
        _url=_url+"?"+getQueryStringForGetRequest(paramValues);  
        execute(new String[]{_url});
        
    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        for (String[] s : paramNameValues) {
            sb.append(s[0]);
            sb.append("=");
            sb.append(s[1]);
            sb.append("&");
        }
        String qryStr = sb.toString();
        // Removes the "&" appended after the last pair.
        qryStr = qryStr.substring(0, qryStr.length() - 1);
        return qryStr;
    }
    
    private String getHeader(String uid, String pass,String licKey) {
        // Names the VALIDSCOPEUSER service with an empty franchise; doLogin passes an empty
        // license key.
        String url=StringUtil.getUrlHeader(getParent(), uid, pass, "VALIDSCOPEUSER", "", "",licKey);
        return url;
      }

    private boolean isLicenseDisplayed(){

        Cursor c=null;
        boolean displayed=true;
        String sql="SELECT * FROM USERCONFIGURATIONS WHERE TYPE='LICENSE'";

        DBHelper dh = DBInitializer.getDbHelper();
        try{
            c=dh.executeSQL(sql);
           // True when at least one LICENSE row exists; if the query throws, displayed stays true
           // and the home screen opens.
           displayed=c.moveToNext();
        }catch (Throwable e){

        }finally {
            // The cursor is closed in finally whether or not the query succeeded.
            GenericDAO.closeCursor(c);
        }
        return displayed;
    }
}
