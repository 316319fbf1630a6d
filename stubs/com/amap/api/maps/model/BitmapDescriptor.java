// Stand-in for the AMap map SDK (a renderer): a marker icon, here just the colour of its plain text.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}
}
