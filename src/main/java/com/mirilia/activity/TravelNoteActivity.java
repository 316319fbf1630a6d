/*
 * Lets the user switch between two fragments declared in the layout, the published and the
 * unpublished travel notes, through two tabs. initView looks both fragments up by id and shows the
 * published one. Each tab click recolours both tab texts and underlines, then runs a transaction
 * that hides both fragments and shows the chosen one. The activity itself starts no requests, so
 * its reply callback does nothing.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;

/**
 * 游记的列表分类管理
 */
public class TravelNoteActivity extends BaseActivity {
	
	private RelativeLayout lanchered_relative,unlancher_relative;
	private TextView lanchered_text,unlancher_text;
	private View lanchered_view,unlancher_view;
	
	/**
	 * changeStyle addresses the fragments by these fixed indexes, so the order set in initView
	 * must stay.
	 */
	private Fragment[] mFragments;			//FragmentList
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_note);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.travel_note));
		findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
		lanchered_relative = (RelativeLayout) findViewById(R.id.lanchered_relative);
		lanchered_relative.setOnClickListener(this);
		unlancher_relative = (RelativeLayout) findViewById(R.id.unlancher_relative);
		unlancher_relative.setOnClickListener(this);
		lanchered_text = (TextView) findViewById(R.id.lanchered_text);
		lanchered_view = findViewById(R.id.lanchered_view);
		unlancher_text = (TextView) findViewById(R.id.unlancher_text);
		unlancher_view = findViewById(R.id.unlancher_view);
		mFragments = new Fragment[2];
		mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_default);		//已经发布
		mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_upload);			//未发布
		// Hiding both before showing one gives the same result whichever fragment was visible
		// before. The published list starts visible.
		getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).show(mFragments[0]).commit();
	}
	
	/**
	 * 设置切换的时候
	 * @param showPublished true 显示已发布, false 显示未发布
	 */
	private void changeStyle(boolean showPublished){
		if(showPublished){
			// The selected tab gets food_item_txt for its text and underline, while the other gets
			// textcolor text and a divide_line underline.
			lanchered_text.setTextColor(getResources().getColor(R.color.food_item_txt));
			lanchered_view.setBackgroundColor(getResources().getColor(R.color.food_item_txt));
			unlancher_text.setTextColor(getResources().getColor(R.color.textcolor));
			unlancher_view.setBackgroundColor(getResources().getColor(R.color.divide_line));
			// This is the same hide-both-then-show transaction as in initView, so clicking the tab
			// that is already selected leaves the view as it was.
			getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).show(mFragments[0]).commit();
		}else{
			lanchered_text.setTextColor(getResources().getColor(R.color.textcolor));
			lanchered_view.setBackgroundColor(getResources().getColor(R.color.divide_line));
			unlancher_text.setTextColor(getResources().getColor(R.color.food_item_txt));
			unlancher_view.setBackgroundColor(getResources().getColor(R.color.food_item_txt));
			getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).show(mFragments[1]).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		case R.id.lanchered_relative:
			changeStyle(true);		//已发布
			break;
		case R.id.unlancher_relative:
			changeStyle(false);		//未发布
			break;
		
		default:
			break;
		}		
	}

	/**
	 * Left empty because nothing in this class sends a request.
	 */
	@Override
	public void progressMessage(Message msg) {
	}
}
