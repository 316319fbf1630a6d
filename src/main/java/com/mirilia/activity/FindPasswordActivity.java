/*
 * Resets an account password after a phone verification code. The code button checks the phone
 * field, starts a 60000 ms countdown on that button and requests a code; progressMessage handles
 * that reply (CODE_CODE) and stores the returned code in sentCode. The commit button checks the
 * phone, the two passwords and the typed code against sentCode, then posts the update and shows a
 * progress dialog. The FORGETPWD_CODE reply dismisses the dialog and, on state "1", opens
 * LoginingActivity and closes this screen, so a code must be fetched before commit can pass.
 */
package com.mirilia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
 * 
 * 找回密码
 * 
 * 
 */
public class FindPasswordActivity extends BaseActivity {
	private EditText phone, pwd, pwd2, code;
	private Button getcodeBtn, commitBtn;
	/**
	 * Code parsed from a state "1" reply; stays null until then, and equals(null) is false, so
	 * commit is refused until a code has arrived.
	 */
	private String sentCode;
	/**
	 * Shown while the update request runs, dismissed when its reply is handled.
	 */
	private Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcodeBtn:// 获取验证码
			String phoneString = phone.getText().toString().trim();
			// Only the trimmed length is checked, so any 11 characters pass, digits or not.
			if (phoneString.trim().length() != 11) {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
				return;
			}
			// 获取验证码
			new TimeCount(60000, 1000, getcodeBtn, "重新获取").start();
			// The phone goes into the query string as typed; the reply is tagged CODE_CODE.
			HttpHelper.MydoGetAsyn("app/common!queryValidcode?phone="
					+ phoneString, Config.CODE_CODE);
			break;
		case R.id.commitBtn:// 提交或验证
			String phoneString1 = phone.getText().toString().trim();
			String pwdString = pwd.getText().toString();
			String pwdString2 = pwd2.getText().toString();
			if (phoneString1.trim().length() != 11) {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
				return;
			}
			// Only equality is checked, so two empty passwords pass.
			if (!pwdString.equals(pwdString2)) {
				CustomToast.showShortToast(this, "您输入的密码不一致");
				return;
			}
			String codeString = code.getText().toString();
			if (!codeString.equals(sentCode)) {
				CustomToast.showShortToast(this, "验证码不正确");
				return;
			}
			// Passwords are Uri-encoded so characters such as & cannot split the form body; the
			// phone is sent as typed.
			HttpHelper.MydoPostAsyn("app/account!updatePassword",
					"/&phone=" + phoneString1 + "&password=" + Uri.encode(pwdString)
							+ "&repassword=" + Uri.encode(pwdString2), Config.FORGETPWD_CODE);
			myDialog.show();
			break;
		case R.id.backpress:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("找回密码");
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		code = (EditText) findViewById(R.id.code);
		getcodeBtn = (Button) findViewById(R.id.getcodeBtn);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		getcodeBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		myDialog = new MyProgressDialog(this, "");
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.CODE_CODE:
			HashMap<String, Object> hashMap = ParseDatas
					.parseNetDataState(msg.obj.toString());
			// Assumes every reply carries a "state" key.
			String stateString = hashMap.get("state").toString();
			if (stateString.equals("1")) {
				sentCode = ParseDatas.parseCode(msg.obj.toString());
			} else {
				CustomToast.showShortToast(this, "验证码发送失败");
			}
			break;
		case Config.FORGETPWD_CODE:
			// Guarded so a reply arriving after the dialog has closed does not dismiss it twice.
			if (myDialog.isShowing()) {
				myDialog.dismiss();
			}
			HashMap<String, Object> hashMap1 = ParseDatas
					.parseNetDataState(msg.obj.toString());
			String stateString1 = hashMap1.get("state").toString();
			if (stateString1.equals("1")) {
				CustomToast.showShortToast(this, "密码修改成功");
				startActivity(new Intent(this, LoginingActivity.class));
				finish();
			} else {
				CustomToast.showShortToast(this, "修改密码失败");
			}
			break;

		default:
			break;
		}
	}

}
