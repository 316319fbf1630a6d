// Stand-in for the AMap location SDK (a device service): a fix from Android's LocationManager, with
// an error code (0 = a fix) and, when asked for, the Geocoder's address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;
	private String errorInfo = "";
	private String address;

	AMapLocation(Location fix, String address) {
		super(fix);
		this.address = address;
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getAddress() {
		return address;
	}
}
