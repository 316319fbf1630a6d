/*
 * Puts each prepared GridView into the pager. The same instance goes back in every time its page
 * is rebuilt.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * One page per prepared GridView.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private ArrayList<GridView> list;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the GridView itself, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adding the same instance again works only because destroyItem has detached it first.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
