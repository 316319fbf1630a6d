/*
 * Builds one full-page banner ImageView per ad and recreates all pages when the data changes. The
 * image path of each ad is loaded from a fixed portal host.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.pojo.AdJSONPojo;

import java.util.ArrayList;

/**
 * One full-page banner image per AdJSONPojo.
 */
public class WelcomePageAdapter extends PagerAdapter {
	protected Context context;
	protected ArrayList<AdJSONPojo> list;

	public WelcomePageAdapter(Context context, ArrayList<AdJSONPojo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged() for the pages to
	 * change.
	 */
	public void setData(ArrayList<AdJSONPojo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives no pages instead of an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view for every page; FIT_XY stretches the image to fill it.
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(
				"http://travel-portal.example/" + list.get(position).getImgpath(), img);
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Rebuild the pages after setData + notifyDataSetChanged.
		return POSITION_NONE;
	}
}
