/*
 * Shows a place's photos in a two-page ViewPager. The first page is built from the code and image
 * array passed in the intent, and the second is the upload page. onCreate copies code and item
 * into static Config fields before building the pages, so other code that reads Config sees this
 * place. Swiping and tapping the two tab headers both go through changeStyle, which highlights the
 * chosen tab and greys the other, keeping the highlight and the page in step.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.view.ViewPagerAdapter;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.fragent.DefaultPhotoFragment;
import com.mirilia.fragent.UploadPhotoFragment;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {
	private ViewPager vp;
	private TextView photo_default_text;
	private View photo_default_view;
	private TextView photo_upload_text;
	private View photo_upload_view;
	private ArrayList<Fragment> fragments;
	private Fragment[] mFragments;
	
	// code、图片数组、景区名称，由上个页面传入
	private String code, imageUrlArray, item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		code = getIntent().getStringExtra("code");
		imageUrlArray = getIntent().getStringExtra("imageUrlArray");
		item = getIntent().getStringExtra("item");
		
		// Config fields are static and shared across the app, so opening another photo screen
		// overwrites them.
		Config.item = item;
		Config.code = code;
		
		initView();
		addScrollView();
		// The tab style is set directly to match page 0 rather than relying on the page listener
		// firing.
		changeStyle(true);
		vp.setCurrentItem(0);

	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);// 返回按钮
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.photos));
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		// The share icon is hidden but keeps its listener. INVISIBLE keeps its space in the title
		// bar.
		title_right_img.setVisibility(View.INVISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowUtils(PhotoActivity.this).share();
			}
		});

		findViewById(R.id.photo_default_relative).setOnClickListener(this);
		findViewById(R.id.photo_upload_relative).setOnClickListener(this);

		photo_default_text = (TextView) findViewById(R.id.photo_default_text);
		photo_default_view = findViewById(R.id.photo_default_view);
		photo_upload_text = (TextView) findViewById(R.id.photo_upload_text);
		photo_upload_view = findViewById(R.id.photo_upload_view);

		vp = (ViewPager) findViewById(R.id.vp);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the default photos page; every other position, here only 1, counts
				// as upload.
				if (position == 0) {
					changeStyle(true);
				} else {
					changeStyle(false);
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

	private void addScrollView() {
		fragments = new ArrayList<Fragment>();
		// The order of this list sets the page indexes, 0 for default photos and 1 for upload,
		// which onClick and onPageSelected both rely on.
		fragments.add(new DefaultPhotoFragment(code,imageUrlArray));
		fragments.add(new UploadPhotoFragment());
	
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		vp.setAdapter(pagerAdapter);
	}

	/**
	 * The selected tab gets food_item_txt for its text and underline; the other gets textcolor
	 * text and a divide_line underline.
	 */
	private void changeStyle(boolean defaultSelected) {
		if (defaultSelected) {
			photo_default_text.setTextColor(getResources().getColor(
					R.color.food_item_txt));
			photo_default_view.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));
			photo_upload_text.setTextColor(getResources().getColor(
					R.color.textcolor));
			photo_upload_view.setBackgroundColor(getResources().getColor(
					R.color.divide_line));
		} else {
			photo_default_text.setTextColor(getResources().getColor(
					R.color.textcolor));
			photo_default_view.setBackgroundColor(getResources().getColor(
					R.color.divide_line));
			photo_upload_text.setTextColor(getResources().getColor(
					R.color.food_item_txt));
			photo_upload_view.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_default_relative:
			changeStyle(true);
			// changeStyle runs here and again from onPageSelected when the page actually changes.
			// The repeat only reapplies the same colours.
			vp.setCurrentItem(0);
			break;
		case R.id.photo_upload_relative:
			changeStyle(false);
			vp.setCurrentItem(1);
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}
	
	@Override
	public void progressMessage(Message msg) {
		
	}
}
