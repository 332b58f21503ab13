/*
 * Location listener that copies each new fix into Constants.IMG_LAT and Constants.IMG_LON as
 * decimal strings for other code to read; the provider and status callbacks do nothing.
 */
package com.fenrotix.assettracker.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class LocationHandler implements LocationListener {


	public LocationHandler()
	{
	}
	@Override
	public void onLocationChanged(Location location) {
		try{
			System.out.println("Location is changed");
			// A null location resets both values to "0", the defaults in Constants, so an old fix
			// is not kept.
			if(location!=null)
			{
				System.out.println("Location is not null");
				Constants.IMG_LAT = String.valueOf(location.getLatitude());
				Constants.IMG_LON = String.valueOf(location.getLongitude());

				System.out.println("LAT="+Constants.IMG_LAT);
				System.out.println("LON="+Constants.IMG_LON);
			}
			else
			{
				System.out.println("Location is null");
				Constants.IMG_LAT = "0";
				Constants.IMG_LON = "0";
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
