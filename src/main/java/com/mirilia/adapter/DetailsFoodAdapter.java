/*
 * Shows food groups. Each row holds a group name and an inner list of that group's food items,
 * drawn by DetailsAdviceFoodAdapter.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.view.MyListView;
import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

public class DetailsFoodAdapter extends BaseAppAdapter<TestPojo> {

	public DetailsFoodAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		TestPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_food_detail_item, null);
			hold.food_title_txt = (TextView) convertView.findViewById(R.id.food_title_txt);
			hold.food_list = (MyListView) convertView.findViewById(R.id.food_list);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.food_title_txt.setText(pojo.getName());
		// A new inner adapter is built on every bind. This replaces a recycled row's inner list
		// with the current group's items, and taps inside that list follow
		// DetailsAdviceFoodAdapter's reservation logic.
		DetailsAdviceFoodAdapter adapter = new DetailsAdviceFoodAdapter(context, pojo.getFoodList());
		hold.food_list.setAdapter(adapter);
		return convertView;
	}

	private class ViewHold {
		private TextView food_title_txt;
		private MyListView food_list;
	}

}
