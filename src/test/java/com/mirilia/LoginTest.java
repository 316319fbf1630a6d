/*
 * Runs registration, phone login, QQ and Weibo sign-in, phone binding and password reset through
 * the real screens under Robolectric, against a backend at Config.URL. SMS codes are read back
 * from server.Backend. The server keeps accounts for the whole run, so tests that create accounts
 * use fresh numbers from newPhone, while others rely on seeded accounts and user ids. next()
 * checks which screen was started and opens it from its intent. tapWhile keeps pressing a submit
 * button while the screen still shows a waiting toast. server() posts form bodies directly, the
 * way another client would.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.activity.BinddingPhoneActivitys;
import com.mirilia.activity.FindPasswordActivity;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.RegisterActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.ParseDatas;
import com.norvotro.util.AppSettings;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31-J34: register, log in (phone or QQ/Weibo), reset a forgotten password. */
public class LoginTest extends AppTest {

	/**
	 * Counter added to the clock so that two calls within the same microsecond still differ.
	 */
	private static int seq;

	/** A phone number no test used before (the server keeps its accounts for the whole run). */
	static String newPhone() {
		// Microseconds plus seq, taken mod 10^8 and zero-padded to eight digits after 139, always
		// give an 11-digit number; a remainder of 42 gives 13900000042.
		return String.format("139%08d", (System.nanoTime() / 1000 + ++seq) % 100000000L);
	}

	/** The text of the newest toast, plain or drawn with the custom_toast layout. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A custom-view toast is read through toast_message; a plain toast, or none at all, falls
		// back to ShadowToast's text.
		View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_message);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void type(Activity a, int id, String text) {
		// Searching the decor view finds ids anywhere in the window, not just in the content view.
		type(a.getWindow().getDecorView(), id, text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The screen that from started last, opened. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// A NullPointerException here means nothing was started. Building the activity with the
		// started intent passes its extras on.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The code the server sent by SMS to phone, once sent. */
	static String smsTo(final String phone) throws Exception {
		// The code appears only once the backend has handled the request, so this waits before
		// reading it.
		waitFor(() -> server.Backend.sentCode(phone) != null);
		return server.Backend.sentCode(phone);
	}

	/** Taps button again while the screen answers with waiting (as it does until the code's reply is in). */
	static void tapWhile(final View button, final String waiting) throws Exception {
		waitFor(() -> {
			// The toast count is taken before each click. Waiting stops when a click shows no new
			// toast, or when the toast shown is no longer the waiting message, for example once
			// the code check has passed.
			int shown = ShadowToast.shownToastCount();
			button.performClick();
			return ShadowToast.shownToastCount() == shown || !waiting.equals(toast());
		});
	}

