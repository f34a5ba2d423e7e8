/*
 * Gets one location fix from Android's LocationManager and reports a status code. open checks
 * which providers are enabled and then calls startLocation. startLocation tries GPS first, waiting
 * briefly for an update if needed, and falls back to the network provider's last known location.
 * The location field is shared by the polling loop and the listener that writes it. On success
 * open copies longitude and latitude into the caller's UMStrings.
 */
package com.dralefen.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class LocationUtil {
	
	/**
	 * With SLEEPTIME this bounds the GPS wait. The loop sleeps for sum values 0 to 4 and breaks at
	 * 5, so it waits about five seconds at most.
	 */
	private static final int MAXTIME = 5;
	private static final int SLEEPTIME = 1 * 1000;  //等待一秒
	
	private LocationManager localtionManager;  //定位
	
	private boolean hasGpsProvider;
	private boolean hasNetProvider;
	
	private Location location;

	// Result codes: 100 success, 101 no provider enabled, 102 no GPS fix, 103 failure
	public int  open(Context context,UMStrings umStrings) {
		int result = 0;
		localtionManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		hasGpsProvider=localtionManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		hasNetProvider=localtionManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		Log.i("-->>", hasGpsProvider+"  "+hasNetProvider);

		
		if (!hasGpsProvider && !hasNetProvider) {
			return Constants.LOCATION_ERROR;
		}  
		try {
			result = startLocation();
			// The coordinates are written only when the holder has exactly two slots: index 0 gets
			// the longitude, index 1 the latitude.
			if (result == Constants.LOCATION_OK && umStrings != null && umStrings.strings.length == 2) {
				umStrings.strings[0] = String.valueOf(location.getLongitude());
				umStrings.strings[1] = String.valueOf(location.getLatitude());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 103;
		}
		return result;
	}
	
	private int startLocation() {
		int result;
	    // The network provider is consulted only when GPS returns something other than
	    // LOCATION_OK.
	    if ((result = gpsLocation()) != Constants.LOCATION_OK) {
	    	result = startNetLocation();
	    } else {
	    	return result;
	    }
		return result;
	}
	
	private int gpsLocation() {
		if (hasGpsProvider) {
			location = localtionManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				try {
					// Updates are posted to the main looper's thread. The listener sets the
					// location field there while this thread polls it below.
					localtionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, mLocationListener, Looper.getMainLooper());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int sum = 0;
			while (location == null) {
				if (sum++ >= MAXTIME) {
					break;
				} else {
					try {
						Thread.sleep(SLEEPTIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The listener is unregistered on every exit from the GPS path, whether or not a fix
			// arrived.
			localtionManager.removeUpdates(mLocationListener);
			return location == null ? Constants.LOCATION_GPS_ERROR : Constants.LOCATION_OK;
		} else {
			return Constants.LOCATION_GPS_ERROR;
		}
	}
	
	private int startNetLocation() {
		if (hasNetProvider) {
			// The network path uses only the cached last known location and never requests fresh
			// updates.
			location = localtionManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				return Constants.LOCATION_OK;
			} else {
				return Constants.LOCATION_NET_ERROR;
			}
		} else {
			return Constants.LOCATION_NET_ERROR;
		}
	}
	
	private final LocationListener mLocationListener = new LocationListener() {
		
		public void onLocationChanged(Location mLocation) {
			location = mLocation;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
