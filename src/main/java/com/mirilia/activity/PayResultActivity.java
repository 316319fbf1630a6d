/*
 * Offers three ways to pay for the order described by the extras that OrderDetailActivity passes
 * in. The yl and wx options start other activities and close this one. The zfb option first
 * fetches a payment configuration asynchronously. When progressMessage receives that configuration
 * under Config.ALIPAY_CODE, it starts ZhiFuBao with the subject, body, price and trade number read
 * in onCreate.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.mirilia.wxapi.WXEntryActivity;
import com.mirilia.zf.yinlianpayutils.OrderPayActivity;
import com.mirilia.zhifubao.ZhiFuBao;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled once in onCreate from the extras. A missing extra stays null and is passed on
	 * unchanged.
	 */
	private String subject, body, total_fee, out_trade_no, orderId;
	private Intent intent;

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);// 返回按钮
		((TextView) findViewById(R.id.title_txt_center)).setText("支付");
		findViewById(R.id.zfb).setOnClickListener(this);
		findViewById(R.id.yl).setOnClickListener(this);
		findViewById(R.id.wx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		case R.id.yl:
			Intent intent = new Intent(PayResultActivity.this,
					OrderPayActivity.class);
			// Only orderId, the id from the detail reply, is passed on, under the key code.
			intent.putExtra("code", orderId);
			startActivity(intent);
			finish();
			break;
		case R.id.zfb:// 支付宝
			// The activity stays open; the reply is handled in progressMessage.
			HttpHelper.MydoPostAsyn("payfor/payConfig?payway=alipay", "",
					Config.ALIPAY_CODE);
			break;
		case R.id.wx:
			Intent intentWx= new Intent(PayResultActivity.this,WXEntryActivity.class);
			startActivity(intentWx);
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_layout);
		intent = getIntent();
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		total_fee = intent.getStringExtra("price");
		out_trade_no = intent.getStringExtra("out_trade_no");
		orderId = intent.getStringExtra("orderId");
		initView();
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.ALIPAY_CODE:
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// Without a data object nothing happens and no message is shown.
				if (jsonObject.has("data")) {
					JSONObject payConfig = jsonObject
							.getJSONObject("data");
					// The values are read but not kept. getString throws JSONException when a key
					// has no value, and then the payment is skipped and the exception is only
					// printed.
					payConfig.getString("ali_public_key"); // 支付宝公钥
					payConfig.getString("private_key"); // 账号私钥
					payConfig.getString("notify_url");
					payConfig.getString("partner"); // 账号
					payConfig.getString("seller_id"); // 账号
					payConfig.getString("seller_email"); // 账号

					ZhiFuBao zfbBao = new ZhiFuBao(PayResultActivity.this,
							subject, body, total_fee, out_trade_no);
					zfbBao.pay();

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		}

	}
}
