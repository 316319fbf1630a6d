/*
 * Shows twelve counts in a table, one per period (day, week, month, total) for each of three
 * clients (wap, android, ios), fetched in a single asynchronous post. onCreate binds the views and
 * then sends the request tagged with Config.TONGJI_CODE. The reply comes back through
 * progressMessage, which fills every cell when the reply's state is "1" and otherwise shows a
 * short toast. The title bar's back button finishes the activity.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;

import java.util.HashMap;

public class TongjiActivity extends BaseActivity {

	/**
	 * Table cells, one per client and period; all twelve are filled only from the statistics reply
	 * and keep their layout text until then.
	 */
	private TextView ios_day;
	private TextView ios_week;
	private TextView ios_month;
	private TextView ios_total;
	private TextView android_day;
	private TextView android_week;
	private TextView android_month;
	private TextView android_total;
	private TextView wap_day;
	private TextView wap_week;
	private TextView wap_month;
	private TextView wap_total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongji);
		// Views must be bound before the request is sent, because the statistics reply writes straight
		// into these fields.
		initView();
		initData();
	}

	private void initData(){
		// The request code must match the case handled in progressMessage.
		HttpHelper.MydoPostAsyn("app/common!showStatistics","",Config.TONGJI_CODE);
	}
	
	private void initView(){
		View view= findViewById(R.id.title);
		// The back button reports to this activity's onClick, whose only handled case finishes the
		// page.
		view.findViewById(R.id.backpress).setOnClickListener(this);
		((TextView)view.findViewById(R.id.title_txt_center)).setText("统计");
		wap_day=(TextView) findViewById(R.id.wap_day);
		android_day=(TextView) findViewById(R.id.android_day);
		ios_day=(TextView) findViewById(R.id.ios_day);
		wap_week=(TextView) findViewById(R.id.wap_week);
		android_week=(TextView) findViewById(R.id.android_week);
		ios_week=(TextView) findViewById(R.id.ios_week);
		wap_month=(TextView) findViewById(R.id.wap_month);
		android_month=(TextView) findViewById(R.id.android_month);
		ios_month=(TextView) findViewById(R.id.ios_month);
		wap_total=(TextView) findViewById(R.id.wap_total);
		android_total=(TextView) findViewById(R.id.android_total);
		ios_total=(TextView) findViewById(R.id.ios_total);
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
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.TONGJI_CODE:
			// The whole reply text is parsed here only for its "state" value, then parsed again
			// below for the counts.
			String state = ParseDatas.parseNetDataState(msg.obj.toString()).get("state").toString();
			if(state.equals("1")){
				HashMap<String,String> map=ParseDatas.parseTongji(msg.obj.toString());
				// Each key ends in 0, 1 or 2, which go to wap, android and ios in that order, for
				// each of daynum, weeknum, monthnum and allnum; a key absent from the map gives
				// null, which leaves that cell empty.
				wap_day.setText(map.get("daynum0"));
				android_day.setText(map.get("daynum1"));
				ios_day.setText(map.get("daynum2"));
				wap_week.setText(map.get("weeknum0"));
				android_week.setText(map.get("weeknum1"));
				ios_week.setText(map.get("weeknum2"));
				wap_month.setText(map.get("monthnum0"));
				android_month.setText(map.get("monthnum1"));
				ios_month.setText(map.get("monthnum2"));
				wap_total.setText(map.get("allnum0"));
				android_total.setText(map.get("allnum1"));
				ios_total.setText(map.get("allnum2"));
			}else{
				// Any state other than "1" leaves every cell as it was.
				Toast.makeText(TongjiActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
