/*
 * Fills a popup category list with one text row per item, showing the item's name. The row's text
 * view is cached in a holder kept in the row's tag.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

/**
 * 顶部点击弹出分类的popwindow适配器
 * 
 */
public class PopWindowAdapter extends BaseAppAdapter<TestPojo> {

	public PopWindowAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.popwindow_item, null);
			vh.all_choice = (TextView) convertView
					.findViewById(R.id.all_choice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		TestPojo pojo = data.get(position);
		vh.all_choice.setText(pojo.getName());
		return convertView;
	}

	private class ViewHold {
		private TextView all_choice;
	}

}
