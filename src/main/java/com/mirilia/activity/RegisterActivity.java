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
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.TimeCount;

import java.util.HashMap;

/**
 * 类说明：注册界面
 */
@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity{
	private EditText code,name,pwd;
	private Button btn,codeBtn;
	private MyProgressDialog dialog;
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	private void initView(){
		View view=findViewById(R.id.title);
		(view.findViewById(R.id.backpress)).setOnClickListener(this);// 返回按钮
	    ((TextView)view.findViewById(R.id.title_txt_center)).setText("注册");
		code=(EditText)findViewById(R.id.code);
		name=(EditText)findViewById(R.id.name);
		pwd=(EditText)findViewById(R.id.pwd);
		btn=(Button)findViewById(R.id.btn);
		btn.setOnClickListener(this);
		codeBtn=(Button)findViewById(R.id.codeBtn);
		codeBtn.setOnClickListener(this);
		dialog = new MyProgressDialog(RegisterActivity.this, "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codeBtn:
			String nameString2=name.getText().toString();
			if(nameString2.trim().length()!=11)

				CustomToast.showShortToast(this, "手机号码不正确");
			else{
				// 发送验证码
				HttpHelper.MydoGetAsyn("app/common!queryValidcode?phone="+nameString2, 1008);
				new TimeCount(60000, 1000, codeBtn, "重新获取").start();

			}
	
			break;
		case R.id.btn:
			final String codString=code.getText().toString();
			final String nameString=name.getText().toString();
			final String pwdString=pwd.getText().toString();
			if(nameString.trim().length()!=11)
				CustomToast.showShortToast(this, "手机号码不正确");
			else if(pwdString.trim().length()<6)
				CustomToast.showShortToast(this, "密码长度小于6位");
			else if(codString==null||!codString.equals(result))
				CustomToast.showShortToast(this, "验证码错误");
			else{
				// 发送请求
				HttpHelper.MydoPostAsyn("app/account!regist", "/&phone="+nameString+"&password="+Uri.encode(pwdString)
						+"&repassword="+Uri.encode(pwdString), 1007);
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
		case 1007:
			dialog.dismiss();
			HashMap<String, Object> map=ParseDatas.parseNetDataState(msg.obj.toString());
			if(((String)map.get("state")).equals("1")){
				CustomToast.showShortToast(RegisterActivity.this, "注册成功");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						AppSettings.setPrefString(RegisterActivity.this, "userid", name.getText().toString().trim());
						startActivity(new Intent(RegisterActivity.this, LoginingActivity.class));
						finish();
						
					}
				}, 2000);
				
				
				
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "注册失败");
				
			}
			break;
		case 1008:
			HashMap<String, Object> map1=ParseDatas.parseNetDataState(msg.obj.toString());
			if(((String)map1.get("state")).equals("1")){
				result=ParseDatas.parseCode(msg.obj.toString());
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "获取验证码失败");
			}
			break;

		default:
			break;
		}

	}

}
