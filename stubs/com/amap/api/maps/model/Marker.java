// Stand-in for the AMap map SDK (a renderer): a marker that the plain MapView lists as a line of text.
package com.amap.api.maps.model;

import android.widget.TextView;

public final class Marker {

	private final MarkerOptions options;
	private final TextView line;
	private boolean infoWindowShown;

	/** Called by the map: the marker shows itself in the given line. */
	public Marker(MarkerOptions options, TextView line) {
		this.options = options;
		this.line = line;
		line.setTextColor(options.color);
		render();
	}

	/** The info window is the title, written beside the position. */
	public void showInfoWindow() {
		infoWindowShown = true;
		render();
	}

	private void render() {
		String text = "\u25CF " + options.position;
		if (infoWindowShown && options.title != null) {
			text += "  " + options.title;
		}
		line.setText(text);
	}
}