	/** Asks the backend directly, as another client would. */
	static JSONObject server(String path, String body) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the form body. The \A delimiter
		// reads the whole reply as one token, which must be a single JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(Config.URL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	static JSONObject serverLogin(String phone, String password) throws Exception {
		// The password is URL-encoded because it may hold & or =, as in new=4&56, which would
		// otherwise split the form fields.
		return server("app/account!loginApp", "phone=" + phone + "&password=" + URLEncoder.encode(password, "UTF-8"));
	}

	/** A fresh account on the server, logged in here from the server's login reply; returns its phone. */
	static String loggedInNewAccount(String password) throws Exception {
		String phone = newPhone();
		server("app/account!regist", "phone=" + phone + "&password=" + password + "&repassword=" + password);
		// The login reply goes through the app's own parser, so preferences end up as after a real
		// login without using the screens.
		ParseDatas.parseLogin(RuntimeEnvironment.getApplication(), serverLogin(phone, password).toString());
		return phone;
	}

	static String pref(String key) {
		// Unset keys read as "", so an empty userid means nobody is logged in.
		return AppSettings.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}

	static MainAcitity mineTab() throws Exception {
		final MainAcitity main = CultureNewsTest.home();
		click(main, R.id.index_person);
		// The wait lasts until the mine tab's exist_ll view is in the hierarchy.
		waitFor(() -> main.findViewById(R.id.exist_ll) != null);
		return main;
	}

	@Test
	public void registersFromTheMineTabWithTheSentCode() throws Exception {
		MainAcitity main = mineTab();
		click(main, R.id.login);
		LoginingActivity login = next(main, LoginingActivity.class);
		click(login, R.id.regist_btn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		String phone = newPhone();
		type(reg, R.id.name, phone);
		click(reg, R.id.codeBtn);
		String code = smsTo(phone);
		type(reg, R.id.pwd, "12345");
		click(reg, R.id.btn);
		// The length check runs before the code is looked at, so the code does not matter for this
		// step.
		assertEquals("密码长度小于6位", toast());
		type(reg, R.id.pwd, "lvyou&2024");
		// Adding a digit makes the code wrong for sure.
		type(reg, R.id.code, code + "0");
		click(reg, R.id.btn);
		assertEquals("验证码错误", toast());

		type(reg, R.id.code, code);
		tapWhile(reg.findViewById(R.id.btn), "验证码错误");
		waitFor(() -> "注册成功".equals(toast()));
		// The screen moves on to login after a delay, so the looper is advanced two seconds before
		// next() looks for the started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginingActivity again = next(reg, LoginingActivity.class);
		assertEquals(phone, pref("userid"));
		JSONObject account = serverLogin(phone, "lvyou&2024").getJSONObject("data");
		// A fresh account is expected to get its phone number as its nick.
		assertEquals(phone, account.getString("nick"));
		// the same password logs in here
		type(again, R.id.phone, phone);
		type(again, R.id.pwd, "lvyou&2024");
		click(again, R.id.logn_btn);
		waitFor(() -> "登录成功！".equals(toast()));
	}

	@Test
	public void registerRejectsBadPhoneAndTakenPhone() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A ten-digit number is refused before any code is asked for.
		type(reg, R.id.name, "1380000000");
		click(reg, R.id.codeBtn);
		assertEquals("手机号码不正确", toast());

		// the code is checked on the phone; the server still refuses a phone that has an account
		type(reg, R.id.name, "13800000002");
		click(reg, R.id.codeBtn);
		type(reg, R.id.code, smsTo("13800000002"));
		type(reg, R.id.pwd, "654321");
		tapWhile(reg.findViewById(R.id.btn), "验证码错误");
		waitFor(() -> "注册失败".equals(toast()));
		// The seeded password still works, so the refused registration left the account unchanged.
		assertEquals("success", serverLogin("13800000002", "123456").getString("status"));
	}

	@Test
	public void logsInFromTheMineTab() throws Exception {
		MainAcitity main = mineTab();
		click(main, R.id.login);
		LoginingActivity login = next(main, LoginingActivity.class);
		type(login, R.id.phone, "13800000002");
		type(login, R.id.pwd, "123456");
		click(login, R.id.logn_btn);
		waitFor(() -> "登录成功！".equals(toast()));
		// A successful login finishes the login screen and opens the main screen, filling the user
		// preferences from the seeded account.
		assertTrue(login.isFinishing());
		next(login, MainAcitity.class);
		assertEquals("u2", pref("userid"));
		assertEquals("秦岭背包客", pref("usernick"));
		assertEquals("13800000002", pref("userphone"));
	}

	@Test
	public void loginChecksPhonePasswordAndTheServerAnswer() throws Exception {
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		// The checks run in order: a nine-digit phone, then a five-character password, then a
		// well-formed but wrong password that only the server rejects.
		type(login, R.id.phone, "138000000");
		type(login, R.id.pwd, "123456");
		click(login, R.id.logn_btn);
		assertEquals("手机号码不正确", toast());
		type(login, R.id.phone, "13800000002");
		type(login, R.id.pwd, "12345");
		click(login, R.id.logn_btn);
		assertEquals("密码长度小于6位", toast());
		type(login, R.id.pwd, "1234567");
		click(login, R.id.logn_btn);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		// After the server's refusal the screen stays open and no user is stored.
		assertFalse(login.isFinishing());
		assertEquals("", pref("userid"));
	}

	@Test
	public void loginGateReturnsToTheScreenThatOpenedIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdviceVideoDetailsActivity.class);
		AdviceVideoDetailsActivity video = Robolectric.buildActivity(AdviceVideoDetailsActivity.class,
				intent.putExtra("code", "v1")).setup().get();
		click(video, R.id.title_edit_img);
		// Without a user, the edit button shows a dialog whose godenglu button opens the login
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.godenglu).performClick();
		LoginingActivity login = next(video, LoginingActivity.class);
		type(login, R.id.phone, "13800000003");
		type(login, R.id.pwd, "123456");
		click(login, R.id.logn_btn);
		waitFor(() -> "登录成功！".equals(toast()));
		assertTrue(login.isFinishing());
		// Logging in from that gate only finishes, starting nothing, so control returns to the
		// video screen below it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("u3", pref("userid"));
	}

	@Test
	public void unknownQqAccountIsBoundToAPhone() throws Exception {
		// Building the id from newPhone makes it unknown to the server, which leads to the binding
		// screen.
		String thirdId = "qq-" + newPhone();
		ShareSDK.setTestUser(QZone.NAME, thirdId, "终南山人", "http://qzapp.example/head.png");
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		click(login, R.id.qqLogin);
		// The third-party sign-in reports back asynchronously, so the wait lasts until some screen
		// has been started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		BinddingPhoneActivitys bind = next(login, BinddingPhoneActivitys.class);
		String phone = newPhone();
		type(bind, R.id.phone, phone);
		click(bind, R.id.codeBtn);
		type(bind, R.id.code, smsTo(phone));
		tapWhile(bind.findViewById(R.id.btn), "验证码错误");
		waitFor(() -> "绑定成功".equals(toast()));
		next(bind, MainAcitity.class);
		assertEquals(phone, pref("userphone"));
		assertEquals("终南山人", pref("usernick"));

		// the server now knows the QQ account: it logs straight in
		JSONObject known = server("app/account!checkAccount", "thirdId=" + thirdId);
		// Asked by third-party id, the server now returns the id of the user just stored.
		assertEquals(pref("userid"), known.getJSONObject("data").getString("id"));
	}

	@Test
	public void boundWeiboAccountLogsStraightIn() throws Exception {
		// This Weibo id is expected to be bound to u1 in the seeded data already, so sign-in goes
		// straight to the main screen.
		ShareSDK.setTestUser(SinaWeibo.NAME, "qq-demo-1", "长安游客", "http://weibo.example/head.png");
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		click(login, R.id.weiboLogin);
		waitFor(() -> login.isFinishing());
		next(login, MainAcitity.class);
		assertEquals("u1", pref("userid"));
		assertEquals("http://travel.example/upload/pic/blue.png", pref("userhead"));
	}

	@Test
	public void thirdPartySignInCancelledAndBindingChecks() throws Exception {
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		click(login, R.id.qqLogin);
		// This test sets no test user, and each sign-in is expected to end with its own
		// cancellation toast and no stored user.
		waitFor(() -> "已取消登陆".equals(toast()));
		click(login, R.id.weiboLogin);
		waitFor(() -> "登录已取消".equals(toast()));
		assertEquals("", pref("userid"));

		// binding checks the phone and the code before asking the server
		Intent i = new Intent(login, BinddingPhoneActivitys.class).putExtra("thirdId", "wb-x");
		BinddingPhoneActivitys bind = Robolectric.buildActivity(BinddingPhoneActivitys.class, i).setup().get();
		// The seven-digit phone is refused first; then a valid phone with a code that was never
		// sent is refused, all without a server call.
		type(bind, R.id.phone, "1390000");
		click(bind, R.id.btn);
		assertEquals("手机号码不正确", toast());
		type(bind, R.id.phone, newPhone());
		type(bind, R.id.code, "1234");
		click(bind, R.id.btn);
		assertEquals("验证码错误", toast());
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		String phone = newPhone();
		// The account is created through the server, so only the reset flow runs through the
		// screens.
		server("app/account!regist", "phone=" + phone + "&password=old123&repassword=old123");
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		click(login, R.id.forgetPwd);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.phone, phone);
		click(find, R.id.getcodeBtn);
		String code = smsTo(phone);
		type(find, R.id.pwd, "new=4&56");
		type(find, R.id.pwd2, "new465");
		click(find, R.id.commitBtn);
		// The two passwords are compared before the code is checked.
		assertEquals("您输入的密码不一致", toast());
		type(find, R.id.pwd2, "new=4&56");
		type(find, R.id.code, code + "0");
		click(find, R.id.commitBtn);
		assertEquals("验证码不正确", toast());

		type(find, R.id.code, code);
		tapWhile(find.findViewById(R.id.commitBtn), "验证码不正确");
		waitFor(() -> "密码修改成功".equals(toast()));
		next(find, LoginingActivity.class);
		assertEquals("success", serverLogin(phone, "new=4&56").getString("status"));
		// The new password logs in and the old one no longer does.
		assertEquals("failed", serverLogin(phone, "old123").getString("status"));
	}

	@Test
	public void resetFailsForAPhoneWithNoAccount() throws Exception {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// A short phone is refused before any code is requested.
		type(find, R.id.phone, "13912");
		click(find, R.id.getcodeBtn);
		assertEquals("请输入正确的手机号码", toast());
		// no code asked for: an empty code is refused
		String phone = newPhone();
		type(find, R.id.phone, phone);
		type(find, R.id.pwd, "abcdef");
		type(find, R.id.pwd2, "abcdef");
		// No code was requested and the code field is empty, so the screen refuses before asking
		// the server.
		click(find, R.id.commitBtn);
		assertEquals("验证码不正确", toast());
		// with the sent code, the server refuses the unknown phone
		click(find, R.id.getcodeBtn);
		type(find, R.id.code, smsTo(phone));
		tapWhile(find.findViewById(R.id.commitBtn), "验证码不正确");
		// With the real code the request reaches the server, which refuses a phone that has no
		// account.
		waitFor(() -> "修改密码失败".equals(toast()));
	}
}
