// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location, not served by any
// registry). It answers from Android's LocationManager, which stands in for the device: on
// startLocation it reports the last known location of the GPS / network provider (or error 12
// when there is none) and then every update the providers deliver, until stopLocation.
// Listeners are called on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void startLocation() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		Location last = null;
		for (String provider : providers()) {
			try {
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				locationManager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 设备没有这个 provider
			}
		}
		final AMapLocation first;
		if (last != null) {
			first = new AMapLocation(last);
		} else {
			first = new AMapLocation(LocationManager.GPS_PROVIDER);
			first.setErrorCode(12);
			first.setErrorInfo("no location available");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(first);
			}
		});
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(updates);
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(AMapLocation location) {
		if (started && listener != null) {
			listener.onLocationChanged(location);
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
		if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			list.add(LocationManager.NETWORK_PROVIDER);
		}
		return list;
	}
}
