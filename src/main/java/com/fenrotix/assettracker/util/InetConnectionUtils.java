/*
 * Checks whether any network is connected, and shows a long toast when none is, so callers can
 * test before a server request.
 */
package com.fenrotix.assettracker.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class InetConnectionUtils {
	
	public static boolean isInetConnectionAvailable(Context ct){
		boolean isAvailable = false;
		ConnectivityManager connectivity = (ConnectivityManager)ct.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity!=null){
			NetworkInfo[] ninfo = connectivity.getAllNetworkInfo();
			// Returns true at the first network in CONNECTED state; if none is, or there is no
			// ConnectivityManager, the result is false.
			for(NetworkInfo ni:ninfo){
				if(ni.getState()== NetworkInfo.State.CONNECTED)
					return true;
			}
		}else{
			return false;
		}
		
		return isAvailable;
	}
	
	public static void showInetConnectionError(Activity parent){
		Utils.showToast(parent, "Internet connection is not available!!Retry later", Toast.LENGTH_LONG);
	}
	
}
