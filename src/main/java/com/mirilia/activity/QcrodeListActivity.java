/*
 * Shows a grid of fifteen placeholder TestPojo items through QcrodeListAdapter, with a back button
 * that closes the screen. initView must run before initData, because the adapter is set on the
 * grid that initView looks up.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.adapter.QcrodeListAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

public class QcrodeListActivity extends BaseActivity {
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcrode);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);// 返回按钮
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.qcrode));
		// The right title image is made visible but gets no listener here.
		findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void initData() {
		ArrayList<TestPojo> list=new ArrayList<TestPojo>();
		// A fixed count of 15 items and no request, so progressMessage has nothing to handle.
		for (int i = 0; i < 15; i++) {
			list.add(new TestPojo());
		}
		gridview.setAdapter(new QcrodeListAdapter(this,list));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		}

	}
	@Override
	public void progressMessage(Message msg) {
		
	}
}
