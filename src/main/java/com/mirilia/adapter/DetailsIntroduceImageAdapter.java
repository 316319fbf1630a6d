/*
 * Inflates the item layout also used by DetailsAdviceFoodAdapter for every position but fills none
 * of its views.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

public class DetailsIntroduceImageAdapter extends BaseAppAdapter<TestPojo> {

	public DetailsIntroduceImageAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_food_detail_advice_item, null);
			// An empty holder is tagged anyway, so recycled rows skip inflation.
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		return convertView;
	}

	private class ViewHold {
	}

}
