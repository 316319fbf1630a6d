/*
 * Shows scenic spots as rows with a cover image, a name, the province and city, a fixed ticket
 * label, a minimum price and an address. Tapping a row opens the detail screen for that spot.
 * Views are cached in a holder kept in the row's tag, and the list, context and inflater come from
 * the base adapter.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

/**
 * 瞧瞧适配器
 */
public class SceneryAdapter extends BaseAppAdapter<GoodsJSONPojo> {

	public SceneryAdapter(Context context, ArrayList<GoodsJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			convertView = layoutInflater.inflate(
					R.layout.activity_food_around_item, null);
			vh.img_left = (ImageView) convertView.findViewById(R.id.img_left);
			vh.food_title_txt = (TextView) convertView
					.findViewById(R.id.food_title_txt);
			vh.food_title_small_txt = (TextView) convertView
					.findViewById(R.id.food_title_small_txt);
			vh.food_txt = (TextView) convertView.findViewById(R.id.food_txt);
			vh.ratingbar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			vh.food_around_score_txt = (TextView) convertView
					.findViewById(R.id.food_around_score_txt);
			vh.food_around_price_txt = (TextView) convertView
					.findViewById(R.id.food_around_price_txt);
			vh.food_around_desc_txt = (TextView) convertView
					.findViewById(R.id.food_around_desc_txt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		final GoodsJSONPojo pojo = data.get(position);

		// getBpic is a relative path, so it is joined to the service host before loading.
		HttpUtils.MyLoadImage("http://travel-app.example/" + pojo.getBpic(),
				vh.img_left);
		vh.food_title_txt.setText(pojo.getName());
		// Province and city are joined with a middle dot, e.g. "A" and "B" give "A·B".
		vh.food_title_small_txt.setText(pojo.getProvName() + "·"
				+ pojo.getCityName());
		// This label is the same for every row.
		vh.food_txt.setText("门票");
		vh.food_around_price_txt.setText("￥" + pojo.getMinprice());
		vh.food_around_desc_txt.setText(pojo.getAddress());
		/**周边详情*/
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The food detail screen is reused here. It gets the food_scenery string as its
				// title and the spot's id as code.
				Intent intent = new Intent(context, FoodDetailActivity.class);
				intent.putExtra("title",
						context.getString(R.string.food_scenery));
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView img_left;
		private TextView food_title_txt;
		private TextView food_title_small_txt;
		private TextView food_txt;
		private RatingBar ratingbar;
		private TextView food_around_score_txt;
		private TextView food_around_price_txt;
		private TextView food_around_desc_txt;
	}

}
