/*
 * Shows a route screen whose title follows the routeType extra. It fills the start field from the
 * located address and the end field with an editable destination, and sends a search for the end
 * text to an external map app.
 */
package com.mirilia.gaodemap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;

/**
 * Transit (routeType 3) or walking (1) route from "startAddress" (the located address, may be
 * null) to "endAddress", which can be edited; the search hands it to the device's map app.
 */
public class RouteActivity extends BaseActivity {
	private EditText goals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		findViewById(R.id.backpress).setOnClickListener(this);
		// The default is 3, and any value other than 1 gets the transit title.
		int routeType = getIntent().getIntExtra("routeType", 3);
		((TextView) findViewById(R.id.title_txt_center)).setText(routeType == 1 ? "步行路线" : "公交路线");
		((TextView) findViewById(R.id.autotextview_roadsearch_start)).setText(getIntent().getStringExtra("startAddress"));
		goals = (EditText) findViewById(R.id.autotextview_roadsearch_goals);
		goals.setText(getIntent().getStringExtra("endAddress"));
		findViewById(R.id.imagebtn_roadsearch_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagebtn_roadsearch_search) {
			String end = goals.getText().toString().trim();
			// Trimmed, so text made only of spaces also counts as empty and opens nothing.
			if (end.length() == 0) {
				ToastUtil.show(this, "请输入终点");
				return;
			}
			try {
				// Only the end text is sent; the start and route type only change what this screen
				// shows. Uri.encode escapes spaces and non-ASCII characters, so an address
				// containing a space becomes %20 in the query.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(end))));
			} catch (ActivityNotFoundException e) {
				ToastUtil.show(this, "未找到地图应用");
			}
		} else {
			finish();
		}
	}

	@Override
	public void progressMessage(Message msg) {
	}
}
