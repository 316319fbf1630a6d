/*
 * Inflates one fixed row layout per item and binds no data, so every row looks the same whatever
 * the list holds. The holder is empty and is kept in the tag only.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

/**
 * 二维码扫描记录的适配器
 * 
 * 
 */
public class QcrodeListAdapter extends BaseAppAdapter<TestPojo> {

	public QcrodeListAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			convertView = layoutInflater.inflate(
					R.layout.activity_qcrode_list_item, null);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		return convertView;
	}

	private class ViewHold {
	}
}
