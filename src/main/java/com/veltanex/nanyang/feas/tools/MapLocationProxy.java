/*
 * Runs at most one AMap location client at a time from a lazily created singleton, and keeps the
 * last good fix as latitude and longitude. startLocation builds and starts the client, and fixes
 * then arrive in onLocationChanged. stopLocation destroys the client and clears the field, so that
 * a later start can build a new one.
 */
package com.veltanex.nanyang.feas.tools;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位：保存最近一次成功定位的经纬度（还没有定位时为 0）
 */
public class MapLocationProxy implements AMapLocationListener {

	private static final String TAG = "MapLocationProxy";

	private static MapLocationProxy instance;

	private AMapLocationClient mLocationClient;
	private double geoLat;
	private double geoLng;

	public static synchronized MapLocationProxy getInstance() {
		if (instance == null) {
			instance = new MapLocationProxy();
		}
		return instance;
	}

	/**
	 * 开始定位（已在定位时不重复开始）
	 */
	public void startLocation(Activity activity) {
		// A non-null client means a start already ran without a stop, so a second call is ignored.
		if (activity == null || mLocationClient != null) {
			return;
		}
		// The application context is used so the long-lived singleton does not keep the activity
		// alive.
		mLocationClient = new AMapLocationClient(activity.getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationClient.setLocationOption(option);
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
	}

	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only error code zero updates the pair, so a failed fix leaves the previous coordinates
		// in place.
		if (location != null && location.getErrorCode() == 0) {
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
		} else if (location != null) {
			D.loge(TAG, "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
		}
	}

	public double getGeoLat() {
		return geoLat;
	}

	public double getGeoLng() {
		return geoLng;
	}
}
