/*
 * Shows the user's orders as five ViewPager pages (all, awaiting payment, awaiting use, used,
 * awaiting review), with a cursor bar that slides under the selected tab label. A label tap or a
 * swipe ends in changeCursorIndex. That method animates the bar from currIndex to the target slot,
 * records the new index, and calls setView to colour the labels and move the pager. Cursor slots
 * are one fifth of the screen width, measured in initView before any animation runs. setView takes
 * 1-based flags, while the pager and cursor use 0-based indexes.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.adapter.OrderViewPagerAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.fragent.MyorderAllFragment;
import com.mirilia.fragent.UseredFragment;
import com.mirilia.fragent.WaittingCommmentFragment;
import com.mirilia.fragent.WaittingPayFragment;
import com.mirilia.fragent.WaittingUseFragment;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity {
	private LinearLayout cursorIndex;
	private View title;
	private ViewPager viewPager;
	private int offset = 0;
	/**
	 * Tab labels tv1 to tv5 map in order to pager pages 0 to 4.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5;
	// 动画图片下标，0全部, 1待付款，2待使用，3已使用，4待评价
	protected int currIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initView();
	}

	private void initView() {
		title = findViewById(R.id.title);
		title.findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) title.findViewById(R.id.title_txt_center)).setText("我的订单");
		cursorIndex = (LinearLayout) findViewById(R.id.cursorIndex);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// offset must be set before the first changeCursorIndex, since every cursor position is a
		// multiple of it.
		getOffset();
		// The list order must match the 0-to-4 index meanings noted above currIndex, because the
		// labels and cursor slots are mapped by position.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new MyorderAllFragment());
		list.add(new WaittingPayFragment());
		list.add(new WaittingUseFragment());
		list.add(new UseredFragment());
		list.add(new WaittingCommmentFragment());
		OrderViewPagerAdapter adapter = new OrderViewPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// Swipes reach changeCursorIndex through onPageSelected, so the cursor follows the pager
		// as well as label taps.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			// Each label passes its 1-based flag to setView and its 0-based index to
			// changeCursorIndex with a 200 ms slide.
			setView(1);
			changeCursorIndex(0, 200);
			break;
		case R.id.tv2:
			setView(2);
			changeCursorIndex(1, 200);
			break;
		case R.id.tv3:
			setView(3);
			changeCursorIndex(2, 200);

			break;
		case R.id.tv4:
			setView(4);
			changeCursorIndex(3, 200);

			break;
		case R.id.tv5:
			setView(5);
			changeCursorIndex(4, 200);
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.title_img_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void getOffset() {
		Display display = getWindowManager().getDefaultDisplay();
		// Integer division by the five tabs: on a 1080 px wide display, offset is 216, so slot 3
		// starts at 648 px.
		offset = display.getWidth() / 5;
	}

	private void changeCursorIndex(int curPager, int duration) {
		// The animation starts from the slot recorded in currIndex, so currIndex must match where
		// the bar last stopped. From slot 1 to slot 4 with offset 216, it moves from 216 to 864.
		Animation animation = new TranslateAnimation(offset * currIndex,
				offset * curPager, 0, 0);
		// Without fill-after, the bar would snap back to its layout position when the animation
		// ends.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		currIndex = curPager;
		cursorIndex.startAnimation(animation);
		// Converts the 0-based cursor index to setView's 1-based flag.
		setView(curPager + 1);
		Log.i("MyOrderActivity", "" + (offset * curPager));
	}

	private void setView(int flag) {
		// Moves the pager before the switch; the setCurrentItem inside each case then targets the
		// same page.
		viewPager.setCurrentItem(flag - 1);
		// All labels are reset first, so a flag outside 1 to 5 leaves every label unhighlighted.
		tv1.setTextColor(getResources().getColor(R.color.textcolor));
		tv2.setTextColor(getResources().getColor(R.color.textcolor));
		tv3.setTextColor(getResources().getColor(R.color.textcolor));
		tv4.setTextColor(getResources().getColor(R.color.textcolor));
		tv5.setTextColor(getResources().getColor(R.color.textcolor));
		switch (flag) {
		case 1:
			tv1.setTextColor(getResources().getColor(R.color.light_orange));
			viewPager.setCurrentItem(0);
			break;
		case 2:
			tv2.setTextColor(getResources().getColor(R.color.light_orange));
			viewPager.setCurrentItem(1);
			break;
		case 3:
			tv3.setTextColor(getResources().getColor(R.color.light_orange));
			viewPager.setCurrentItem(2);
			break;
		case 4:
			tv4.setTextColor(getResources().getColor(R.color.light_orange));
			viewPager.setCurrentItem(3);
			break;
		case 5:
			tv5.setTextColor(getResources().getColor(R.color.light_orange));
			viewPager.setCurrentItem(4);
			break;
		default:
			break;
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Fires for swipes and for pager changes made by setView, keeping the cursor and
			// labels in step with the visible page.
			changeCursorIndex(position, 200);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * No network replies are handled on this screen, so any message delivered here is ignored.
	 */
	@Override
	public void progressMessage(Message msg) {

	}
}
