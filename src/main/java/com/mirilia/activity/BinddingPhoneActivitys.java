/*
 * Checks a phone number by SMS code and binds it to a third-party account. The code button sends a
 * GET request and starts a 60-second countdown on itself. The code in the reply is kept in
 * sentCode. The submit button accepts the form only when the typed code equals sentCode, then
 * posts the binding with the intent's "thirdId", "nickname" and "imageurl" extras. progressMessage
 * sorts both replies by msg.what. When the binding succeeds it stores the login and opens
 * MainAcitity.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.TimeCount;

import java.util.HashMap;

/**
 * Binds a QQ / Weibo account ("thirdId", "nickname", "imageurl") to a phone number confirmed by
 * SMS code, then logs in as that account.
 */
public class BinddingPhoneActivitys extends BaseActivity {
	private EditText phone, code;
	private Button codeBtn;
	private MyProgressDialog dialog;
	/** The code the server sent; null until it arrives. */
	private String sentCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindding_phone_activitys);
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("绑定手机号");
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		codeBtn.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
		dialog = new MyProgressDialog(this, "");
	}

	@Override
	public void onClick(View v) {
		// Read once for every button; trim() drops spaces around the number.
		String phoneString = phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.codeBtn:
			// Only the length is checked, so any 11 characters pass.
			if (phoneString.length() != 11) {
				CustomToast.showShortToast(this, "手机号码不正确");
			} else {
				HttpHelper.MydoGetAsyn("app/common!queryValidcode?phone=" + phoneString, Config.CODE_CODE);
				// The countdown starts when the request is sent, not when the reply arrives; it
				// counts 60000 ms in 1000 ms steps on codeBtn.
				new TimeCount(60000, 1000, codeBtn, "重新获取").start();
			}
			break;
		case R.id.btn:
			if (phoneString.length() != 11) {
				CustomToast.showShortToast(this, "手机号码不正确");
			} else if (!code.getText().toString().equals(sentCode)) {
				CustomToast.showShortToast(this, "验证码错误");
			} else {
				Intent intent = getIntent();
				HttpHelper.MydoPostAsyn(Config.UPDATETHRID_REQ, "/&phone=" + phoneString
						+ "&thirdId=" + intent.getStringExtra("thirdId")
						+ "&nick=" + intent.getStringExtra("nickname")
						+ "&logoimg=" + intent.getStringExtra("imageurl"), Config.UPDATATHRED_CODE);
				// The dialog is dismissed only when the UPDATATHRED_CODE reply arrives.
				dialog.show();
			}
			break;
		case R.id.backpress:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		HashMap<String, String> map = ParseDatas.parseNetDataState(msg.obj.toString());
		// A reply that cannot be parsed gives a null map and counts as a failure, the same as any
		// state other than "1".
		boolean ok = map != null && "1".equals(map.get("state"));
		switch (msg.what) {
		case Config.CODE_CODE:
			if (ok) {
				sentCode = ParseDatas.parseCode(msg.obj.toString());
			} else {
				CustomToast.showShortToast(this, "获取验证码失败");
			}
			break;
		case Config.UPDATATHRED_CODE:
			dialog.dismiss();
			if (ok) {
				CustomToast.showShortToast(this, "绑定成功");
				// The login is stored before MainAcitity starts.
				ParseDatas.parseLogin(this, msg.obj.toString());
				startActivity(new Intent(this, MainAcitity.class));
				finish();
			} else {
				CustomToast.showShortToast(this, "绑定失败");
			}
			break;
		default:
			break;
		}
	}
}
