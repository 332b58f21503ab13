/*
 * Returns the GPS provider's last cached fix without requesting a new one; the result is null when
 * no fix is cached or when the lookup throws, since the exception is only printed.
 */
package com.fenrotix.assettracker.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	public static Location getLocation(Activity act){
		Location loc = null;
		try{
			String _serviceContext = Context.LOCATION_SERVICE;
			LocationManager  locManager = (LocationManager)act.getSystemService(_serviceContext);
			String provider = LocationManager.GPS_PROVIDER; 
			loc = locManager.getLastKnownLocation(provider);
		}catch(Exception e){
			e.printStackTrace();
		}
		return loc;
	}
	
	
	
}
