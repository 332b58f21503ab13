/*
 * Records asset check-ins in local database tables and queues matching upload requests. The
 * container check-in methods insert a details row, build percent-encoded XML-style header and body
 * strings (%3C and %3E are '<' and '>') through getHeader and getBody, and store them as a
 * SERVICEDATA row through createServiceRecord. They then call execute, so doInBackground starts
 * ServiceRecordProcessor off the UI thread. The remaining methods run direct SQL updates and
 * deletes keyed by barcode or GUID, quoting values through escapeSql. Every database call catches
 * Throwable, and none of them rethrows.
 */
package com.fenrotix.assettracker.util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.util.Calendar;

/**
 * AsyncTask is used only to reach doInBackground; the String params are ignored and the result is
 * always an empty string.
 */
public class AssetTrackingUtils extends AsyncTask<String, Integer, String>{

	/**
	 * Kept so getHeader can read the device phone number and IMEI.
	 */
	private Activity _act;
	
	public AssetTrackingUtils(Activity act){
		_act = act;
	}
	/**
	 * Writes only the AT_USEREQUIPMENT_DETAIL row. Unlike the container methods, it queues no
	 * service record and does not call execute. ISRECONCILED always starts as "false".
	 */
	public void checkAssetsIntoUser(String _guId, String _parentGuId, String _name, String _refGuId,String _refType, String _refBarcode, String _active, String _serverStatus,String _priAcctCd, String _franId, String _userIdNb, String _barcode, String _statusCode, String _tStamp,String _enCatCode, String statCd, String serverTs){
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", _guId);
		cv.put("PARENT_GUID_TX", _parentGuId);
		cv.put("NAME", _name);
		cv.put("REF_GUID_TX", _refGuId);
		cv.put("REF_TYPE", _refType);
		cv.put("REFBARCODE", _refBarcode);
		cv.put("ACTIVE", _active);
		cv.put("SERVER_STATUS", _serverStatus);
		cv.put("PRI_ACCT_CD", _priAcctCd);
		cv.put("FRANID", _franId);
		cv.put("USER_ID_NB", _userIdNb);
		cv.put("BARCODE", _barcode);
		cv.put("STATUS_CODE", _statusCode);
		cv.put("TIMESTAMP", _tStamp);
		cv.put("ENTITY_CATEGORY_CODE", _enCatCode);
		cv.put("ISRECONCILED", "false");
		cv.put("STAT_CD", statCd);
		cv.put("SERVER_TS", serverTs);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		// cv.clear() runs only if insertRow succeeds. Any failure is swallowed, so the caller gets
		// no signal that the row was not written.
		try {
			dbHelper.insertRow("AT_USEREQUIPMENT_DETAIL", cv);
			cv.clear();
		} catch (Throwable e) {}
	}
	
	/**
	 * Stores _tStamp in the row exactly as given, while the queued SERVICEDATA row gets the
	 * encoded form as its TIMESTAMP.
	 */
	public void checkAssetsIntoContainer(String _guId, String _parentGuId, String _name, String _refGuId,String _refType, String _refBarcode, String _active, String _serverStatus,String _priAcctCd, String _franId, String _userIdNb, String _barcode, String _statusCode, String _tStamp,String _enCatCode){
				
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", _guId);
		cv.put("PARENT_GUID_TX", _parentGuId);
		cv.put("NAME", _name);
		cv.put("REF_GUID_TX", _refGuId);
		cv.put("REF_TYPE", _refType);
		cv.put("REF_BARCODE", _refBarcode);
		cv.put("ACTIVE", _active);
		cv.put("SERVER_STATUS", _serverStatus);
		cv.put("PRI_ACCT_CD", _priAcctCd);
		cv.put("FRANID", _franId);
		cv.put("USER_ID_NB", _userIdNb);
		cv.put("BARCODE", _barcode);
		cv.put("STATUS_CODE", _statusCode);
		cv.put("TIMESTAMP", _tStamp);
		cv.put("ENTITY_CATEGORY_CODE", _enCatCode);
		cv.put("ISRECONCILED", "false");
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.insertRow("AT_CONTENT_HOLDER_DETAILS", cv);			
			cv.clear();
		} catch (Throwable e) {}
		
