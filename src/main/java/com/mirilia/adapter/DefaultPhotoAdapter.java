/*
 * Shows one photo per row. A tap opens a swipeable image viewer that receives every photo URL in
 * the adapter's list and uses the tapped index as its starting picture.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.R;
import com.mirilia.activity.ImageViewCanToLeftRightActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class DefaultPhotoAdapter extends BaseAppAdapter<TestPojo> {

	public DefaultPhotoAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		final TestPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.fragent_defalut_photo_item, null);
			hold.id_img1 = (ImageView) convertView.findViewById(R.id.id_img1);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Here the image value is used as a full URL, with no host prefix.
		HttpUtils.MyLoadImage(pojo.getImg(), hold.id_img1);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Join all image URLs into a comma-separated list for the viewer
				String joinedUrls = "";
				Intent intent = new Intent(context,
						ImageViewCanToLeftRightActivity.class);
				// The list is built when the row is clicked, so it matches the data at that
				// moment; three photos a, b and c give "a,b,c".
				for (int i = 0; i < data.size(); i++) {
					TestPojo photo = data.get(i);
					String pictureUrl = photo.getImg();
					if (i == 0) {
						joinedUrls = pictureUrl;
					} else {
						joinedUrls += "," + pictureUrl;
					}
				}
				intent.putExtra("imageUrlArray", joinedUrls);
				intent.putExtra("selectPosition", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView id_img1;
	}

}
