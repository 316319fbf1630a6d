/*
 * Shows one previously uploaded picture full screen. It looks up the position given in the "ID"
 * extra in the shared paths list and loads that file through the image loader.
 */
package com.mirilia.sendphoto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen view of one picture of the upload tab, picked by its grid position "ID".
 */
public class PhotoActivity extends BaseActivity {
	/** The pictures uploaded from TestPicActivity, in the order the upload tab lists them. */
	static final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo2);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		// Defaults to 0, so a missing extra shows the first picture.
		int position = getIntent().getIntExtra("ID", 0);
		// A position past the end, for example after a new upload has cleared the list, leaves the
		// image empty instead of throwing.
		if (position < paths.size()) {
			ImageLoader.getInstance().displayImage("file://" + paths.get(position),
					(ImageView) findViewById(R.id.image));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the exit button is registered, so any click closes the screen.
		finish();
	}

	@Override
	public void progressMessage(Message msg) {
	}
}
