// Stand-in for the AMap location SDK (a device service): how the client locates.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

	/** Which of Android's providers a fix may come from. */
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation;
	boolean mockEnable;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	/** Android's LocationManager gives apps no Wi-Fi scan control; nothing to set. */
	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	boolean allows(String provider) {
		switch (mode) {
		case Device_Sensors:
			return LocationManager.GPS_PROVIDER.equals(provider);
		case Battery_Saving:
			return LocationManager.NETWORK_PROVIDER.equals(provider);
		default:
			return true;
		}
	}
}
