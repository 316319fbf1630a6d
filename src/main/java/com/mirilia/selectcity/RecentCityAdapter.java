/*
 * Binds SortPojo rows as single text views, recycling each row through the ViewHold stored in its
 * tag. The click listener captures the position the row was bound at, so a recycled row answers
 * for the position it last showed. Rows with an empty city id switch the public flag from 1 to 2.
 */
package com.mirilia.selectcity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.mirilia.R;
import com.mirilia.activity.MainAcitity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.base.MyApplication;

import java.util.ArrayList;

public class RecentCityAdapter extends BaseAppAdapter<SortPojo> {
	/**
	 * flag moves from 1 to 2 when a row with an empty city id is bound and is never reset.
	 */
	public int flag = 1;
	private MyApplication app;
	
	public RecentCityAdapter(Context context, ArrayList<SortPojo> mList) {
		super(context, mList);
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SortPojo pojo=data.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.select_city_txt_item,
					null);
			viewHold.select_city_txt = (TextView) convertView
					.findViewById(R.id.select_city_txt);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.select_city_txt.setText(pojo.getName());
		if("".equals(pojo.getCityId())){
			flag = 2;
		}
		viewHold.select_city_txt.setTag(pojo.getCityId());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pojo.getProvId();
				// Only the first item clears the stored cityId, stores its name and opens
				// MainAcitity. A tap on any other item changes nothing.
				if(position==0){
				// The preference and MyApplication.cityId are both cleared so the two copies of
				// the city id stay equal.
				AppSettings.setPrefString(context, "cityId", "");
				AppSettings.setPrefString(context, "Name", pojo.getName());
				MyApplication.cityId = "";
				MyApplication.name = pojo.getName();
				Intent  intent = new Intent(context, MainAcitity.class);
				context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHold {
		private TextView select_city_txt;
	}
}
