/*
 * Drives a ViewPager banner: a background scheduler picks the next page every three seconds and
 * posts it to a Handler, which switches pages and builds the row of indicator dots. The scheduled
 * task walks forward to the last page and then back toward the first. It reads adCurrentItem as
 * the current page, and this class never writes that field. Message 1 builds the dots, message 0
 * jumps to a page, and tapping a dot routes its index through setCurView.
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoImagePlay {
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private MyViewPagerAdapter myAdapter;
	private LinearLayout home_ad_linear_dot;
	private Context context;
	private int currentDotRes;
	private int dotRes;
	private boolean goingBack;
	public int adCurrentItem = 0;
	public int cityCurrentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;

	public AutoImagePlay() {
	}

	public AutoImagePlay(Context context, ViewPager viewPager,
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
	 * The Handler binds to the Looper of the thread that constructs this object, so that thread
	 * must have one. This lets the executor thread change views only by posting messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A what=0 message with no obj, as sendMessage(0) posts, returns to the first
				// page.
				if (msg.obj == null) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem((Integer) msg.obj);
				}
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

	public void startAd() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Each startAd call creates a new single-thread executor. The first tick fires three
		// seconds after start, and each later one three seconds after the previous tick finishes.
		scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				// This is the forward step. With 3 pages and adCurrentItem 2, goingBack flips to
				// true here, so the block below also runs in the same tick and overwrites obj with
				// 1.
				if (!goingBack
						&& adCurrentItem <= (adapter.getCount() - 1)) {
					if (adCurrentItem == (adapter.getCount() - 1)) {
						goingBack = true;
						message.obj = adCurrentItem + 1;
					} else {
						message.obj = adCurrentItem + 1;
					}

				}

				// This is the backward step. At page 0 it clears goingBack and requests index -1,
				// and forward stepping resumes on the next tick.
				if ((adCurrentItem >= 0) && goingBack) {
					if (adCurrentItem == 0) {
						goingBack = false;
						message.obj = adCurrentItem - 1;
					} else {
						message.obj = adCurrentItem - 1;
					}
				}
				handler.sendMessage(message);

			}
		}, 3, 3, TimeUnit.SECONDS);
	}

	/**
	 * Requires a prior startAd call, because the executor field is null until then. After shutdown
	 * no further ticks start.
	 */
	public void stopAd() {
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}

	private void addDot() {
		ImageView dotImg = null;
		View.OnClickListener onClickListener;
		// Size and margins are raw pixels, not dp.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(14, 14);
		imgParams.setMargins(6, 0, 6, 0);
		int i, length = home_ad_linear_dot.getChildCount();
		// Existing children are reused by index. Missing ones are created with their index as tag
		// and a click listener. The first dot always starts highlighted.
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

		// Children beyond the adapter count are hidden rather than removed.
		for (; i < length; i++) {
			Log.i("uuu", "000");
			home_ad_linear_dot.getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void setCurDot(int position) {
		// A position outside the child range leaves every dot plain.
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
			// The jump is posted to the Handler like the timed page changes.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = position;
			handler.sendMessage(msg);
		}
	}
}
