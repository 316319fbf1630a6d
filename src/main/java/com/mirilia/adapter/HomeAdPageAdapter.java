/*
 * Adds a tap to each banner page built by WelcomePageAdapter. Only "url" is passed, so
 * HomeWebviewActivity shows the page's own title.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.HomeWebviewActivity;
import com.mirilia.pojo.AdJSONPojo;

import java.util.ArrayList;

/**
 * Banner pages; a tap opens the ad's url in HomeWebviewActivity.
 */
public class HomeAdPageAdapter extends WelcomePageAdapter {

	public HomeAdPageAdapter(Context context, ArrayList<AdJSONPojo> list) {
		super(context, list);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View img = (View) super.instantiateItem(container, position);
		// The url is captured when the page is built, so a later setData does not change a page
		// that already exists.
		final String url = list.get(position).getUrl();
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeWebviewActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		return img;
	}
}
