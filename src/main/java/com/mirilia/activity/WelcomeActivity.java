/*
 * Shows a full-screen splash image, fetches banner ads, then auto-advances the ad pages under a
 * skip countdown before opening MainAcitity. The flow is chained: onCreate sends the banner
 * request, progressMessage loads the reply into the pager and posts message 0, and message 0 fades
 * the splash image over 4 s. When the fade ends, startAd runs a background countdown thread that
 * posts label updates, page turns and finally 1001 to welHandler. welHandler runs the view changes
 * on the main thread, and 1001 launches the main screen.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.mirilia.R;
import com.mirilia.adapter.WelcomePageAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivity {
	private ImageView first;
	private ViewPager viewPager;
	private Intent intent;
	private WelcomePageAdapter pagerAdapter;
	/**
	 * Index of the page last selected, kept by the page-change listener; the countdown thread
	 * reads it to post the next page.
	 */
	public int adCurrentItem = 0;
	private TextView button;
	/**
	 * True while a finger is down on the pager, so timed page turns do not pull the page away from
	 * a user's swipe.
	 */
	private boolean isDown;
	private ImageView next_txt;
	private TextView skip;
	private ArrayList<AdJSONPojo> adList = new ArrayList<AdJSONPojo>();
	/**
	 * Seconds left before the screen moves on; only the countdown thread changes it.
	 */
	private int countTime = 10;
	/**
	 * Created with the no-argument constructor on the main thread, so every message here is
	 * handled on the UI thread, even when posted from the countdown thread.
	 */
	private Handler welHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://第一个图片
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(4000);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						first.setVisibility(View.GONE);
						// The ad countdown starts only after the splash fade finishes, which is
						// about 4 s after the banner reply arrives.
						startAd();
						skip.setVisibility(View.VISIBLE);
					}
				});
				first.setAnimation(alphaAnimation);
				alphaAnimation.startNow();
				break;
			case 1://切换广告页
				// A message with no page index resets the pager to the first page.
				if (msg.obj == null) {
					viewPager.setCurrentItem(0);
					return;
				}
				if (!isDown) {
					viewPager.setCurrentItem((Integer) msg.obj);
				}
				break;
			case 1000://跳过广告倒计时
				// msg.obj carries the seconds left, for example 7 gives the label "7s跳过广告".
				skip.setText(msg.obj.toString()+"s跳过广告");
				break;
			
			case 1001:
				// Skip, the start button and the countdown reaching zero all send 1001. The
				// mainStarted flag makes MainAcitity start and finish() run once, however many arrive.
				counting = false;
				if (!mainStarted) {
					mainStarted = true;
					Intent intent = new Intent(WelcomeActivity.this,
							MainAcitity.class);
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	};
	private boolean mainStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		Calendar cal = Calendar.getInstance();
		int mMonth = cal.get(Calendar.MONTH)+1;
		// The views are set up and the banners requested only when the month is December or
		// January (Calendar.MONTH is zero-based, hence the +1). In other months neither step runs.
		if(mMonth<2 || mMonth==12){
			init();
			initAdData("guide", "", "", "", "");
			AppSettings.setPrefString(this, "isfirst", "0");
		}
	}
	
	/**
	 * The three location fields and maxlength are sent as empty values; only mark varies.
	 */
	private void initAdData(String mark,String provId,String cityId,String areaId,String maxlength){
		// The request code routes the response to the banner case in progressMessage.
		HttpHelper.MydoPostAsyn("app/group!queryBanner", "/&mark="+mark+
				"&provId="+provId+"&cityId="+cityId+"&areaId="+areaId+
				"&maxlength="+maxlength, Config.QUERYBANNER_CODE);
	}
	
	
    /**
     * 初始化界面
     * */
	private void init() {
		this.first = (ImageView) findViewById(R.id.waiting_first);
		button = (TextView) findViewById(R.id.start);

		viewPager = (ViewPager) findViewById(R.id.viewPager_welcome);

		pagerAdapter = new WelcomePageAdapter(this, adList);
		viewPager.setAdapter(pagerAdapter);

		next_txt = (ImageView) findViewById(R.id.next_txt);
		skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				counting =false;
				welHandler.sendEmptyMessage(1001);
				
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				counting = false;
				welHandler.sendEmptyMessage(1001);
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDown = true;
					break;
				case MotionEvent.ACTION_UP:
					isDown = false;
					break;

				default:
					break;
				}
				// Returns false so the pager still receives the touch and can scroll normally.
				return false;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adCurrentItem = position;

				// Only the last page shows the start button and hides the next hint; every other
				// page hides the button.
				if (position == pagerAdapter.getCount() - 1) {
					button.setVisibility(View.VISIBLE);
					next_txt.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}
	
	/**
	 * Returns false without calling the superclass, so the base Activity key handling, including
	 * Back, is skipped on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Shared with the countdown thread: clearing it from skip, the start button or 1001 stops the
	 * loop after its current one-second sleep.
	 */
	boolean counting = true;

	public void startAd() {
		new Thread() {
			@Override
			public void run() {
				while (counting) {
					try {
						Thread.sleep(1000);// 1秒
						countTime = countTime - 1;
						// countTime starts at 10 and drops once a second. The label shows 9 down
						// to 1, and at 0 the screen moves on, about 10 s after the ads start.
						if (countTime != 0) {
							Message countMessage = new Message();
							countMessage.what = 1000;
							countMessage.obj = countTime;
							welHandler.sendMessage(countMessage);
							
							Message pageMessage = new Message();
							pageMessage.what = 1;
							pageMessage.obj = adCurrentItem + 1;
							// Pages turn twice, at 8 s and at 5 s left, each time moving to the
							// index after the current page.
							if (countTime == 8 && counting) {
								welHandler.sendMessage(pageMessage);
							} else if (countTime == 5 && counting) {
								welHandler.sendMessage(pageMessage);
							}
						} else {
							counting = false;
							welHandler.sendEmptyMessage(1001);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.QUERYBANNER_CODE:
			// The parsed list replaces adList and is also handed to the adapter, so both refer to
			// the new data.
			adList = JsonData.jsonBanner(msg.obj.toString());
			pagerAdapter.setData(adList);
			pagerAdapter.notifyDataSetChanged();
			welHandler.sendEmptyMessage(0);
			break;
		}
		
	}

}
