/*
 * Lists recommended food offers with name, picture, current price and a struck-through old price.
 * Tapping an offer opens the reservation screen when a "userid" preference is stored, and shows a
 * dialog otherwise. Rows are reused through a ViewHold kept in the view tag.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.mirilia.R;
import com.mirilia.activity.FoodReserveActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class DetailsAdviceFoodAdapter extends BaseAppAdapter<TestPojo> {

	public DetailsAdviceFoodAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		final TestPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_food_detail_advice_item, null);
			hold.food_title_txt = (TextView) convertView.findViewById(R.id.food_title_txt);
			hold.advice_food_price = (TextView) convertView.findViewById(R.id.advice_food_price);
			hold.bad_food_price = (TextView) convertView.findViewById(R.id.bad_food_price);
			hold.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.food_title_txt.setText(pojo.getName());
		// Both prices are shown as a yuan sign followed by the raw value, e.g. 88 becomes "￥88".
		hold.bad_food_price.setText("￥"+pojo.getPricebad());
		// setFlags replaces the paint's flags with exactly these two. It runs on every bind, so a
		// recycled row keeps the strike.
		hold.bad_food_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);//中划线
		HttpUtils.MyLoadImage(pojo.getImg(), hold.img);
		hold.advice_food_price.setText("￥"+pojo.getPrice());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing or empty "userid" preference leads to DialogUtils.create with the
				// "reserve" tag; any other value opens FoodReserveActivity.
				String userKey = AppSettings.getPrefString(context, "userid", "");
				if ("".equals(userKey)) {
					DialogUtils.create(context, "", "", "reserve");
				}else {
					Intent intent = new Intent(context, FoodReserveActivity.class);
					// The reservation screen gets this offer's price, name, code, goods id,
					// attribute id and title under the keys shown.
					intent.putExtra("price", pojo.getPrice());
					intent.putExtra("name", pojo.getName());
					intent.putExtra("pid",pojo.getCode());
					intent.putExtra("ppid",pojo.getGoodId());
					intent.putExtra("item",pojo.getAttrId());
					intent.putExtra("title", pojo.getTitle());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView img;
		private TextView food_title_txt;
		private TextView advice_food_price;
		private TextView bad_food_price;
	}

}
