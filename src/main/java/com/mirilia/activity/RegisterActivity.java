/*
 * Registers a user with a phone number, a password and a verification code. Tapping codeBtn
 * requests a code and starts a 60-second countdown on the button; the reply under Config.CODE_CODE
 * stores the expected code in validCode. Tapping btn checks the inputs locally against that stored
 * code before posting the registration. On success, the reply under Config.REGISTER_CODE saves the
 * phone as userid and returns to LoginingActivity after two seconds.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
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
 * 类说明：注册界面
 */
@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity{
	private EditText code,phone,pwd;
	private Button btn,codeBtn;
	private MyProgressDialog dialog;
	/**
	 * Stays null until a code request succeeds. Until then every registration attempt fails with
	 * the code error, because equals(null) is false.
	 */
	private String validCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	private void initView(){
		View view=findViewById(R.id.title);
		view.findViewById(R.id.backpress).setOnClickListener(this);// 返回按钮
		((TextView)view.findViewById(R.id.title_txt_center)).setText("注册");
		code=(EditText)findViewById(R.id.code);
		phone=(EditText)findViewById(R.id.name);
		pwd=(EditText)findViewById(R.id.pwd);
		btn=(Button)findViewById(R.id.btn);
		btn.setOnClickListener(this);
		codeBtn=(Button)findViewById(R.id.codeBtn);
		codeBtn.setOnClickListener(this);
		// Created once here, so onBackPressed and progressMessage can use it without null checks.
		dialog = new MyProgressDialog(RegisterActivity.this, "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codeBtn:
			String phoneNumber=phone.getText().toString();
			// Only the trimmed length is checked and must be exactly 11; the untrimmed text is
			// what gets sent.
			if(phoneNumber.trim().length()!=11)

				CustomToast.showShortToast(this, "手机号码不正确");
			else{
				// 发送验证码
				HttpHelper.MydoGetAsyn("app/common!queryValidcode?phone="+phoneNumber, Config.CODE_CODE);
				// The countdown of 60000 ms in 1000 ms ticks starts whether or not the request
				// succeeds.
				new TimeCount(60000, 1000, codeBtn, "重新获取").start();

			}
	
			break;
		case R.id.btn:
			final String codeString=code.getText().toString();
			final String phoneString=phone.getText().toString();
			final String pwdString=pwd.getText().toString();
			// Checks run in the order phone, password, code, and only the first failure is shown.
			// The password needs at least 6 characters after trimming.
			if(phoneString.trim().length()!=11)
				CustomToast.showShortToast(this, "手机号码不正确");
			else if(pwdString.trim().length()<6)
				CustomToast.showShortToast(this, "密码长度小于6位");
			else if(codeString==null||!codeString.equals(validCode))
				CustomToast.showShortToast(this, "验证码错误");
			else{
				// 发送请求
				HttpHelper.MydoPostAsyn("app/account!regist", "/&phone="+phoneString+"&password="+Uri.encode(pwdString)
						+"&repassword="+Uri.encode(pwdString), Config.REGISTER_CODE);
				// The password is URI-encoded and sent as both password and repassword, while the
				// phone is sent raw. The dialog closes when the REGISTER_CODE reply arrives.
				dialog.show();
			}
			break;
		case R.id.backpress:
			startActivity(new Intent(RegisterActivity.this, LoginingActivity.class));
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// While a request is pending, back only closes the dialog; the reply can still arrive and
		// act.
		if(dialog.isShowing()){
		dialog.dismiss();
		
		}else{
		startActivity(new Intent(RegisterActivity.this, LoginingActivity.class));
		super.onBackPressed();
		}
		
	}
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.REGISTER_CODE:
			dialog.dismiss();
			HashMap<String, Object> map=ParseDatas.parseNetDataState(msg.obj.toString());
			if(map.get("state").equals("1")){
				CustomToast.showShortToast(RegisterActivity.this, "注册成功");
				// After 2000 ms the phone field is read again, trimmed and saved as userid, so an
				// edit made during the delay is what gets stored.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						AppSettings.setPrefString(RegisterActivity.this, "userid", phone.getText().toString().trim());
						startActivity(new Intent(RegisterActivity.this, LoginingActivity.class));
						finish();
						
					}
				}, 2000);
				
				
				
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "注册失败");
				
			}
			break;
		case Config.CODE_CODE:
			HashMap<String, Object> codeMap=ParseDatas.parseNetDataState(msg.obj.toString());
			if(codeMap.get("state").equals("1")){
				// The expected code is parsed from the same reply, and a later successful request
				// replaces it.
				validCode=ParseDatas.parseCode(msg.obj.toString());
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "获取验证码失败");
			}
			break;

		default:
			break;
		}

	}

}