		String encodedTime = encodeTime(_tStamp);
		String dehuName="";
		String body = getBody(_guId,  _parentGuId,  dehuName, "true", "true", _franId, _priAcctCd, _userIdNb, _enCatCode, _barcode, _tStamp, _refGuId, _refType, _statusCode, _refBarcode);
		// The header's type and loss-name tags are left empty, and the raw _tStamp fills the
		// UTCOFFSET column.
		createServiceRecord(_guId, "AT_UPLOADTRACKS", _parentGuId,   getHeader("AT_UPLOADTRACKS","",""), body, encodedTime, _tStamp, "0","0");
		// An AsyncTask instance can be executed only once, so a second check-in on the same object
		// throws IllegalStateException. Each check-in needs a new instance.
		execute("");
	}
	
	/**
	 * REF_GUID_TX is taken from parentGuid, and the row's ENTITY_CATEGORY_CODE is fixed to
	 * "Equipment". The ref_Type argument goes into the row, while refType and entityCatCode go
	 * only into the upload body.
	 */
	public void checkAssetIntoContainer(String guid, String parentGuid, String name, 
			 String refBarcode, String active, String serverStatus, 
			String priAcctCode, String franId, String userId, String ref_Type, 
			String barCode, String statusCode, String ts, String entityCatCode,String refType){
		
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_GUID_TX", parentGuid);
		cv.put("NAME", name);
		cv.put("REF_GUID_TX", parentGuid);
		cv.put("REF_TYPE", ref_Type);
		cv.put("REF_BARCODE", refBarcode);
		cv.put("ACTIVE", active);
		cv.put("SERVER_STATUS", serverStatus);
		cv.put("PRI_ACCT_CD", priAcctCode);
		cv.put("FRANID", franId);
		cv.put("USER_ID_NB", userId);
		cv.put("BARCODE", barCode);
		cv.put("STATUS_CODE", statusCode);
		String encodedTime = encodeTime(ts);
		// The encoded UTC time goes to the SERVICEDATA UTCOFFSET column, and encodedTime goes both
		// to the row's TIMESTAMP and to the queued record's TIMESTAMP.
		String utcTime= encodeTime(StringUtil.getUTCTime());

		cv.put("TIMESTAMP", encodedTime);
		cv.put("ENTITY_CATEGORY_CODE", "Equipment");
		cv.put("ISRECONCILED", "false");
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.insertRow("AT_CONTENT_HOLDER_DETAILS", cv);			
			cv.clear();
		} catch (Throwable e) {}
		
		String dehuName="";
		// Receives the raw ts because getBody encodes the timestamp itself; passing encodedTime
		// would encode it twice.
		String body = getBody(guid,  parentGuid,  dehuName, "true", "false", franId, priAcctCode, userId, entityCatCode, barCode, ts, parentGuid, refType, statusCode, refBarcode);
		createServiceRecord(guid, "AT_UPLOADTRACKS", parentGuid,   getHeader("AT_UPLOADTRACKS","",""), body, encodedTime, utcTime, "0","0");
		execute("");
	}
	
	/**
	 * Queues a service call in the SERVICEDATA table for later upload.
	 */
	private static void createServiceRecord(String guid, String serviceName, String parentId,  String header, String body, String ts, String utcOffSet, String blockNextEntry, String isInProcess){
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("SERVICENAME", serviceName);
		cv.put("PARENTID", parentId);
		cv.put("HEADERINFO", header);
		cv.put("BODY", body);
		cv.put("TIMESTAMP", ts);
		cv.put("UTCOFFSET",utcOffSet);
		cv.put("BLOCKNEXTENTRY", blockNextEntry);
		cv.put("ISPROCESS", isInProcess);
		// CURRENTTIME is the insertion time in epoch milliseconds, unlike TIMESTAMP, which holds
		// the caller's encoded string.
		cv.put("CURRENTTIME", System.currentTimeMillis());
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("SERVICEDATA", cv);			
			cv.clear();
		} catch (Throwable e) {}		
	}
		
    /**
     * Concatenates tags in a fixed order and wraps them in SERVICEHEADER. Only the user name and
     * password pass through encodeXmlValue; franchise, account code, type and lossName are
     * inserted as given. The ts tag holds the current Calendar time formatted by
     * formatDateInYears, and LOCALTS holds StringUtil.getUTCTime(); both pass through encodeTime.
     */
    public String getHeader(String serviceName,String type,String lossName){
    	
    	String s = "%3CSN%3E"+serviceName+"%3C/SN%3E";
    	String s1 = "%3CUN%3E"+StringUtil.encodeXmlValue(SupervisorInfo.supervisor_name)+"%3C/UN%3E";
    	String s2 = "%3CPWD%3E"+StringUtil.encodeXmlValue(SupervisorInfo.supervisor_password)+"%3C/PWD%3E";
    	String s3 = "%3CDPH%3E"+StringUtil.getPhoneNumber(_act)+"%3C/DPH%3E";
    	String s4 = "%3CDID%3E"+StringUtil.getImei(_act)+"%3C/DID%3E";  
    	String s5= "%3CDI%3E"+StringUtil.getImei(_act)+"%3C/DI%3E";
    	String ts=StringUtil.formatDateInYears(Calendar.getInstance().getTime());    
    	ts=encodeTime(ts);
    	String s6 = "%3Cts%3E"+ts+"%3C/ts%3E";  
    	ts=StringUtil.getUTCTime();
    	ts=encodeTime(ts);
		String s13="%3CLOCALTS%3E"+ts+"%3C/LOCALTS%3E";
    	String s7 = "%3CFranId%3E"+SupervisorInfo.supervisor_franchise+"%3C/FranId%3E";  	
    	String s8 = "%3CPAC%3E"+SupervisorInfo.supervisor_pri_acct_cd+"%3C/PAC%3E";
    	String s9="%3CTYPE%3E"+type+"%3C/TYPE%3E";
    	String s10="%3CLossName%3E"+lossName+"%3C/LossName%3E";
    	return("%3CSERVICEHEADER%3E"+s+s1+s2+"%3CTZ%3E%3C/TZ%3E%3CUTO%3E0%3C/UTO%3E%3CVN%3E7.3.1.4%3C/VN%3E"+s3+s4+"%3CSRC%3EANDROID%3C/SRC%3E"+s5+"%3CDV%3E1.3.3%3C/DV%3E%3CLN%3EDMOLIN%3C/LN%3E"+s6+s13+s7+s8+s9+s10+"%3C/SERVICEHEADER%3E");
    }
    
    private String encodeTime(String ts){
    			 	
    	return (StringUtil.encodeTime(ts));
    }
    
    /**
     * Builds one AT_CONTENT_HOLDER_DETAILS element. Name, barcode and reference barcode go through
     * encodeXmlValue, and ts is encoded here, so callers pass it unencoded.
     */
    private String getBody(String guid, String parentGuid, String name,  String active,
			String serverStatus, String franId, String priAcctCode,
			String userId, String entCatCode, String barCode, String ts,
			String refGuid, String refType, String statusCode, String refBarcode) {
    	
    	String s1 = "%3CGUID_TX%3E"+guid+"%3C/GUID_TX%3E";
    	String s2 = "%3CPARENT_GUID_TX%3E"+parentGuid+"%3C/PARENT_GUID_TX%3E";
    	String s3 = "%3CNAME%3E"+StringUtil.encodeXmlValue(name)+"%3C/NAME%3E";
    	String s4 = "%3CFRANID%3E"+franId+"%3C/FRANID%3E";
    	String s5 = "%3CPRI_ACCT_CD%3E"+priAcctCode+"%3C/PRI_ACCT_CD%3E";
    	String s6 = "%3CUSER_ID_NB%3E"+userId+"%3C/USER_ID_NB%3E";
    	String s7 = "%3CENTITY_CATEGORY_CODE%3E"+entCatCode+"%3C/ENTITY_CATEGORY_CODE%3E";
    	String s8 = "%3CBARCODE%3E"+StringUtil.encodeXmlValue(barCode)+"%3C/BARCODE%3E";
    	ts = encodeTime(ts);
    	String s9 = "%3CTIMESTAMP%3E"+ts+"%3C/TIMESTAMP%3E";
    	String s10 = "%3CREF_GUID_TX%3E"+refGuid+"%3C/REF_GUID_TX%3E";
    	String s11 = "%3CREF_TYPE%3E"+refType+"%3C/REF_TYPE%3E";
    	String s12 = "%3CSTATUS_CODE%3E"+statusCode+"%3C/STATUS_CODE%3E";
    	String s13 = "%3CREF_BARCODE%3E"+StringUtil.encodeXmlValue(refBarcode)+"%3C/REF_BARCODE%3E";
    	
	    // ACTIVE and SERVER_STATUS are written as the literals true and false, so the active and
	    // serverStatus arguments do not reach the body.
	    return ("%3CAT_CONTENT_HOLDER_DETAILS%3E"+s1+s2+s3+"%3CACTIVE%3Etrue%3C/ACTIVE%3E"+"%3CSERVER_STATUS%3Efalse%3C/SERVER_STATUS%3E"+s4+s5+s6+s7+s8+s9+s10+s11+s12+s13+"%3C/AT_CONTENT_HOLDER_DETAILS%3E");
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
    
    /**
     * Sets ONSITEPO on rows for the barcode whose ACTIVE is '1', any case of "true", or NULL. For
     * example, the barcode A'7 is matched as BARCODE='A''7'.
     */
    public void updateStatusCode(String barCode){			
		StringBuilder  sb = new StringBuilder();
		sb.append("UPDATE AT_CONTENT_HOLDER_DETAILS");
		sb.append(" SET STATUS_CODE = 'ONSITEPO'");
		sb.append(" WHERE BARCODE='"+escapeSql(barCode)+"' AND (ACTIVE='1' or upper(active)='TRUE' OR ACTIVE IS NULL)");
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.executeDDL(sb.toString());
		} catch (Throwable e) {}
		
	}

	/**
	 * Deletes, rather than updates, the matching rows. It uses the same barcode and active filter
	 * as updateStatusCode.
	 */
	public void updatePreviousRecord(String barCode){
		StringBuilder  sb = new StringBuilder();
		sb.append("DELETE FROM AT_CONTENT_HOLDER_DETAILS");
		sb.append(" WHERE BARCODE='"+escapeSql(barCode)+"' AND (ACTIVE='1' or upper(active)='TRUE' OR ACTIVE IS NULL)");
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			dh.executeDDL(sb.toString());
		} catch (Throwable e) {}
				
	}

	/**
	 * Static, so it needs no Activity. The account and franchise come from SupervisorInfo's static
	 * fields, and the given guid is returned even when the insert fails, which only prints a stack
	 * trace.
	 */
	public static  String createNewEquipment(String guid, String barCode, String categoryCode, String lgrName){
	
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("ENTITY_CATEGORY_CODE", categoryCode);
		cv.put("PRI_ACCT_CD",SupervisorInfo.supervisor_pri_acct_cd);
		cv.put("FRANID", SupervisorInfo.supervisor_franchise);
		cv.put("NAME", lgrName);
		cv.put("BARCODE", barCode);
		cv.put("ACTIVE", "True");
		DBHelper dbHelper = DBInitializer.getDbHelper();
				
		try {
			dbHelper.insertRow("AT_CONTENT_HOLDER", cv);			
		} catch (Throwable e) {e.printStackTrace();}
		
		return guid;	
	}

	/**
	 * Skips the call while ServiceRecordProcessor.isProcessing is true, so overlapping tasks do
	 * not start a second processing run.
	 */
	@Override
	protected String doInBackground(String... params) {		
		
		if(!ServiceRecordProcessor.isProcessing) {
			ServiceRecordProcessor.processServiceRecord();
		}
		return "";
	}
		
	public static void deleteRecord(String guid){
		StringBuilder  sb = new StringBuilder();
		sb.append("DELETE FROM AT_CONTENT_HOLDER_DETAILS");
		// One statement removes the detail rows where the guid appears either as parent or as
		// reference.
		sb.append(" WHERE PARENT_GUID_TX ='"+escapeSql(guid)+"' OR REF_GUID_TX='"+escapeSql(guid)+"'");
		DBHelper helper = DBInitializer.getDbHelper();
		try{
			helper.executeDDL(sb.toString());	
		}catch(Throwable e){}
	}
}
