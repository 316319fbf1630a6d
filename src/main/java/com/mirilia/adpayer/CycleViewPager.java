/*
 * Runs a banner pager as a fragment. setData stores the views and ads and calls bind(), which
 * builds the dots, the click listeners and the adapter. bind() returns early until onCreateView
 * has created the pager, and onCreateView then calls it again. The page-change listener keeps the
 * dots in step, makes the jump from a copy page to the real one, and restarts the timer. `wheel`
 * posts itself again every `time` ms on a handler created the first time it is needed, until
 * onDestroy removes it.
 */
package com.mirilia.adpayer;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirilia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a pager of banner views with a dot per ad. In cycle mode the views are
 * [last, ad 0 .. ad n-1, first], and a settled pager on either copy jumps to the real page, so the
 * pages go round. With the wheel on, the pager moves on every time ms while no one drags it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		/** position is the pager index, so in cycle mode ad i is at i + 1. */
		void onImageClick(ADInfo info, int position, View imageView);
	}

	/**
	 * In cycle mode this holds the two copy pages as well, so it has infos.size() + 2 entries;
	 * `infos` holds only the real ads.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener listener;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * isScrolling is true only while a finger drags the pager; indicatorCenter remembers the
	 * request until the layout exists.
	 */
	private boolean isCycle, isWheel, isScrolling, indicatorCenter;
	private int time = 5000;
	private CycleViewPagerHandler handler;

	/**
	 * It always posts itself again, even when it skips a move, so it keeps running until
	 * removeCallbacks. In cycle mode it just moves to the next page and leaves the wrap to the
	 * jump on idle; otherwise, with 3 views at index 2, (2 + 1) % 3 = 0.
	 */
	private final Runnable wheel = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && views.size() > 1 && !isScrolling) {
				int next = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(isCycle ? next : next % views.size(), true);
			}
			handler().postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager index is turned into the ad index, so a copy page lights the dot of
				// the ad it copies.
				showIndicator(adIndex(position));
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					return;
				}
				int current = viewPager.getCurrentItem();
				// For example, with 3 ads there are 5 views: settling on 4 jumps to 1, and
				// settling on 0 jumps to 3, without animation so the jump is not seen.
				if (isCycle && views.size() > 2 && (current == 0 || current == views.size() - 1)) {
					viewPager.setCurrentItem(adIndex(current) + 1, false);
				}
				// A swipe restarts the wait.
				setWheel(isWheel);
			}
		});
		// Applies data set before the view existed.
		bind();
		if (indicatorCenter) {
			setIndicatorCenter();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-posting runnable once the fragment is gone.
		handler().removeCallbacks(wheel);
	}

	/** Call before setData. */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * The lists are kept by reference, not copied.
	 */
	public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
		this.views = views;
		this.infos = infos;
		this.listener = listener;
		bind();
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps a single pending run, and each call waits the full `time` again.
		handler().removeCallbacks(wheel);
		if (isWheel) {
			handler().postDelayed(wheel, time);
		}
	}

	public void setTime(int time) {
		// Restarts the timer so the new interval applies at once.
		this.time = time;
		setWheel(isWheel);
	}

	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			// Assumes the indicator sits in a RelativeLayout; the right-align rule is removed and
			// horizontal centring is added.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			indicatorLayout.setLayoutParams(params);
		}
	}

	private CycleViewPagerHandler handler() {
		if (handler == null) {
			// Created lazily because getActivity() is available only once the fragment is
			// attached.
			handler = new CycleViewPagerHandler(getActivity());
		}
		return handler;
	}

	/** The ad shown at a pager index. */
	private int adIndex(int position) {
		// With 3 ads and 5 views: 0 gives 2, 4 gives 0 and 2 gives 1; outside cycle mode the index
		// is unchanged.
		if (!isCycle || infos.isEmpty()) {
			return position;
		}
		if (position == 0) {
			return infos.size() - 1;
		}
		if (position == views.size() - 1) {
			return 0;
		}
		return position - 1;
	}

	private void bind() {
		if (viewPager == null) {
			return;
		}
		// The dots are rebuilt, one per real ad.
		indicatorLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(indicatorLayout.getContext());
		for (int i = 0; i < infos.size(); i++) {
			indicatorLayout.addView(inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false));
		}
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && !infos.isEmpty()) {
						// Copy pages report the ad they show, while `position` stays the pager
						// index.
						listener.onImageClick(infos.get(adIndex(position)), position, v);
					}
				}
			});
		}
		viewPager.setAdapter(new ViewAdapter(views));
		// In cycle mode the pager starts on index 1, the first real ad, which matches dot 0 below.
		viewPager.setCurrentItem(isCycle && views.size() > 2 ? 1 : 0, false);
		showIndicator(0);
	}

	private void showIndicator(int index) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			// The selected state is what marks the current dot.
			indicatorLayout.getChildAt(i).setSelected(i == index);
		}
	}

	/**
	 * The ImageViews are reused: destroyItem detaches a view so that instantiateItem can add it
	 * again.
	 */
	private static class ViewAdapter extends PagerAdapter {
		private final List<ImageView> views;

		ViewAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
