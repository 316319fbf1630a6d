/*
 * Builds list rows that show a goods item's image, name and special text, and opens the food
 * detail screen when a row is tapped. getView reuses the ViewHold tagged on a recycled row, or
 * inflates and tags a new row, then binds the item at that position from the inherited data list.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

/**
 * 娱乐
 */
public class FunAdapter extends BaseAppAdapter<GoodsJSONPojo> {
	
	/**
	 * Label given at construction and sent unchanged as the "title" extra on every row's tap, so
	 * all rows of one adapter open the detail screen with the same title; it must not be null
	 * because getView calls equals on it.
	 */
	private String flag;

	public FunAdapter(Context context, ArrayList<GoodsJSONPojo> data,String flag) {
		super(context, data);
		this.flag = flag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.travel_news_item,
					null);
			hold.img = (ImageView) convertView
					.findViewById(R.id.travel_news_img);
			hold.title_txt = (TextView) convertView
					.findViewById(R.id.food_title_txt);
			hold.desc_txt = (TextView) convertView
					.findViewById(R.id.food_desc_txt);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final GoodsJSONPojo pojo = data.get(position);
		HttpUtils.MyLoadImage("http://travel.example/" + pojo.getBpic(), hold.img);
		hold.title_txt.setText(pojo.getName());
		// Line breaks are stripped so the special text reads as one run; getSpecial must not
		// return null here.
		hold.desc_txt.setText(pojo.getSpecial().replace("\n", ""));
		if(flag.equals(context.getString(R.string.food_hotel))){
			
		}else if(flag.equals(context.getString(R.string.food_fun))){
			
		}
		// A fresh listener is set on every bind so a recycled row never keeps the previous one;
		// the intent carries only the flag and no item id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, FoodDetailActivity.class);
				intent.putExtra("title", flag);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the three child views found once at inflate time; stored as the row's tag so later
	 * binds skip findViewById.
	 */
	private class ViewHold {
		private ImageView img;
		private TextView title_txt;
		private TextView desc_txt;
	}

}
