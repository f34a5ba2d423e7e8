/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 * It declares only what com.dralefen.utils.SimResolve uses.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Takes its fix from the host: the newest last known location of the enabled providers of the
 * given Context's LocationManager, with address parts from the host's Geocoder when the option's
 * addrType is "all". Each request runs on its own thread; the result goes to the registered
 * listeners on the main looper. When no fix is known, that request delivers nothing.
 */
public class LocationClient {

	private Context mContext;
	private Geocoder mGeocoder;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	private Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			final LocationClientOption option = mOption;
			new Thread() {
				@Override
				public void run() {
					deliver(locate(option));
				}
			}.start();
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks at once, then every scanSpan ms when that is 1000 or more.
	 */
	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mRequest);
		mHandler.post(mRequest);
	}

	/**
	 * Stops the requests and unregisters the listeners; a request still running delivers nothing.
	 */
	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mRequest);
		mListeners.clear();
	}

	private void deliver(final BDLocation location) {
		if (location == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/**
	 * @return null when no provider has a fix or the app may not read the location
	 */
	private BDLocation locate(LocationClientOption option) {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (best == null) {
			return null;
		}
		BDLocation result = new BDLocation();
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> addresses = mGeocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.province = address.getAdminArea();
					result.city = address.getLocality();
					result.district = address.getSubLocality();
					result.street = address.getThoroughfare();
					result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
