/*
 * Inflates a fixed photo item layout for each position and binds no data, so every row looks the
 * same.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

public class DetailPhotoAdapter extends BaseAppAdapter<TestPojo> {

	public DetailPhotoAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_detail_introduce_photo_item, null);
			// The empty holder is still stored as the tag, so recycled rows skip inflation.
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		return convertView;
	}

	private class ViewHold {
	}

}
