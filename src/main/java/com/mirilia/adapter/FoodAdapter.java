/*
 * Lists goods with picture, name, minimum price, comment count, rating and location, and opens
 * FoodDetailActivity on tap. The flag given at construction is compared with several string
 * resources to adjust each row's description and rating block, and it is also passed to the detail
 * screen. Rows are reused through a ViewHold in the view tag.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class FoodAdapter extends BaseAppAdapter<GoodsJSONPojo> {
	/**
	 * Fixed for the adapter's lifetime, so every row takes the same branches; it must be non-null
	 * because equals is called on it.
	 */
	private String flag;

	public FoodAdapter(Context context, ArrayList<GoodsJSONPojo> data,
			String flag) {
		super(context, data);
		this.flag = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		final GoodsJSONPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_food_item, null);
			hold.img = (ImageView) convertView.findViewById(R.id.img);
			hold.food_title_txt = (TextView) convertView.findViewById(R.id.food_title_txt);
			hold.food_area_txt = (TextView) convertView.findViewById(R.id.food_area_txt);
			hold.food_price_txt = (TextView) convertView.findViewById(R.id.food_price_txt);
			hold.food_num_txt = (TextView) convertView.findViewById(R.id.food_num_txt);
			hold.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			hold.food_txt = (TextView) convertView.findViewById(R.id.food_txt);
			hold.food_around_desc_txt = (TextView) convertView.findViewById(R.id.food_around_desc_txt);
			hold.rating_re = (RelativeLayout) convertView.findViewById(R.id.rating_re);
			hold.food_title_small_txt = (TextView) convertView.findViewById(R.id.food_title_small_txt);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		// The average score is parsed as a float, so it has to be numeric text such as "4.5".
		hold.ratingbar.setRating(Float.parseFloat(pojo.getAvgScore()));
		HttpUtils.MyLoadImage("http://travel.example/" + pojo.getBpic(), hold.img);
		hold.food_title_txt.setText(pojo.getName());
		// The price is hidden only when its text form is exactly "0.0"; a minimum price of 12.5 is
		// shown as "￥12.5".
		if (("￥" + pojo.getMinprice()).equals("￥0.0")) {
			hold.food_price_txt.setVisibility(View.GONE);
		} else {
			hold.food_price_txt.setVisibility(View.VISIBLE);
			hold.food_price_txt.setText("￥" + pojo.getMinprice());
		}
		hold.food_num_txt.setText("(" + pojo.getCommentNum() + ")");
		// Newlines are stripped so the text fits one line; scenery rows later replace it with the
		// unstripped text.
		hold.food_around_desc_txt.setText(pojo.getSpecial().replace("\n", ""));
		hold.food_title_small_txt.setText(pojo.getCityName() + "·"
				+ pojo.getAreaName());

		// Defaults for every row: the rating block is shown and the description is limited to one
		// line, and the branches below adjust these by flag.
		hold.rating_re.setVisibility(View.VISIBLE);
		hold.food_around_desc_txt.setLines(1);
		// Hotel and fun keep these defaults here, and delicious only rewrites the same location
		// text.
		if (flag.equals(context.getString(R.string.food_hotel))
				|| flag.equals(context.getString(R.string.food_fun))) {
			
		} else if (flag.equals(context.getString(R.string.food_delicious))) {
			hold.food_title_small_txt.setText(pojo.getCityName()+ "·"+ pojo.getAreaName());
		} else if (flag.equals(context.getString(R.string.food_scenery))) {
			// Only scenery rows show the extra label, set to fixed text.
			hold.food_txt.setVisibility(View.VISIBLE);
			hold.food_txt.setText("门票");
			hold.food_title_small_txt.setText(pojo.getCityName() + "·"+ pojo.getAreaName());
			hold.food_around_desc_txt.setText(pojo.getSpecial());
			hold.rating_re.setVisibility(View.VISIBLE);
			hold.food_around_desc_txt.setLines(1);
		}
		
		// In this second pass, delicious, hotel and shopping keep one line with the rating shown.
		// Travel and fun switch to a two-line description and hide the rating. Scenery matches
		// neither branch, so its first-pass settings stand.
		if (flag.equals(context.getString(R.string.food_delicious))
				|| flag.equals(context.getString(R.string.food_hotel))
				|| flag.equals(context.getString(R.string.food_shopping))) {
			hold.rating_re.setVisibility(View.VISIBLE);
			hold.food_around_desc_txt.setLines(1);
		}else if (flag.equals(context.getString(R.string.food_travel))	|| flag.equals(context.getString(R.string.food_fun))) {
			hold.food_around_desc_txt.setText(pojo.getSpecial().replace("\n", ""));
			hold.food_around_desc_txt.setLines(2);
			hold.food_around_desc_txt.setMaxLines(2);
			hold.rating_re.setVisibility(View.GONE);
		}

		
		// Attached on each bind so a recycled row opens its current record; the flag goes along as
		// "title" and the record id as "code".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FoodDetailActivity.class);
				intent.putExtra("title", flag);
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView img;
		private TextView food_title_txt;
		private TextView food_area_txt;
		private TextView food_price_txt;
		private TextView food_num_txt;
		private RatingBar ratingbar;
		private TextView food_around_desc_txt;
		private TextView food_txt;
		private RelativeLayout rating_re;
		private TextView food_title_small_txt;

	}

}
