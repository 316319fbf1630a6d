/*
 * Shows a driving-directions screen. It reads the end point and the last location fix from Intent
 * extras, shows both as text, and opens the end point in whatever map app handles geo URIs.
 */
package com.mirilia.gaodemap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;

/**
 * Driving directions: shows the start (the last location fix, 0 before one) and the end point,
 * and hands the end point to the device's map app.
 */
public class BasicNaviActivity extends BaseActivity {
	private double endLatitude, endLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_navi);
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("导航");
		Intent intent = getIntent();
		endLatitude = intent.getDoubleExtra("end_latitude", 0);
		endLongitude = intent.getDoubleExtra("end_longitude", 0);
		double latitude = intent.getDoubleExtra("location_latitude", 0);
		double longitude = intent.getDoubleExtra("location_longitude", 0);
		// Both values are 0 when the extras are missing, because 0 is the default. That case is
		// read as no fix yet and shows the current-position text instead of the numbers.
		String start = latitude == 0 && longitude == 0 ? "当前位置" : latitude + "," + longitude;
		((TextView) findViewById(R.id.navi_view)).setText("起点：" + start + "\n终点："
				+ endLatitude + "," + endLongitude);
		findViewById(R.id.go_to_here).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_to_here) {
			String point = endLatitude + "," + endLongitude;
			try {
				// Example: an end of 30.5,120.1 gives "geo:30.5,120.1?q=30.5,120.1". The start
				// point is not sent, so the map app chooses its own starting place.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
			} catch (ActivityNotFoundException e) {
				// With no app that can take the URI, the user gets a toast and the screen stays
				// open.
				ToastUtil.show(this, "未找到地图应用");
			}
		} else {
			// The only other registered click is the back button.
			finish();
		}
	}

	@Override
	public void progressMessage(Message msg) {
	}
}
