// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location, not served by any
// registry): an android.location.Location with AMap's error code and error info (0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode = 0;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
