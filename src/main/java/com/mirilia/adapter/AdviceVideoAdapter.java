/*
 * Binds each video record to a reused list row showing its picture, title and special text, and
 * opens the video details screen when the row is tapped. getView inflates a row only once, keeps
 * its child views in a ViewHold stored as the view tag, and on a recycled row only rebinds the
 * data.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.VideoJSONPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class AdviceVideoAdapter extends BaseAppAdapter<VideoJSONPojo> {

	public AdviceVideoAdapter(Context context, ArrayList<VideoJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		// Declared final so the click listener created below can read this row's record.
		final VideoJSONPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.travel_news_item, null);
			hold.img = (ImageView) convertView.findViewById(R.id.travel_news_img);
			hold.title_txt = (TextView) convertView.findViewById(R.id.food_title_txt);
			hold.desc_txt = (TextView) convertView.findViewById(R.id.food_desc_txt);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.title_txt.setText(pojo.getTitle());
		hold.desc_txt.setText(pojo.getSpecial());
		HttpUtils.MyLoadImage("http://travel.example/"+pojo.getPicpath(), hold.img);
		
		// A new listener is attached on every bind, so a recycled row opens the record it now
		// shows rather than the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AdviceVideoDetailsActivity.class);
				// The record id is passed under the key "code".
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView img;
		private TextView title_txt;
		private TextView desc_txt;
	}

}
