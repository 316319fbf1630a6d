/*
 * Shows a payment result screen whose button dims the window to 0.4 alpha and opens a popup
 * holding the payment layout, centered on the screen. The popup's dismiss listener restores full
 * opacity, so any dismissal, including a touch outside, undoes the dimming. The back arrow
 * finishes the screen, and no network messages are handled.
 */
package com.mirilia.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;

@TargetApi(19)
public class ShowPayResult extends BaseActivity {
	private LinearLayout payfaild, paysucceed;
	private PopupWindow popupWindow;
	private View anchorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pay_result);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt_center)).setText("预定");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		payfaild = (LinearLayout) findViewById(R.id.payfaild);
		paysucceed = (LinearLayout) findViewById(R.id.paysucceed);
		View paymentView = LayoutInflater.from(this).inflate(
				R.layout.payment_layout, null);
		// A separate, unattached inflation of the screen layout that serves only as the anchor
		// passed to showAtLocation.
		anchorView = LayoutInflater.from(this).inflate(
				R.layout.activity_show_pay_result, null);
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(paymentView);
		// A transparent background drawable is set so that outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		findViewById(R.id.btn).setOnClickListener(this);
		// Undoes the 0.4 alpha set in onClick whenever the popup closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		case R.id.btn:
			// Dimming is applied before the popup is shown, and the dismiss listener reverts it.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			popupWindow.update();
			break;
		}
	}

	/**
	 * This screen sends no requests, so replies are ignored.
	 */
	@Override
	public void progressMessage(Message msg) {
		
	}
}
