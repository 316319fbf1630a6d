/*
 * Shows each culture record as a full-width picture with its name and opens the culture detail
 * screen on tap. The picture is sized to the screen only when a row is first inflated; recycled
 * rows keep that size and only get a new image, name and listener.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.ScreenUtils;
import com.mirilia.R;
import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.CultureJSONPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class CultureAdapter extends BaseAppAdapter<CultureJSONPojo> {

	public CultureAdapter(Context context, ArrayList<CultureJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		final CultureJSONPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_culture_item, null);
			hold.culture_item_img = (ImageView) convertView.findViewById(R.id.culture_item_img);
			// Width is set to the screen width and height keeps a 710:350 ratio in integer math,
			// e.g. a 1080-pixel screen gives 1080*350/710 = 532 pixels after truncation.
			ViewGroup.LayoutParams params =hold.culture_item_img.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = ScreenUtils.getScreenWidth(context)*350/710;
			hold.culture_item_img.setLayoutParams(params);
			hold.culture_item_name = (TextView) convertView.findViewById(R.id.culture_item_name);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// The image path is relative to the server host, hence the prefix.
		HttpUtils.MyLoadImage("http://travel.example/"+pojo.getCpic(), hold.culture_item_img);
		hold.culture_item_name.setText(pojo.getName());
		
		// Set again on each call so that a recycled row opens the record it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CultureDetailActivity.class);
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView culture_item_img;
		private TextView culture_item_name;
	}

}
