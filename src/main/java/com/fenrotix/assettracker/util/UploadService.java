/*
 * Exports one record's content details to the server in the background. onHandleIntent reads the
 * RECID extra, builds a URL-encoded XML header and an XML body from GenericDAO.getUploadData, and
 * passes them to HttpUtils.getHttpPostResponse. It then shows a toast and a notification saying
 * whether the export worked. Header fields come from the static SupervisorInfo values and the
 * device's telephony details, and the static _isExporting flag marks a running export.
 */
package com.fenrotix.assettracker.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.fenrotix.assettracker.NotificationActivity;
import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.beans.UploadDataTable;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class UploadService extends IntentService{

	private String mHeader;
	private String mBody;
	private String mUrl=GenericDAO.getServiceUrl();
	private String  response;
	/**
	 * Static so other code can see whether an export is running; set at the start of
	 * onHandleIntent and cleared in finally, even when the request fails.
	 */
	public static boolean _isExporting;
	private String _recId;
	public UploadService() {
		super("UploadService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent must carry extras with a RECID string, which selects the records
		// getUploadData returns.
		_recId=intent.getExtras().getString("RECID");
		_isExporting=true;
		
		mHeader = getHeader(Constants.AT_UPLOADTRACKS,"","");
		mBody = getBody();
		
		// The header's tags are already percent-encoded and go in the query string, while the body
		// is passed separately as the request payload, so body= stays empty in the URL.
		mUrl = GenericDAO.getServiceUrl() + "?header="+mHeader+"&body=";
		
		try{
			response =  HttpUtils.getHttpPostResponse(mUrl, mBody);
		}catch(Throwable e)
		{
			e.printStackTrace();
		}finally{
			_isExporting=false;
		}
		
		// If the request threw, response is still null and both messages read "Export failed".
		Utils.showToastMessage(this,getFormattedMsg(response));
		publishResult(getFormattedMsg(response));
	}
	private String getFormattedMsg(String response)
	{
		// The match ignores case: a response of "Result=TRUE" lowercases to contain "true" and
		// gives "Export Successful"; null, or any text without it, gives "Export failed".
		return (response!=null && response.toLowerCase().indexOf("true")>=0)?"Export Successful":"Export failed";
	}
	
	private String getTimeStamp(UploadDataTable data)
	{
	  // Uses the update date, falling back to the creation date when the update date is empty.
	  return StringUtil.isEmpty(data.mUpdateDt)	?  getFormattedTimeStamp(data.mCreationDt ):getFormattedTimeStamp(data.mUpdateDt);
	  
	}
	private String getEquipmentName(UploadDataTable data)
	{
		// Falls back to the barcode when the name is empty; with barcode A12 the name is
		// "Equipment-A12".
		return !StringUtil.isEmpty(data.mName)?StringUtil.toString(data.mName):"Equipment-"+StringUtil.toString(data.mBarcode);
	}
	private String getBody() {
		
		ArrayList<UploadDataTable> alData=GenericDAO.getUploadData(_recId);
		String s="";
			// A null list gives an empty string body; an empty list gives "<BODY></BODY>".
			if(alData!=null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<BODY>");
				
				for(UploadDataTable data:alData)
				{	
					// One element per record. Name and barcodes are XML-escaped, other values are
					// inserted as they are, and SERVER_STATUS, ENTITY_CATEGORY_CODE and
					// STATUS_CODE are always 0, EQP and MISSING.
					sb.append("<AT_CONTENT_HOLDER_DETAILS>");
					sb.append("<GUID_TX>"+data.mId+"</GUID_TX>");
					sb.append("<PARENT_GUID_TX>"+data.mParentId+"</PARENT_GUID_TX>");
					sb.append("<NAME>"+StringUtil.escapeXml(getEquipmentName(data))+"</NAME>");
					sb.append("<ACTIVE>"+data.mActive+"</ACTIVE>");
					sb.append("<SERVER_STATUS>0</SERVER_STATUS>");
					sb.append("<FRANID>"+SupervisorInfo.supervisor_franchise+"</FRANID>");
					sb.append("<PRI_ACCT_CD>"+SupervisorInfo.supervisor_pri_acct_cd+"</PRI_ACCT_CD>");
					sb.append("<USER_ID_NB>"+SupervisorInfo.supervisor_id+"</USER_ID_NB>");
					sb.append("<ENTITY_CATEGORY_CODE>"+"EQP"+"</ENTITY_CATEGORY_CODE>");
					sb.append("<BARCODE>"+StringUtil.escapeXml(data.mBarcode)+"</BARCODE>");
					sb.append("<TIMESTAMP>"+getTimeStamp(data)+"</TIMESTAMP>");
					sb.append("<REF_GUID_TX>"+data.mParentId+"</REF_GUID_TX>");
					sb.append("<REF_TYPE>"+data.mParentType+"</REF_TYPE>");
					sb.append("<STATUS_CODE>"+"MISSING"+"</STATUS_CODE>");
					sb.append("<REF_BARCODE>"+StringUtil.escapeXml(data.mRefBarcode)+"</REF_BARCODE>");
					sb.append("<SERVER_TS>"+getFormattedTimeStamp(data.mServerTs)+"</SERVER_TS>");
					
					sb.append("</AT_CONTENT_HOLDER_DETAILS>");
					
				}
				sb.append("</BODY>");
				s = sb.toString();
			}
		return s;
	}
	
	
	/**
	 * Returns its input unchanged, so timestamps are sent as stored.
	 */
	public String getFormattedTimeStamp(String dt)
	{
		return dt;
	}

	
	
	private String getHeader(String serviceName,String type,String lossName) {
		 
		// Each tag is written with %3C and %3E, the percent-encodings of < and >, so the header
		// can sit in a URL query string; only user name and password go through encodeXmlValue,
		// while type and lossName are added as passed.
		String SN = "%3CSN%3E" + serviceName + "%3C/SN%3E";
		String UN = "%3CUN%3E" + StringUtil.encodeXmlValue(SupervisorInfo.supervisor_name) + "%3C/UN%3E";
		String PWD = "%3CPWD%3E" + StringUtil.encodeXmlValue(SupervisorInfo.supervisor_password) + "%3C/PWD%3E";
		String DPH = "%3CDPH%3E" + getPhoneNumber(this)+ "%3C/DPH%3E";
		String DID = "%3CDID%3E" + getImei(this) + "%3C/DID%3E";
		// The device id is sent twice, as DID and as DI.
		String DEVICE_INFO = "%3CDI%3E" + getImei(this) + "%3C/DI%3E";
		// The current local time is formatted, passed through StringUtil.encodeTime and used for
		// both ts and LOCALTS.
		String TS = StringUtil.formatDateInYears(Calendar.getInstance().getTime());
		TS = encodeTime(TS);
		String TS1 = "%3Cts%3E" + TS + "%3C/ts%3E";
		String LOCALTS = "%3CLOCALTS%3E"+ TS + "%3C/LOCALTS%3E";
		String V1 = "%3CFranId%3E"+ SupervisorInfo.supervisor_franchise+ "%3C/FranId%3E";
		String PRI_ACCT_CD = "%3CPAC%3E"+ SupervisorInfo.supervisor_pri_acct_cd+ "%3C/PAC%3E";
		String SOURCE = "%3CSRC%3EANDROID%3C/SRC%3E";
		String VERSION_NUME = "%3CVN%3E" + "7.3.1.4" + "%3C/VN%3E";
		String TYPE = "%3CTYPE%3E"+type+"%3C/TYPE%3E";
		String LOSS_NAME_TX="%3CLossName%3E"+lossName+"%3C/LossName%3E";
		
		String DEVICE_VERSION = "%3CDV%3E" + Constants.APP_VERSION + "%3C/DV%3E";
		
		String LOGIN_NAME = "%3CLN%3E" + "TESTUSER" + "%3C/LN%3E";

		String mHeader = "%3CSERVICEHEADER%3E" + SN + UN + PWD
				+ "%3CTZ%3E" + "" + "%3C/TZ%3E"
				+ "%3CUTO%3E" + "0" + "%3C/UTO%3E"
				+ VERSION_NUME + DPH + DID + SOURCE + DEVICE_INFO
				+ DEVICE_VERSION + LOGIN_NAME + TS1 + LOCALTS + V1
				+ PRI_ACCT_CD + TYPE+LOSS_NAME_TX + "%3C/SERVICEHEADER%3E";

		return mHeader;
	}
	private String encodeTime(String ts) {
		return StringUtil.encodeTime(ts);
	}
	
	public String getPhoneNumber(Service act) {
		TelephonyManager t = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		return t.getLine1Number();
	}
	
	public String getImei(Service act) {
		TelephonyManager t = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		return t.getDeviceId();
	}

	
	private void publishResult(String result) {
		try{
			
			// A failure to play the sound is printed and does not stop the notification.
			playSound();
			}catch (Throwable e) {
				
				e.printStackTrace();
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			int icon = R.drawable.infoicon;
			CharSequence notiText = result;
			long meow = System.currentTimeMillis();
			Notification notification = new Notification(icon, notiText, meow);
			notification.audioStreamType = -1;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Context context = getApplicationContext();
			CharSequence contentTitle = "Notification";
			CharSequence contentText = "Export Status";
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.putExtra("Message", result);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the activity opened on
			// tap gets this result in its Message extra.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// recoverBuilder turns the legacy Notification into a builder so the title, text and
			// tap intent can be set.
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
					.setContentText(contentText).setContentIntent(contentIntent).build();
			final int SERVER_DATA_RECEIVED = 1;
			// A fixed id means each new export status replaces the previous notification rather
			// than adding another.
			notificationManager.notify(SERVER_DATA_RECEIVED, notification);
	}
	
	private void playSound(){
		try{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			r.play();
		}catch(Exception e){
			//do nothing
		}
		
		
	}

}
