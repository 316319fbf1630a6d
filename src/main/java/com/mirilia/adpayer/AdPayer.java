/*
 * Shows ads as a looping, auto-advancing image banner in an activity. adShow puts a fresh
 * CycleViewPager fragment into one of two containers and turns each ad into an ADInfo, whose image
 * address is the server prefix plus the ad's image path and whose content is the ad's link. It
 * then builds the padded view list and hands both lists to the pager; a click opens
 * HomeWebviewActivity on the ad's link.
 */
package com.mirilia.adpayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.mirilia.R;
import com.mirilia.activity.HomeWebviewActivity;
import com.mirilia.pojo.AdJSONPojo;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdPayer {

	/**
	 * 广告条轮播
	 */
	private CycleViewPager cycleViewPager;
	/**
	 * 广告条数据
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	
	private Activity mActivity;
	private ArrayList<AdJSONPojo> adList;
	
	public AdPayer(Activity mActivity, ArrayList<AdJSONPojo> adList){
		this.mActivity = mActivity;
		this.adList = adList;
	}

	public void adShow(int slot) {
		// support-v4's FragmentActivity inflates only its own fragments from a layout, so the
		// banner fragment is put into its container here.
		mActivity.getFragmentManager().beginTransaction().replace(slot == 0
				? R.id.fragment_cycle_viewpager_content
				: R.id.fragment_cycle_viewpager_content2, new CycleViewPager()).commit();
		// commit() only schedules the transaction; running it now lets findFragmentById below
		// return the new fragment instead of null.
		mActivity.getFragmentManager().executePendingTransactions();

		if (slot == 0) {

			cycleViewPager = (CycleViewPager) mActivity.getFragmentManager()
					.findFragmentById(R.id.fragment_cycle_viewpager_content);
		} else {

			cycleViewPager = (CycleViewPager) mActivity.getFragmentManager()
					.findFragmentById(R.id.fragment_cycle_viewpager_content2);
		}

		// Cleared first so that calling adShow again rebuilds the banner instead of appending to
		// the old lists.
		infos.clear();
		views.clear();
		for (int i = 0; i < adList.size(); i++) {
			ADInfo info = new ADInfo();

			info.setUrl("http://travel-portal.example/" + adList.get(i).getImgpath());
			info.setContent(adList.get(i).getUrl());
			infos.add(info);

		}
		
		// 将最后一个ImageView添加进来
		if (infos.size() > 0) {
			// views gets n+2 entries: for ads A, B, C it becomes C, A, B, C, A, so the pager can
			// wrap from either end.
			views.add(ViewFactory.getImageView(mActivity,
					infos.get(infos.size() - 1).getUrl()));

			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(mActivity, infos
						.get(i).getUrl()));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(mActivity, infos.get(0).getUrl()));

			// 设置循环，在调用setData方法前调用
			cycleViewPager.setCycle(true);

			// 加载数据
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			cycleViewPager.setWheel(true);

			// 设置轮播时间
			cycleViewPager.setTime(3000);
			// 设置圆点指示图标组居中显示
			cycleViewPager.setIndicatorCenter();
		}
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// The pager is always cyclic here because adShow calls setCycle(true), so every click
			// opens the page.
			if (cycleViewPager.isCycle()) {
				position = position - 1;

				Intent intent = new Intent(mActivity, HomeWebviewActivity.class);
				intent.putExtra("url", info.getContent());
				mActivity.startActivity(intent);
			}
		}

	};
}
