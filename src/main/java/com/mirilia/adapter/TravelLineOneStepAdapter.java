/*
 * Binds travel rows from the list it shares with its owner, and opens a detail screen on a tap.
 * addData appends a page, setInitData replaces everything and clearData empties the list, and each
 * redraws. Subclasses turn the tap off by setting `detail` to null.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TravelLineEntity;

import java.util.ArrayList;

/**
 * Travel activity rows (image, title, content). The list given to the constructor is the one
 * that addData, setInitData and clearData change. A tap opens the detail screen, when there is one.
 */
public class TravelLineOneStepAdapter extends BaseAppAdapter<TravelLineEntity> {
	/**
	 * The screen a tap opens; null means no listener is set.
	 */
	protected Class<?> detail = TravelLineActivity.class;

	public TravelLineOneStepAdapter(Context context, ArrayList<TravelLineEntity> data) {
		super(context, data);
	}

	/**
	 * Appends, for example the next page of results.
	 */
	public void addData(ArrayList<TravelLineEntity> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the same list object instead of swapping it, so the list the owner holds
	 * stays in step.
	 */
	public void setInitData(ArrayList<TravelLineEntity> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the three child views on the row's tag, so a recycled row skips the
		// findViewById calls.
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.travellinetime, null);
			hold.img = (ImageView) convertView.findViewById(R.id.img);
			hold.title = (TextView) convertView.findViewById(R.id.title);
			hold.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final TravelLineEntity entity = data.get(position);
		hold.title.setText(entity.getTitle());
		hold.content.setText(entity.getContent());
		// The entity's url is a path on a fixed server host.
		ImageLoader.getInstance().displayImage(
				"http://travel-server.example/" + entity.getUrl(), hold.img);
		if (detail != null) {
			// A new listener is set on every bind, because a recycled row would otherwise open the
			// entity it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, detail);
					// The detail screen receives the row's id and title.
					intent.putExtra("id", entity.getId());
					intent.putExtra("title", entity.getTitle());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHold {
		private ImageView img;
		private TextView title;
		private TextView content;
	}
}
