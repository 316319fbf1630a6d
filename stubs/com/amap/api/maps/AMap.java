// Stand-in for the AMap map SDK (a renderer): the map of a plain MapView. It keeps the camera and the
// markers and has the view write them out; there are no tiles, gestures or animations.
package com.amap.api.maps;

import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public final class AMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

	AMap(MapView view) {
		this.view = view;
		view.showCamera(camera);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		view.showCamera(camera);
	}

	/** Moves at once: the plain view has nothing to animate, so the callback finishes right away. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		TextView line = view.addLine();
		return new Marker(options, line);
	}
}
