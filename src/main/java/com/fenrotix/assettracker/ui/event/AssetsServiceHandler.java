/*
 * Runs one call to the asset web service on a background thread, in one of three modes chosen by
 * the download option. The master-data and content-detail modes build a header through
 * AssetTrackingUtils, send a GET behind a progress dialog, and hand a reply containing TRUE to
 * ParsingUtil. The upload mode sends the given header and body plus a location footer, with no
 * dialog. After an upload whose reply contains TRUE, the matching SERVICEDATA row is deleted;
 * processRequest starts the task, which as an AsyncTask runs once per instance.
 */
package com.fenrotix.assettracker.ui.event;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.fenrotix.assettracker.ui.ProgressScreenDialog;
import com.fenrotix.assettracker.util.AssetTrackingUtils;
import com.fenrotix.assettracker.util.LocationUtils;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.http.HttpUtils;
import com.fenrotix.assettracker.util.string.ParsingUtil;
import com.fenrotix.assettracker.util.string.StringUtil;

public class AssetsServiceHandler extends AsyncTask<String, Integer, String> {
	private String _url = GenericDAO.getServiceUrl();
	private Activity _act;
	private ProgressScreenDialog _dialog;
	private String _header;
	private String _body;
	private String _trkBarCode;
	private String _trkGuid;
	private String _downloadOption;
	private String _serviceTabGuid;

	public AssetsServiceHandler(Activity act, String downloadOption,
			String trkBarCode, String trkGuid) {
		_act = act;
		_downloadOption = downloadOption;
		_trkBarCode = trkBarCode;
		_trkGuid = trkGuid;
	}

	// for service upload
	public AssetsServiceHandler(String header, String body,
			String serviceTabGuid) {
		// Fixing this option makes onPreExecute and onPostExecute skip the dialog, which matters
		// because no Activity is given to this constructor.
		_downloadOption = "AT_UPLOADTRACKS";
		_header = header;
		_body = body;
		_serviceTabGuid = serviceTabGuid;
	}

	public void processRequest() {
		execute(_url);
	}

	@Override
	protected void onPreExecute() {

		if (!_downloadOption.equalsIgnoreCase("AT_UPLOADTRACKS")) {
			_dialog = new ProgressScreenDialog(_act, "Downloading..");
			_dialog.show();
		}
	}

	@Override
	protected void onPostExecute(final String result) {
		if (!_downloadOption.equalsIgnoreCase("AT_UPLOADTRACKS")) {
			showNotification();
			_dialog.dismiss();
		} else {
			// The match is case-insensitive and by substring, so any reply containing true counts
			// as success; a null reply leaves the row in place.
			if (result != null && result.toUpperCase().indexOf("TRUE") >= 0)
				updateServiceTab();
		}
	}

	@Override
	protected String doInBackground(String... url) {
		System.gc();
		String responseMessage = "";
		AssetTrackingUtils au = new AssetTrackingUtils(_act);

		if (_downloadOption.equalsIgnoreCase("AT_GETDEHUMASTER")) {
			_header = au.getHeader("AT_GETDEHUMASTER", "",
					"");
			// Appending to url[0] changes the element of the varargs array, which holds the base
			// service URL passed in by processRequest.
			url[0] += "?header=" + _header;
		} else if (_downloadOption.equalsIgnoreCase("AT_GETCONTENTDETAIL")) {
			_header = au.getHeader("AT_GETCONTENTDETAIL", "VHCL", _trkBarCode);
			String ts = StringUtil.encodeTime(StringUtil.getUTCTime());
			url[0] += "?header=" + _header + "&body=" + ts;
		}
		// for service upload
		else{

			String footer = "";
			Location loc = getLocation();
			if (loc != null && loc.getLatitude() != 0.0
					&& (loc.getLongitude() != 0.0)) {
				// Coordinates are sent as whole millionths of a degree, and the cast drops the
				// rest, so latitude 12.3456789 gives 12345678.
				int lat = (int) (loc.getLatitude() * 1E6);
				int lon = (int) (loc.getLongitude() * 1E6);
				footer = "footer=lat=" + lat + ",lon=" + lon;
			}
			// Without a usable location the footer is empty, so the URL ends with a bare &.
			url[0] += "?header=" + _header + "&body=" + _body + "&" + footer;
		}

		try {
			responseMessage = HttpUtils.getHttpGetResponse(url[0]);
			if (responseMessage != null
					&& responseMessage.toUpperCase().indexOf("TRUE") >= 0) {
				if (_downloadOption.equalsIgnoreCase("AT_GETDEHUMASTER")) {
					ParsingUtil pu = new ParsingUtil();
					pu.processDehuMaster(responseMessage);
				} else if (_downloadOption
						.equalsIgnoreCase("AT_GETCONTENTDETAIL")) {
					if (responseMessage != null
							&& responseMessage.indexOf("<CONTENTDETAIL") >= 0) {
						ParsingUtil pu = new ParsingUtil();
						pu.processAtContentDetails(responseMessage, _trkGuid);
					} else
						AssetTrackingUtils.deleteRecord(_trkGuid);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();

		}
		// If the request itself fails, the empty string is returned; if parsing fails, the reply
		// received is returned.
		return responseMessage;
	}

	private Location getLocation() {
		Location loc = null;
		try {
			loc = LocationUtils.getLocation(_act);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return loc;
	}
	
	private void showNotification() {
	}

	private void updateServiceTab() {
		DBHelper dh = DBInitializer.getDbHelper();
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM SERVICEDATA");
		// Single quotes in the GUID are doubled so the SQL string literal stays intact, and a null
		// GUID becomes the text null; errors from the delete are ignored.
		sb.append(" WHERE GUID_TX=" + "'" + String.valueOf(_serviceTabGuid).replace("'", "''") + "'");
		try {
			dh.executeDDL(sb.toString());
		} catch (Throwable e) {
		}
	}
}
