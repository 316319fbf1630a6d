/*
 * Builds its view in code, with no layout file: a vertical, centred LinearLayout holding a notice
 * text and a back button whose click only finishes the activity.
 */
package com.mirilia.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微信支付: there is no WeChat SDK in the app, so the screen only says the option is not open yet.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView notice = new TextView(this);
		notice.setText("微信支付暂未开通");
		// setTextSize with one argument is in sp, so 18 follows the user's font scale.
		notice.setTextSize(18);
		layout.addView(notice);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
