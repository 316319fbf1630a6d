/*
 * Robolectric tests of the account actions on the main screen's mine tab. They drive the real
 * views against the backend server started by AppTest and check the outcome in three places: the
 * screen, the stored preferences and a fresh login on the server. Helpers not defined here, such
 * as loggedInNewAccount, mineTab, next, click, type, pref, toast and serverLogin, come through the
 * static import of LoginTest and the AppTest base.
 */
package com.mirilia;

import static com.mirilia.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.MainAcitity;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J35-J37: log out, change the avatar, the nickname and the bound phone, on the 我的 tab. */
public class AccountTest extends AppTest {

	@Test
	public void logsOut() throws Exception {
		String phone = loggedInNewAccount("tuichu1");
		final MainAcitity main = mineTab();
		// exist_ll is the logout row; it must be visible for a logged-in user before it is
		// clicked.
		View exit = main.findViewById(R.id.exist_ll);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Logging out opens the login screen, puts back the default avatar and clears userid and
		// usernick, while the login screen's phone field keeps the number just used.
		LoginingActivity login = next(main, LoginingActivity.class);
		waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.top_ion)).getDrawable())
				.getCreatedFromResId() == R.drawable.top_icon);
		assertEquals("", pref("userid"));
		assertEquals("", pref("usernick"));
		assertEquals(phone, ((TextView) login.findViewById(R.id.phone)).getText().toString());
	}

	@Test
	public void changesTheAvatarFromTheGallery() throws Exception {
		// logged in from 我的: a new main screen opens above the first one, whose 我的 never opened its popup
		String phone = newPhone();
		// The account is registered directly on the server, so the login below goes through the UI
		// with an account that already exists.
		server("app/account!regist", "phone=" + phone + "&password=touxiang&repassword=touxiang");
		MainAcitity first = mineTab();
		click(first, R.id.login);
		LoginingActivity login = next(first, LoginingActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.pwd, "touxiang");
		click(login, R.id.logn_btn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainAcitity main = CultureNewsTest.homeLoaded(next(login, MainAcitity.class));
		click(main, R.id.index_person);
		waitFor(() -> main.findViewById(R.id.exist_ll) != null);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery is opened twice. After the cancelled pick, the next recorded activity must
		// be the gallery again, which proves the cancel started no crop; only the OK pick leads to
		// the crop request read below.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			click(main, R.id.top_ion);
			// xiangche is the gallery button in the avatar popup, reached through the last
			// PopupWindow that Robolectric recorded.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.xiangche).performClick();
			IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
			shadowOf(main).receiveResult(gallery.intent, result, new Intent().setData(picked));
		}

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop is asked for a 500-pixel output width, so the returned bitmap is made 500×500
		// to match.
		assertEquals(500, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 80, 30));
		// a crop that comes back without a picture changes nothing
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Only this reply, with the Bitmap in the data extra, starts the upload; the test then
		// waits for the success toast.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor(() -> "头像修改成功".equals(toast()));
		ImageView avatar = (ImageView) main.findViewById(R.id.top_ion);
		// assertSame proves the avatar shows the exact Bitmap returned by the crop, not a reloaded
		// copy.
		assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		String logo = serverLogin(phone, "touxiang").getJSONObject("data").getString("logoimg");
		// The logoimg returned by a new login must match the stored userhead, so the upload
		// changed the account on the server.
		assertEquals("http://tour.example/" + logo, pref("userhead"));
		// temps.jpg in external storage is compared byte for byte with the image served at the
		// userhead URL.
		byte[] sent = Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory() + "/temps.jpg"));
		try (InputStream stored = new URL(pref("userhead")).openStream()) {
			assertArrayEquals(sent, stored.readAllBytes());
		}
	}

	@Test
	public void changesTheNickname() throws Exception {
		String phone = loggedInNewAccount("nicheng");
		final MainAcitity main = mineTab();
		click(main, R.id.edit_img1);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with an empty field only toasts the enter-name prompt, synchronously, with no
		// server call awaited.
		d.findViewById(R.id.sures).performClick();
		assertEquals("请输入用户名", toast());
		// The new name holds non-ASCII text and a space, and must come back unchanged on screen,
		// in preferences and from the server.
		type(d.getWindow().getDecorView(), R.id.edittext, "渭水 行客");
		d.findViewById(R.id.sures).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("渭水 行客", ((TextView) main.findViewById(R.id.login)).getText().toString());
		assertEquals("渭水 行客", pref("usernick"));
		assertEquals("渭水 行客", serverLogin(phone, "nicheng").getJSONObject("data").getString("nick"));
	}

	@Test
	public void changesTheBoundPhoneWithTheSentCode() throws Exception {
		loggedInNewAccount("shouji1");
		final MainAcitity main = mineTab();
		click(main, R.id.edit_img2);
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		// A four-digit number fails the app's format check, and the error toast appears at once,
		// before any server reply.
		type(root, R.id.sphonereset, "1390");
		d.findViewById(R.id.getCodeBtn).performClick();
		assertEquals("手机号码格式不正确", toast());
		// A number that is already registered passes the format check but is refused by the
		// server, so that toast has to be waited for.
		type(root, R.id.sphonereset, "13800000001");
		d.findViewById(R.id.getCodeBtn).performClick();
		waitFor(() -> "该手机号码已注册！".equals(toast()));

		String phone = newPhone();
		type(root, R.id.sphonereset, phone);
		// Confirming before any code is typed gives the enter-code prompt.
		d.findViewById(R.id.psure_btn).performClick();
		assertEquals("请输入验证码", toast());
		d.findViewById(R.id.getCodeBtn).performClick();
		String code = smsTo(phone);
		// The wrong code is the real one with a digit appended, so it differs only by its last
		// character.
		type(root, R.id.eidtcode, code + "0");
		tapWhile(d.findViewById(R.id.psure_btn), "请输入验证码");
		assertEquals("验证码错误", toast());
		type(root, R.id.eidtcode, code);
		// the code holds only for the number it was sent to
		type(root, R.id.sphonereset, newPhone());
		// The toast record is reset so the assertion below reads the toast from this tap and not
		// the earlier one with the same text.
		ShadowToast.reset();
		d.findViewById(R.id.psure_btn).performClick();
		assertEquals("验证码错误", toast());
		type(root, R.id.sphonereset, phone);
		d.findViewById(R.id.psure_btn).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		// The new number shows on the screen, replaces userid, logs in with the old password and
		// still shows when the mine tab is opened again.
		assertEquals(phone, ((TextView) main.findViewById(R.id.phone)).getText().toString());
		assertEquals(phone, pref("userid"));
		assertEquals("success", serverLogin(phone, "shouji1").getString("status"));
		assertEquals(phone, ((TextView) mineTab().findViewById(R.id.phone)).getText().toString());
	}
}
