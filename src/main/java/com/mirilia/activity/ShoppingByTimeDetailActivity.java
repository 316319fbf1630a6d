/*
 * Shows a purchase detail screen with a back button, a title and an auto-playing banner ViewPager.
 * initView builds the banner adapter from an empty ad list and hands it, together with the dot
 * container, to AutoImagePlay, and a page listener keeps AutoImagePlay's current item and dot in
 * step with swipes. onStart and onStop start and stop the playback, so initView must have run in
 * onCreate before either is called.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotro.view.MyListView;
import com.mirilia.R;
import com.mirilia.adapter.HomeAdPageAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.AutoImagePlay;

import java.util.ArrayList;

/*限时抢购详情*/

public class ShoppingByTimeDetailActivity extends BaseActivity {

	private MyListView listView;
	// 广告位
	private HomeAdPageAdapter adAdapter;
	private ViewPager viewPager;
	private LinearLayout index_ll;
	private AutoImagePlay autoImagePlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_by_time_detail);
		initView();
	}

	private void initView() {
		View view = findViewById(R.id.title);

		view.findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_txt_center)).setText("抢购详情");
		listView=(MyListView)findViewById(R.id.listview);
		//题图
		index_ll = (LinearLayout) this.findViewById(R.id.index_ll);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		// Must run during onCreate so that autoImagePlay exists before onStart calls it.
		initAdData();
		//商家列表
		ArrayList<TestPojo> pojos=new ArrayList<TestPojo>();
		for(int i=0;i<3;i++){
			pojos.add(new TestPojo());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;

		default:
			break;
		}
	
	}

	/**
	 * No request replies are handled by this screen.
	 */
	@Override
	public void progressMessage(Message msg) {
		
	}

	/** 自动播放图片 */
	private void initAdData() {
		ArrayList<AdJSONPojo> adList = new ArrayList<AdJSONPojo>();
		adAdapter = new HomeAdPageAdapter(this, adList);
		viewPager.setAdapter(adAdapter);
		// 启动轮播广告
		autoImagePlay = new AutoImagePlay(this, viewPager, adAdapter, index_ll,
				R.drawable.banner_circle_now, R.drawable.banner_circle);
		autoImagePlay.sendMessage(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Records the selected page in AutoImagePlay and highlights the matching dot, so
				// the indicator follows manual swipes.
				autoImagePlay.adCurrentItem = position;
				autoImagePlay.setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				new Handler().postDelayed(new Runnable() {
					public void run() {

					}
				}, 1000);

				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {

					}
				}, 1000);

			

			}
		});
	}

	@Override
	public void onStart() {
		// 启动播放广告
		autoImagePlay.startAd();
		super.onStart();
	}

	@Override
	public void onStop() {
		// 停止播放广告
		autoImagePlay.stopAd();
		super.onStop();
	}

}
