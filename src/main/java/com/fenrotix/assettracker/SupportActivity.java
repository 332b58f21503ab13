/*
 * Shows a support screen with an export button and two tappable help links, and turns each tap
 * into one of three actions: an email draft through the system chooser, a help page in the
 * browser, or a database export. The export path runs showExportConfirmDialog, which collects a
 * description plus a phone number or email. It then starts a DBExporter task that writes a text
 * file, copies the app database to external storage, zips it with any crash log and posts the zip
 * bytes to the service URL. User details for the emails, header and export text come from static
 * SupervisorInfo fields, and Back always returns to the home activity.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportActivity extends Activity implements View.OnClickListener
		 {

	/**
	 * _btnSendReport is hidden in initialize and never shown again in this class, so in practice
	 * only _btnExport reaches the button branch of onClick.
	 */
	private Button _btnExport,_btnSendReport;
	/**
	 * HTML snippets rendered with Html.fromHtml in addHandlers; the tags only style the text, and
	 * taps are handled by the listeners, not by the markup.
	 */
	String linkMessage="Contact us at <font color='blue'><u>help@helpdesk.example</u></font> if you have any question.";
	String urlMessage="<font color='blue'><u>Mica Help</u></font>";
	private TextView _tvHelpLink,_tvUrlHelpLink;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.supportlayout);
		// initialize must run before addHandlers, because addHandlers dereferences the views that
		// initialize looks up.
		initialize();
		addHandlers();
	}

	private void addHandlers() {
		_btnExport.setOnClickListener(this);
		_btnSendReport.setOnClickListener(this);
		_tvHelpLink.setOnClickListener(this);
		_tvHelpLink.setClickable(true);
		_tvUrlHelpLink.setClickable(true);
		_tvUrlHelpLink.setOnClickListener(this);
		_tvHelpLink.setText(Html.fromHtml(linkMessage));
		_tvUrlHelpLink.setText(Html.fromHtml(urlMessage));
	}

	private void initialize() {
		_btnExport = (Button) findViewById(R.id.buttonSrchItems);
		_btnSendReport = (Button) findViewById(R.id.button2);
		_tvHelpLink=(TextView)findViewById(R.id.textViewHelpLink);
		_tvUrlHelpLink=(TextView)findViewById(R.id.textViewUrlHelpLink);
		_btnSendReport.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by type first: any Button other than _btnExport is treated as the
		// send-report button, and any non-Button view is cast to TextView.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == _btnExport) {
				showExportConfirmDialog();
			}else{
				emailBugReport(true);
			}

		} else {
			TextView tv=(TextView)v;
			if(tv==_tvHelpLink){
				// The plain help link opens the same email intent with an empty subject and body
				// and no attachment; only the bug-report path fills them in.
				emailBugReport(false);
			}else {
				openBrowser();
			}
		}
	}

	private void openBrowser() {
		// Builds a brace-delimited parameter string from the supervisor fields, a fixed version
		// and a UTC timestamp, Base64-encodes it and appends it to an account-specific help URL
		// that is opened in the browser.
		String param = "{ un : " + SupervisorInfo.supervisor_name + ", " +
				"p : " + SupervisorInfo.supervisor_password + ", " +
				"src : android, " +
				"v : 1.3.3, " +
				"ts : "+StringUtil.getUTCTime2()+"  }";
		String url="https://helpdesk.example/"+SupervisorInfo.supervisor_pri_acct_cd+"/mh.event?d=";
		String data=Base64.encodeToString(param.getBytes(), Base64.DEFAULT);
		url+=data;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * Joins manufacturer, model and OS release; for example manufacturer X, model Y and release 10
	 * give "X Y, Android OS Version:10". On any exception it returns the empty string.
	 */
	public static  String getDeviceInfo(){
		String device="";
		try {
			device = Build.MANUFACTURER + " " + Build.MODEL + ", Android OS Version:" + android.os.Build.VERSION.RELEASE;
		}catch(Exception e){
			e.printStackTrace();
		}
		return device;
	}

	private void emailBugReport(boolean isBugReport){
		try {
			// Exception log on external storage; it is attached only for bug reports, and only
			// when the file exists.
			String temp = Environment.getExternalStorageDirectory() +
					"/exceptionlog.txt";
			String emailIds =  "help@helpdesk.example";
			String subject = "";
			String message="";
			if(isBugReport) {
				subject = "Bug report";
				String userName=SupervisorInfo.supervisor_name;
				userName+="<br>";
				String userAccount=SupervisorInfo.supervisor_pri_acct_cd;
				userAccount+="<br>";
				String userLocation=SupervisorInfo.supervisor_franchise;
				userLocation+="<br>";
				String deviceInfo="6>Device Information:"+getDeviceInfo();
				message = "This email will go to MICA's support desk.  It will be helpful if you <font color='red'> provide the following information.</font><br>" +
						"<br>Callback phone#<br>" +
						"Issue Description:<br><br><br><b><font color='red'>***PLEASE DON'T DELETE THE INFORMATON BELOW***</font></b><br>"+
						"Support MICA,<br>" +
						"1>User Name :"+userName +
						"2>Primary Account :"+userAccount +
						"3>Device Type : Android Tablet<br>"+
						"4>Location : "+userLocation +
						"5>Application Version :1.3.3<br>"+deviceInfo;
			}
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailIds});
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
			if (isBugReport) {
				File destinationFile = new File(temp);
				boolean attachExists = destinationFile.exists();
				if (attachExists) {
					email.putExtra(Intent.EXTRA_STREAM, Uri
							.fromFile(destinationFile));
				}
			}
			// The message/rfc822 type limits the chooser to apps that handle email messages.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email,
					"Choose an Email client :"));
		}catch(Throwable t){
			t.printStackTrace();
			Utils.showToast(this, "Could not open an email client: " + t.toString());
		}
	}

	private void showExportConfirmDialog() {
		 // et holds the problem description, and etPhone and etEmail hold contact details; at
		 // least one contact field must be filled before the export starts.
		 final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.supportrequest);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 final EditText et=(EditText)dlg.findViewById(R.id.editText1);
		final EditText etPhone=(EditText)dlg.findViewById(R.id.editTextPhn);
		final EditText etEmail=(EditText)dlg.findViewById(R.id.editTextEmail);
		Button b=(Button)dlg.findViewById(R.id.button11);
		Button cb=(Button)dlg.findViewById(R.id.button2);
		TextView tv=(TextView)dlg.findViewById(R.id.textViewMsg);
		String msg="<font color='black'>This process will send a snapshot of MICA database to the Support Center and will initiate a support request.<br><br>" +
				"This process requires a reliable internet connection. So, please make sure that you have a strong internet connection, " +
				"PREFERABLY OVER Wi-Fi.<br><br>Click on the \"Request\" button when you are ready to continue .</font>";
		tv.setText(Html.fromHtml(msg));
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}
		});
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email=etEmail.getText().toString();
				String phn=etPhone.getText().toString();
				// With both contact fields empty, a warning appears and the dialog stays open.
				// Otherwise the contact details are appended to the standard user block; for
				// example, phone 555 and no email add "Call Back#555  ".
				if(StringUtil.isEmpty(email)&&StringUtil.isEmpty(phn)){
					showMessage();
				}else{
					String msg=getDefaultString();
					if(!StringUtil.isEmpty(phn)){
						msg+="Call Back#"+phn+"  ";
					}
					if(!StringUtil.isEmpty(email)){
						msg+="Email:"+email+" ";
					}
					// The EditText itself is passed, so DBExporter reads the description in its
					// constructor, which runs here on the UI thread before the dialog is
					// dismissed.
					exportDb(et,msg);
					dlg.dismiss();
					dlg.cancel();
				}
			}

		});
		dlg.show();
	}

	private String getDefaultString() {
		// Newline-separated counterpart of the bug-report block; it ends up in a text file and a
		// URL parameter rather than in rendered HTML.
		String userName = SupervisorInfo.supervisor_name + "\n";
		String userAccount = SupervisorInfo.supervisor_pri_acct_cd + "\n";
		String userLocation = SupervisorInfo.supervisor_franchise + "\n";
		String deviceInfo = "6>Device Information:" + getDeviceInfo();
		String message = "***PLEASE DON'T DELETE THE INFORMATON BELOW***\n" +
				"Support MICA,<br>" +
				"1>User Name :" + userName +
				"2>Primary Account :" + userAccount +
				"3>Device Type : Android\n" +
				"4>Location : " + userLocation +
				"5>Application Version :1.3.3\n" + deviceInfo + "\n";
		return message;
	}

	private void showMessage() {
		String msg="Either of phone# or email is required";
		android.app.AlertDialog.Builder d=new android.app.AlertDialog.Builder(this);
		d.setTitle("Warning");
		d.setMessage(msg);
		d.setPositiveButton("Ok",null);
		d.show();
	}

	private void exportDb(EditText et,String msg){
		// A new task is created for each request because an AsyncTask instance can execute only
		// once; doInBackground ignores the string argument.
		DBExporter ed=new DBExporter(et,msg);
		ed.execute("");
	}

	// Copies the database to external storage, zips it, deletes the copy and uploads the zip to the
	// service
	private String exportDatbase(String textFilePath,String bodyData) {

		// result starts as "Success" and is replaced or extended at each stage, so the returned
		// text shows how far the export got.
		String result = "Success";

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// The MICADB folder on external storage holds both the database copy and the zip.
			File fl=new File(Environment.getExternalStorageDirectory() +"/MICADB");
			if(!fl.exists()){
				fl.mkdir();
			}

			if (sd.canWrite()) {
				// Resolved against the data directory, this points at the app's database file
				// named ASSET; File collapses the doubled slashes.
				String currentDBPath = "//data//com.fenrotix.assettracker//databases//ASSET";
				String backupDBPath = "/MICADB/ANDROIDMICAASSET.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				@SuppressWarnings("resource")
				FileChannel src = new FileInputStream(currentDB).getChannel();
				@SuppressWarnings("resource")
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// Copies the whole database in one channel transfer, from position 0 for
				// src.size() bytes.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				// createZip adds the external storage root itself, so it gets the relative path.
				// The plain copy is then deleted, leaving only the zip.
				String zipFile=createZip(backupDBPath,textFilePath);
				backupDB.delete();
				result = "Database exported to storage card under "+zipFile;
				String header=getHeader("UPLOADDBFILE");
				String url= Constants.SERIVCE_URL;
				String urlString;
				// When present, the body parameter carries the URL-encoded description text; the
				// zip bytes travel separately as the POST body.
				if(StringUtil.isEmpty(bodyData)){
					urlString=url+"?header="+header+ "&footer=bb";
				}else{
					urlString=url+"?header="+header+ "&body="+ URLEncoder.encode(bodyData, "utf-8") + "&footer=bb";
				}
				try{
					File fl1=new File(zipFile);
					// The whole zip is read into one array sized from the file length; the int
					// cast limits this to files under 2 GB.
					int len=(int)fl1.length();
					byte[] bQryStr=new byte[len];
					FileInputStream fis=new FileInputStream(fl1) ;
					fis.read(bQryStr);
					fis.close();
					String response=HttpUtils.getHttpPostResponse(urlString, bQryStr);
					// A response that contains "true" anywhere, in any case, counts as success;
					// any other non-empty text is reported word for word as the failure reason.
					if(!StringUtil.isEmpty(response)&&response.toLowerCase().indexOf("true")>=0){
						result+=" and Database uploaded to server";
					}else if(!StringUtil.isEmpty(response)){
						result+=", upload failed due to "+response;
					}else{
						result+=", upload failed due to response is empty";
					}
				}catch(Exception exp){
					result+=", Upload failed::"+exp.toString();
				}
			} else {
				result = "Export failed, the storage card is not writable";
			}
		} catch (Exception e) {
			result += ", Upload failed::" + e.toString();
		}
		return result;
	}

	private String createZip(String path,String textFilePath) {
		String targetLocation = Environment.getExternalStorageDirectory() +
                path;
		return zipFiles(targetLocation,textFilePath);
	}

	public String zipFiles(String file1,String file2) {
	// Collects up to three inputs, each only if it exists: the database copy, the description file
	// and a crash log. Missing files are skipped without notice, so the zip can end up with no
	// entries.
	List<String> files = new ArrayList<String>();
	File f = new File(file1);
	if (f.exists()) {
		files.add(file1);
	}
	f = new File(file2);
	if (f.exists()) {
		files.add(file2);
	}
	String temp = Environment.getExternalStorageDirectory() +
			"/AssetTracker_1.3.3_CrashLog.txt";
	File destinationFile = new File(temp);
	boolean attachExists = destinationFile.exists();
	if (attachExists) {
		files.add(temp);
	}

		FileOutputStream dest = null;
		// The zip always goes to the same fixed path and overwrites any earlier export; this path
		// is returned even when zipping failed.
		String targetZipFile=Environment.getExternalStorageDirectory()+
				"/MICADB/ANDROIDMICATBLTDB.zip";

		try {
			dest = new FileOutputStream(targetZipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));


			for (String filePath : files) {
				File input = new File(filePath);
				FileInputStream fis = new FileInputStream(input);
				// Entries use only the file name, so the archive has no folders.
				ZipEntry ze = new ZipEntry(input.getName());
				System.out.println("Zipping the file: " + input.getName());
				out.putNextEntry(ze);

				// Each file is streamed through a 4 KB buffer rather than loaded whole.
				byte[] tmp = new byte[4*1024];
				int size = 0;
				while((size = fis.read(tmp)) != -1){
					out.write(tmp, 0, size);
				}
				out.flush();
				fis.close();
			}
			out.close();
			System.out.println("Done... Zipped the files...");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Closing dest here covers failures that happen before out.close() is reached.
			try{
				if(dest!=null)dest.close();
			}catch(Exception exp){
				//skip
			}

		}
		return targetZipFile;
}

	private String getHeader(String serviceName) {
		// Builds the request header for the given service name from the stored supervisor id,
		// credentials, franchise, account and licence key; StringUtil.getUrlHeader defines its
		// format.
		return StringUtil.getUrlHeader(this,
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password,
				serviceName,SupervisorInfo.supervisor_franchise,
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Only Back is consumed, by going to the home activity; other keys return false, so they
		// are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			result = true;
		}
		return result;
	}

	private void moveBack(){
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}

	/**
	 * Runs the export off the UI thread behind a progress dialog that cannot be cancelled, then
	 * toasts the result string from exportDatbase.
	 */
	class DBExporter extends AsyncTask<String,Integer,String>{
		ProgressScreenDialog pdlg;
		EditText _et;
		private String msg;
		String tempMsg="";

		DBExporter(EditText et,String msg){
			_et=et;
			this.msg=msg;
			// tempMsg joins the contact block and the typed description. It is read here on the UI
			// thread, where view access belongs, rather than in doInBackground.
			tempMsg=msg+"\n"+_et.getText().toString();
		}

		private String createTextFile(String tempMsg) {
			// Writes the text to probdesc.txt on external storage and overwrites any earlier copy.
			// Write errors are ignored and the path is still returned; zipFiles skips the file if
			// it does not exist.
			String fileName=Environment.getExternalStorageDirectory()+"/probdesc.txt";
			try{
				FileOutputStream fos=new FileOutputStream(fileName);
				fos.write(tempMsg.getBytes());
				fos.flush();
				fos.close();
			}catch(Throwable t){
				//skip
			}
			return fileName;
		}

		@Override
		protected void onPreExecute()
		{
			pdlg = new ProgressScreenDialog(SupportActivity.this, "Exporting database..");
			pdlg.setCancelable(false);
			pdlg.setCanceledOnTouchOutside(false);
			pdlg.show();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			String textFilePath="";
			// tempMsg always holds at least the contact block and a newline, so the text file is
			// normally written; the same text is also sent as the body parameter.
			if(!StringUtil.isEmpty(tempMsg)){
				textFilePath=createTextFile(tempMsg);
			}
			result = exportDatbase(textFilePath,tempMsg);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			try{
				// A failed dismiss, for example once the activity's window is gone, is only
				// logged, so the result toast still appears.
				pdlg.dismiss();
				pdlg = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			SupportActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(SupportActivity.this, result);
				}
			});
		}
	}
}
