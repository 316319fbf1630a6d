/*
 * Signs a user in either with phone and password or through QQ or Sina Weibo via ShareSDK, then
 * opens the main screen or a phone-binding screen. Password login posts through
 * HttpHelper.MydoPostAsyn under Config.LOGIN_CODE, and the reply is handled in progressMessage.
 * Third-party login runs in stages through the inner handler. First the platform listener posts an
 * outcome code; then the handler asks the server whether the platform user id is already linked;
 * finally the server reply is posted again under a second code and handled by qqLoginFunction or
 * weiboLoginFunction. The fields userid and platformUserInfo carry data between these stages.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.norvotro.util.AppSettings;
import com.norvotro.util.KeyBoardUtils;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginingActivity extends BaseActivity {
	private EditText phone, pwd;
	private Button logn_btn;
	private TextView forgetPwd;
	/**
	 * Shown while the password request is in flight; it is dismissed in progressMessage or by
	 * back.
	 */
	private MyProgressDialog dialog;
	private String phoneString;
	private Platform plat_qq, plat_sina;
	private ImageView weiboLogin, qqLogin;
	/**
	 * Platform user id, read from the ShareSDK account store in the handler. It is sent to the
	 * server as thirdId and later passed to the binding screen.
	 */
	private String userid;
	
	private Intent intent;
	/**
	 * Raw profile map from the last successful platform login. The result functions read the
	 * avatar and nickname from it, under keys that differ between QQ and Weibo.
	 */
	private HashMap<String, Object> platformUserInfo;
	/** 头像 **/
	private String imageurl;
	/** 昵称 **/
	private String nickname;
	
	/**
	 * Comes from the launching intent's "whereFrom" extra and decides where a successful password
	 * login goes.
	 */
	private String whereFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logining);
		initView();
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.LOGIN_CODE:
			try {
				dialog.dismiss();
				// state "1" counts as success; any other value shows resCode as the toast text.
				// Any exception, such as a missing key, is printed and swallowed after the dialog
				// has already closed.
				HashMap<String, String> map = ParseDatas.parseNetDataState(msg.obj.toString());
				if (map.get("state").toString().equals("1")) {
					CustomToast.showShortToast(this, "登录成功！");
					ParseDatas.parseLogin(this, msg.obj.toString());
					// A null extra, or any value other than "yuding", opens the main screen. With
					// "yuding" the activity only finishes and returns to its caller.
					if(whereFrom==null  || !"yuding".equals(whereFrom)){
						Intent intent = new Intent(this, MainAcitity.class);
						startActivity(intent);
					}
					finish();
				} else {
					CustomToast.showShortToast(this, map.get("resCode") + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void initView() {
		// Initialises ShareSDK here, before onClick looks up any platform.
		ShareSDK.initSDK(this);
		View view = findViewById(R.id.title);
		view.findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_txt_center)).setText("登录");
		findViewById(R.id.regist_btn).setOnClickListener(this);
		forgetPwd = (TextView) findViewById(R.id.forgetPwd);
		forgetPwd.setOnClickListener(this);
		findViewById(R.id.regist_btn).setOnClickListener(this);
		logn_btn = (Button) findViewById(R.id.logn_btn);
		logn_btn.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.pwd);
		dialog = new MyProgressDialog(this, "");
		weiboLogin = (ImageView) findViewById(R.id.weiboLogin);
		qqLogin = (ImageView) findViewById(R.id.qqLogin);
		weiboLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		whereFrom = getIntent().getStringExtra("whereFrom");
		// Prefills the phone field with the number saved under "userphone"; the third-party result
		// functions also write this key.
		String phoneStr = AppSettings.getPrefString(this, "userphone", "");
		if(phoneStr!=null && !phoneStr.equals("")){
			phone.setText(phoneStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetPwd:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.logn_btn:
			String pwdString = pwd.getText().toString();
			phoneString = phone.getText().toString();
			// The phone must be exactly 11 characters after trimming, and the password at least 6.
			// For example, a 10-digit phone shows the wrong-number toast, and the password "12345"
			// shows the too-short toast.
			if (phoneString.trim().length() == 11) {
				if (pwdString.trim().length() >= 6) {
					dialog.show();
					// Only the password is URI-encoded; the untrimmed phone text is appended as
					// typed. The reply arrives in progressMessage under Config.LOGIN_CODE.
					HttpHelper.MydoPostAsyn("app/account!loginApp", "/&phone=" + phoneString + "&password=" + Uri.encode(pwdString), Config.LOGIN_CODE);
					KeyBoardUtils.closeKeybord(phone, this);
					KeyBoardUtils.closeKeybord(pwd, this);
				} else {
					CustomToast.showShortToast(this, "密码长度小于6位");
				}
			} else {
				CustomToast.showShortToast(this, "手机号码不正确");
			}
			break;
		case R.id.regist_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.qqLogin:
			// Disabled until one of the listener callbacks fires, so repeated taps cannot start
			// overlapping authorisations.
			qqLogin.setClickable(false);
			plat_qq = ShareSDK.getPlatform(this, QZone.NAME);
			// Outcomes are forwarded to the handler as codes: 400 for success with the profile
			// map, -200 for error, -100 for cancel.
			plat_qq.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.what = -200;
					msg.obj = plat;
					handler.sendMessage(msg);
					qqLogin.setClickable(true);
				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					platformUserInfo = res;
					Message msg = new Message();
					msg.what = 400;
					msg.obj = res;
					handler.sendMessage(msg);
					qqLogin.setClickable(true);
				}

				@Override
				public void onCancel(Platform plat, int action) {
					Message msg = new Message();
					msg.what = -100;
					msg.obj = plat;
					handler.sendMessage(msg);
					qqLogin.setClickable(true);
				}
			});
			// showUser(null) starts authorisation and fetches the signed-in user's own profile,
			// which arrives as res in onComplete.
			plat_qq.showUser(null);
			break;
		case R.id.weiboLogin:
			weiboLogin.setClickable(false);
			plat_sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// Weibo uses its own codes: 401 for success, -401 for error and -402 for cancel. The
			// two failure codes also carry the action in arg2.
			plat_sina.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.what = -401;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
					weiboLogin.setClickable(true);
				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					Message msg = new Message();
					msg.what = 401;
					msg.obj = res;
					platformUserInfo = res;
					handler.sendMessage(msg);
					weiboLogin.setClickable(true);
				}

				@Override
				public void onCancel(Platform plat, int action) {
					Message msg = new Message();
					msg.what = -402;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
					weiboLogin.setClickable(true);
				}
			});
			plat_sina.showUser(null);
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}

	/**
	 * Created on the thread that builds the activity, so the toasts and follow-up requests run
	 * there. Codes 400 and 401 query the server with the platform id. Its replies come back as
	 * Config.QQ_LOGIN_CODE and 1000 and go to the matching result function.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				weiboLoginFunction(msg.obj.toString());
				break;
			case 401:
				// The id must be read before removeAccount below clears the stored platform
				// authorisation. Removal happens right after the request is queued, so a later tap
				// authorises again.
				userid = plat_sina.getDb().getUserId();
				HttpHelper.doPostAsyn("https://travel.example/app/account!checkAccount", "/&thirdId=" + userid, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = result;
						handler.sendMessage(msg);

					}

				});
				plat_sina.removeAccount();
				break;
			case -401:
				// Error and cancel paths clear the platform account and show a toast, without
				// contacting the server.
				plat_sina.removeAccount();
				CustomToast.showShortToast(LoginingActivity.this, "新浪微博登录失败");
				break;
			case -402:
				plat_sina.removeAccount();
				CustomToast.showShortToast(LoginingActivity.this, "登录已取消");
				break;
			case -200:
				Log.e("Logining", msg.obj.toString());
				plat_qq.removeAccount();
				CustomToast.showShortToast(LoginingActivity.this, "QQ登录失败");
				break;
			case -100:
				Log.e("Logining", msg.obj.toString());
				plat_qq.removeAccount();
				CustomToast.showShortToast(LoginingActivity.this, "已取消登陆");
				break;
			case 400:
				Log.e("Logining", msg.obj.toString());
				userid = plat_qq.getDb().getUserId();
				HttpHelper.doPostAsyn("https://travel.example/app/account!checkAccount", "/&thirdId=" + userid, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						msg.what = Config.QQ_LOGIN_CODE;
						msg.obj = result;
						handler.sendMessage(msg);

					}

				});
				plat_qq.removeAccount();
				break;
			case Config.QQ_LOGIN_CODE:
				qqLoginFunction(msg.obj.toString());
				break;
			}
		}

	};

	/**
	 * QQ登录后的结果
	 */
	private void qqLoginFunction(String result) {
		// On resCode "102", the binding screen opens with thirdId plus the QQ avatar
		// ("figureurl_qq_1") and nickname from platformUserInfo. On "200", the user's id, avatar,
		// phone and nick from "data" are saved to preferences, and the main screen opens. Any
		// other code shows the authorisation-failed toast.
		try {
			JSONObject jObject = new JSONObject(result);
			if ("102".equals(jObject.getString("resCode"))) {
				intent = new Intent(this, BinddingPhoneActivitys.class);
				imageurl = platformUserInfo.get("figureurl_qq_1").toString();
				nickname = platformUserInfo.get("nickname").toString();
				intent.putExtra("thirdId", userid);
				intent.putExtra("imageurl", imageurl);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			} else if ("200".equals(jObject.getString("resCode"))) {
				try {
					JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
					AppSettings.setPrefString(this, "userid", jsonObject.getString("id"));
					// logoimg is stored with the server host prepended to it.
					AppSettings.setPrefString(this, "userhead", "http://travel.example/" + jsonObject.getString("logoimg"));
					AppSettings.setPrefString(this, "userphone", jsonObject.getString("phone"));
					AppSettings.setPrefString(this, "usernick", jsonObject.getString("nick"));
					Intent intent = new Intent(this, MainAcitity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				CustomToast.showShortToast(this, "授权失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same branching as qqLoginFunction, but reads the Weibo keys "profile_image_url" and
	 * "name". Exceptions here are dropped without printing.
	 */
	private void weiboLoginFunction(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			if ("102".equals(jObject.getString("resCode"))) {
				intent = new Intent(this, BinddingPhoneActivitys.class);
				imageurl = platformUserInfo.get("profile_image_url").toString();
				nickname = platformUserInfo.get("name").toString();
				intent.putExtra("thirdId", userid);
				intent.putExtra("imageurl", imageurl);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			} else if ("200".equals(jObject.getString("resCode"))) {

				JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
				AppSettings.setPrefString(this, "userid", jsonObject.getString("id"));
				AppSettings.setPrefString(this, "userhead", "http://travel.example/" + jsonObject.getString("logoimg"));
				AppSettings.setPrefString(this, "userphone", jsonObject.getString("phone"));
				AppSettings.setPrefString(this, "usernick", jsonObject.getString("nick"));
				Intent intent = new Intent(this, MainAcitity.class);
				startActivity(intent);
				finish();
			} else {
				CustomToast.showShortToast(this, "授权失败");
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the progress dialog if it is showing. Nothing here cancels the pending
		// request, so progressMessage still handles its reply.
		if(dialog.isShowing()){
			dialog.dismiss();
		}else{
			super.onBackPressed();
		}

	}
}
