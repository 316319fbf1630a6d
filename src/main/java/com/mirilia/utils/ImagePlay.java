/*
 * Keeps a row of indicator dots in sync with a ViewPager, with no timer. Sending message 1 builds
 * or refreshes the dots. Tapping a dot posts its index as message 0, so the Handler switches the
 * page. setCurDot restyles the dots when the page changes. All view changes run on the Looper of
 * the thread that built the object.
 */
package com.mirilia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.adapter.MyViewPagerAdapter;

public class ImagePlay {
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private MyViewPagerAdapter myAdapter;
	private LinearLayout home_ad_linear_dot;
	private Context context;
	private int currentDotRes;
	private int dotRes;
	public int CurrentItem = 0;

	public ImagePlay(Context context, ViewPager viewPager,
			PagerAdapter adapter, LinearLayout home_ad_linear_dot,
			int currentDotRes, int dotRes) {
		this.viewPager = viewPager;
		this.adapter = adapter;
		this.home_ad_linear_dot = home_ad_linear_dot;
		this.context = context;
		this.currentDotRes = currentDotRes;
		this.dotRes = dotRes;
	}

	/**
	 * Case 0 unboxes obj as the page index, so a what=0 message must carry an Integer, as
	 * setCurView supplies.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem((Integer) msg.obj);
				break;
			case 1:
				addDot();
				break;
			}
		};
	};

	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	private void addDot() {
		ImageView dotImg = null;
		View.OnClickListener onClickListener;
		// The dots are 14 by 14 raw pixels with 6-pixel side margins.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(14, 14);
		imgParams.setMargins(6, 0, 6, 0);
		int i, length = home_ad_linear_dot.getChildCount();
		// For 3 pages and 5 existing dots, dots 0 to 2 are restyled with dot 0 highlighted, and
		// the loop below hides dots 3 and 4. For 3 pages and 1 dot, two new dots are added, tagged
		// 1 and 2.
		for (i = 0; i < adapter.getCount(); i++) {

			Log.i("uuu", length + "");
			if (i < length) {
				Log.i("uuu", "sss");
				dotImg = (ImageView) home_ad_linear_dot.getChildAt(i);
			} else {
				dotImg = new ImageView(context);
				home_ad_linear_dot.addView(dotImg, imgParams);
				dotImg.setTag(i);
				onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// The tag set at creation is the dot's index, so a tap maps straight to a
						// page.
						int pos = (Integer) v.getTag();
						
						setCurView(pos);
					}
				};
				dotImg.setOnClickListener(onClickListener);
			}
			if (i == 0) {
				dotImg.setBackgroundResource(currentDotRes);
			} else {
				dotImg.setBackgroundResource(dotRes);
			}
		}

		for (; i < length; i++) {
			Log.i("uuu", "000");
			home_ad_linear_dot.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * Highlights the dot at position and resets all the others.
	 */
	public void setCurDot(int position) {
		for (int i = 0; i < home_ad_linear_dot.getChildCount(); i++) {
			if (position == i) {
				home_ad_linear_dot.getChildAt(i).setBackgroundResource(
						currentDotRes);
			} else {
				home_ad_linear_dot.getChildAt(i)
						.setBackgroundResource(dotRes);
			}
		}
	}

	private void setCurView(int position) {
		if (position < 0 || position > adapter.getCount()) {
			return;
		} else {
			// The jump is posted to the Handler, which sets the page.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = position;
			handler.sendMessage(msg);
		}
	}

	
}
