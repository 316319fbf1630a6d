/*
 * Shows picture thumbnails, optionally capped at three, each with a delete mark that can be shown
 * or hidden. The owner sets isShow and then calls notiDataChanges() to redraw the cells.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;

import java.util.ArrayList;

/**
 * Thumbnails of one row of "my pictures". With limit set at most 3 are shown (the row offers
 * "more" for the rest). isShow makes every cell show its delete mark.
 */
public class MypictrueGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> imageUrls;
	private boolean limit;
	/**
	 * Public so the owner can toggle it; cells change only after a redraw.
	 */
	public boolean isShow;

	public MypictrueGridViewAdapter(Context context, ArrayList<String> imageUrls, boolean limit) {
		this.inflater = LayoutInflater.from(context);
		this.imageUrls = imageUrls;
		this.limit = limit;
	}

	public void notiDataChanges() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, with limit on, 5 URLs give 3 cells and 2 URLs give 2; with limit off, all 5
		// are shown.
		return limit ? Math.min(3, imageUrls.size()) : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pictrueimg, null);
		}
		// URLs are loaded as given, with no prefix added.
		ImageLoader.getInstance().displayImage(imageUrls.get(position),
				(ImageView) convertView.findViewById(R.id.imageview));
		// Set on every bind, because a recycled cell keeps its last state.
		convertView.findViewById(R.id.img_delete).setVisibility(isShow ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
