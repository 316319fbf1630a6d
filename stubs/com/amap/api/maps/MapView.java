// Stand-in for the AMap map SDK (a renderer): a FrameLayout that writes the camera and each marker's
// position (and, once its info window shows, its title) as plain lines of text. The real view draws
// tiles with native code that cannot run here.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;

import java.util.Locale;

public class MapView extends FrameLayout {

	private LinearLayout lines;
	private TextView cameraLine;
	private AMap map;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		lines = new LinearLayout(getContext());
		lines.setOrientation(LinearLayout.VERTICAL);
		lines.setPadding(16, 16, 16, 16);
		addView(lines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cameraLine = addLine();
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	// The plain view holds no GL surface or tile cache, so its lifecycle calls have nothing to do.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	TextView addLine() {
		TextView line = new TextView(getContext());
		lines.addView(line);
		return line;
	}

	void showCamera(CameraPosition camera) {
		cameraLine.setText(String.format(Locale.US, "%s  zoom %.1f", camera.target, camera.zoom));
	}
}
