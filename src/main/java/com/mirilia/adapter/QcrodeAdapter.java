/*
 * Shows entries as rows with an image and a name, and opens a web view screen at the entry's path
 * when a row is tapped.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.HomeWebviewActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

/**
 * 扫描二维码的适配器
 * 
 */
public class QcrodeAdapter extends BaseAppAdapter<TestPojo> {

	public QcrodeAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.fragent_qcrode_item,
					null);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.name_txt = (TextView) convertView.findViewById(R.id.name_txt);

			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		final TestPojo pojo = data.get(position);
		// getImg is used as a path relative to the service host, so the base address is prefixed
		// before loading.
		HttpUtils.MyLoadImage("http://travel-app.example/" + pojo.getImg(), vh.img);
		vh.name_txt.setText(pojo.getName());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The final pojo ties each listener to the row's current item, whose path is
				// passed as the "url" extra.
				Intent intent = new Intent(context, HomeWebviewActivity.class);
				intent.putExtra("url", pojo.getPath());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold {
		private ImageView img;
		private TextView name_txt;
	}
}
