/*
 * Renders each SortPojo as a single text row and acts on a tap according to the pojo's city id. A
 * row without a city id opens FoodAroundActivity with the row's name and area id and saves that
 * area id in preferences. A row with a city id saves the id and name in preferences and in
 * MyApplication's static fields, then sends EVENT_HOME_MESSAGE with the id through the
 * application's event bus.
 */
package com.mirilia.selectcity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.mirilia.R;
import com.mirilia.activity.FoodAroundActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.base.MyApplication;

import java.util.ArrayList;

public class HomeCityAdapter extends BaseAppAdapter<SortPojo> {
	/**
	 * flag starts at 1 and becomes 2 once any row with an empty city id is bound; nothing sets it
	 * back.
	 */
	public int flag = 1;
	private MyApplication app;
	public HomeCityAdapter(Context context, ArrayList<SortPojo> mList) {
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
				String cityId = pojo.getCityId();
				String areaId=pojo.getAreaId();
					// Null and empty city ids both take this branch, while the flag check in
					// getView matches only the empty string.
					if (cityId == null||cityId.equals("")) {
						Intent intent = new Intent(context,FoodAroundActivity.class);
						intent.putExtra("value", pojo.getName());
						intent.putExtra("cityId", "");
						intent.putExtra("areaId", areaId);
						context.startActivity(intent);
						AppSettings.setPrefString(context, "areaId", areaId);
					}else{
						AppSettings.setPrefString(context, "cityId", cityId);
						AppSettings.setPrefString(context, "cityName", pojo.getName());
						AppSettings.setPrefString(context, "Name", pojo.getName());
						MyApplication.name = pojo.getName();
						MyApplication.cityId=cityId;
						app.events.notifyMessage(true, "EVENT_HOME_MESSAGE", cityId);
					}
			}
		});
		return convertView;
	}

	private class ViewHold {
		private TextView select_city_txt;
	}
	
}
