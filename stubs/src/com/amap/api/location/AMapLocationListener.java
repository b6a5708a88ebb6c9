// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location, not served by
// any registry): receives each location, or an AMapLocation whose error code is not 0.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
