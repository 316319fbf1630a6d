/*
 * Builds rows for video items showing a thumbnail, a title and special text; tapping a row opens
 * AdviceVideoDetailsActivity with the video's id as the "code" extra. getView reuses the ViewHold
 * tagged on a recycled row, or inflates and tags a new row, before binding the item at that
 * position.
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

public class HomeAdviceVideoAdapter extends BaseAppAdapter<VideoJSONPojo> {

	public HomeAdviceVideoAdapter(Context context, ArrayList<VideoJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.advice_video_item,
					null);
			hold.img_video = (ImageView) convertView
					.findViewById(R.id.img_video);
			hold.video_title = (TextView) convertView
					.findViewById(R.id.video_title);
			hold.video_desc = (TextView) convertView
					.findViewById(R.id.video_desc);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's item; each bind replaces
		// the listener, so a recycled row opens its new item.
		final VideoJSONPojo pojo=data.get(position);
		hold.video_title.setText(pojo.getTitle());
		hold.video_desc.setText(pojo.getSpecial());
		// The thumbnail's picpath is appended to a fixed host prefix and handed to
		// HttpUtils.MyLoadImage together with the ImageView.
		HttpUtils.MyLoadImage("http://travel.example/"+pojo.getPicpath(), hold.img_video);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, AdviceVideoDetailsActivity.class);
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);
				
			}
		});
		return convertView;
		
	}
	private class ViewHold {
		private ImageView img_video;
		private TextView video_title;
		private TextView video_desc;
	}

}
