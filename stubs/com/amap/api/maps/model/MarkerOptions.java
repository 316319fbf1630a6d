// Stand-in for the AMap map SDK (a renderer): what a marker is made of.
package com.amap.api.maps.model;

import android.graphics.Color;

public final class MarkerOptions {

	LatLng position;
	String title;
	int color = Color.RED;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		if (icon != null) {
			color = icon.color;
		}
		return this;
	}

	/** The plain map takes no gestures, so no marker can be dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
