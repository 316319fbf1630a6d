// Stand-in for the AMap map SDK (a renderer): a plain latitude/longitude pair.
package com.amap.api.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "(%.6f, %.6f)", latitude, longitude);
	}
}
