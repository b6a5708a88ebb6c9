// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location, not served
// by any registry): only the location mode. The stand-in client reads it to pick Android's
// providers: Hight_Accuracy = GPS and network, Device_Sensors = GPS, Battery_Saving = network.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}
}
