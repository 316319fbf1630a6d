// Stand-in for the AMap map SDK (a renderer): a change of camera, either a whole position or a zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;
	final float zoom;

	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
	}
}
