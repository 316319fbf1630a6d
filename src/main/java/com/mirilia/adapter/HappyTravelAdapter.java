/*
 * Builds rows for scenic goods items, each with a full-width banner image, a name, an optional
 * description and an optional minimum price, and opens the food detail screen for the tapped item.
 * getView inflates and sizes a new row only once. On every call it binds the fields and sets
 * visibility in both branches, so a recycled row never keeps the previous item's hidden or shown
 * state. A tap sends the scenery title string and the item's id as extras.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.GoodsJSONPojo;

import java.util.ArrayList;

public class HappyTravelAdapter extends BaseAppAdapter<GoodsJSONPojo> {

	public HappyTravelAdapter(Context context, ArrayList<GoodsJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.happy_travel_item,
					null);
			hold.happy_travel_img = (ImageView) convertView
					.findViewById(R.id.happy_travel_img);
			// scale the image to the screen width with a 710:310 aspect ratio
			android.view.ViewGroup.LayoutParams params = hold.happy_travel_img
					.getLayoutParams();
			// Sizing happens only on inflate because a recycled row keeps its layout params.
			// Multiplying before dividing keeps the integer math exact enough: a 1080 px screen
			// gives 1080 * 310 / 710 = 471 px high, whereas 310 / 710 alone would be 0.
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = ScreenUtils.getScreenWidth(context) * 310 / 710;
			hold.happy_travel_img.setLayoutParams(params);
			hold.happy_travel_title = (TextView) convertView
					.findViewById(R.id.happy_travel_title);
			hold.happy_travel_desc = (TextView) convertView
					.findViewById(R.id.happy_travel_desc);
			hold.happy_travel_price = (TextView) convertView
					.findViewById(R.id.happy_travel_price);
			hold.happy_travel_start = (TextView) convertView
					.findViewById(R.id.happy_travel_start);
			hold.happy_travel = (TextView) convertView
					.findViewById(R.id.happy_travel);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final GoodsJSONPojo pojo = data.get(position);
		hold.happy_travel_title.setText(pojo.getName());
		// An empty special hides the description line; any other shows it again on a recycled row.
		if("".equals(pojo.getSpecial())){
			hold.happy_travel_desc.setVisibility(View.GONE);
		}else{
			hold.happy_travel_desc.setVisibility(View.VISIBLE);
			hold.happy_travel_desc.setText(pojo.getSpecial());
		}
		// Matches only when the price's string form is exactly "0.0", which is how a float or
		// double zero prints; then price, start and the third label are hidden together. Any other
		// value shows all three and prints the number as is, for example 128.5 prints "128.5".
		if((pojo.getMinprice()+"").equals("0.0")){
			hold.happy_travel_price.setVisibility(View.GONE);
			hold.happy_travel_start.setVisibility(View.GONE);
			hold.happy_travel.setVisibility(View.GONE);
		}else{
			hold.happy_travel_price.setVisibility(View.VISIBLE);
			hold.happy_travel_start.setVisibility(View.VISIBLE);
			hold.happy_travel.setVisibility(View.VISIBLE);
			hold.happy_travel_price.setText(pojo.getMinprice()+"");
		}
		// The banner is loaded through the shared ImageLoader instance, with the item's bpic path
		// appended to a fixed host prefix.
		ImageLoader.getInstance().displayImage("http://travel.example/" + pojo.getBpic(), hold.happy_travel_img);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, FoodDetailActivity.class);
				// The title is always the scenery string resource; the "code" extra carries the
				// item's id so the detail screen knows which item to show.
				intent.putExtra("title", context.getString(R.string.food_scenery));
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);			
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the six child views found once at inflate time; stored as the row's tag.
	 */
	private class ViewHold {
		private ImageView happy_travel_img;
		private TextView happy_travel_title;
		private TextView happy_travel_desc;
		private TextView happy_travel_price;
		private TextView happy_travel_start;
		private TextView happy_travel;
	}
}
