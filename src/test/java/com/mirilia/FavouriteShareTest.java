/*
 * Tests the collect and share buttons of six detail screens described by the SCREENS table. open
 * builds each screen with its id extra and waits for the title, button picks that screen's button
 * ids, and seed reads the matching row straight from data.json under the server.dir property to
 * get the expected values. Collecting is tried first with no user, then on each screen with the
 * user id set after the screen opened, and finally the server's favourites list is read back and
 * compared as pid and item pairs. Sharing checks the chooser's send intent against the seed row.
 */
package com.mirilia;

import static com.mirilia.CommentTest.call;
import static com.mirilia.CommentTest.freshLogin;
import static com.mirilia.CommentTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.norvotro.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class FavouriteShareTest extends AppTest {

	/** Detail screens with a collect and a share button: class, id extra, seed id, seed table, item kind, title view. */
	private static final Object[][] SCREENS = {
			{FoodDetailActivity.class, "code", "b2", "businesses", null, R.id.title_txt},
			{CultureDetailActivity.class, "code", "c2", "culture", "LYWH", R.id.title_txt},
			{TravelLineActivity.class, "id", "a2", "activities", "ACTIVITY", R.id.title_tv},
			{TravelLineDetailActivity.class, "id", "r2", "routes", "ROUTE", R.id.title_txt},
			{AdviceVideoDetailsActivity.class, "code", "v2", "videos", "VIDEO", R.id.video_title},
			{TravelNoteDetailActivity.class, "code", "j2", "notes", "NOTE", R.id.title}};

	/** The seed row the backend stand-in serves for this screen. */
	private static JSONObject seed(Object[] s) throws Exception {
		// The whole data file is read and parsed again on every call; s[3] names the table to
		// search.
		File data = new File(System.getProperty("server.dir"), "data.json");
		JSONArray rows = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray((String) s[3]);
		for (int i = 0; i < rows.length(); i++) {
			if (s[2].equals(rows.getJSONObject(i).getString("id"))) {
				return rows.getJSONObject(i);
			}
		}
		// A seed id missing from the table fails the test with that id as its message.
		throw new AssertionError(s[2]);
	}

	/** Opens a detail screen and waits until its reply has filled the title. */
	private static Activity open(Object[] s) throws Exception {
		// s[1] is the extra key ("code" or "id") and s[2] its value, which is also the seed id
		// that seed looks up.
		final Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0],
				new Intent().putExtra((String) s[1], (String) s[2])).setup().get();
		final TextView title = (TextView) a.findViewById((Integer) s[5]);
		// A filled title means the reply has arrived, so later button taps act on loaded data.
		waitFor(() -> title.getText().length() > 0);
		return a;
	}

	private static View button(Activity a, boolean share) {
		// The note screen has its own share and collect ids; every other screen uses
		// title_right_img for share and title_edit_img for collect.
		if (a instanceof TravelNoteDetailActivity) {
			return a.findViewById(share ? R.id.title_right_img_share : R.id.title_right_img_collect);
		}
		return a.findViewById(share ? R.id.title_right_img : R.id.title_edit_img);
	}

	@Test
	public void collectFromEachDetailScreenSavesItsKind() throws Exception {
		Activity loggedOut = open(SCREENS[0]);
		// With no user id stored, collect shows the login_no dialog, whose godenglu button starts
		// LoginingActivity with whereFrom set to yuding.
		button(loggedOut, false).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(loggedOut.getString(R.string.login_no), ((TextView) dialog.findViewById(R.id.text_tishi)).getText().toString());
		dialog.findViewById(R.id.godenglu).performClick();
		Intent login = shadowOf(loggedOut).getNextStartedActivity();
		assertEquals(LoginingActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("yuding", login.getStringExtra("whereFrom"));

		JSONObject user = freshLogin();
		Set<String> expected = new HashSet<String>();
		Activity a = null;
		for (Object[] s : SCREENS) {
			// the user logs in after the screen opened
			AppSettings.setPrefString(loggedOut, "userid", "");
			a = open(s);
			AppSettings.setPrefString(loggedOut, "userid", user.getString("id"));
			ShadowToast.reset();
			button(a, false).performClick();
			waitFor(() -> toast() != null);
			assertEquals(a.getString(R.string.collect_succuss), toast());
			// The expected pair is the seed id and the kind. The food screen has no fixed kind
			// (null), so its kind is the item field of its seed row.
			expected.add(s[2] + " " + (s[4] != null ? s[4] : seed(s).getString("item")));
		}
		// Collecting the same item again: the server refuses and its message shows
		ShadowToast.reset();
		// a is the last screen of the loop, the note screen, which was already collected.
		button(a, false).performClick();
		waitFor(() -> toast() != null);
		assertEquals("已收藏", toast());

		JSONArray favs = call("app/account!queryFavList", "/&userKey=" + user.getString("id") + "&pageNumber=1").getJSONArray("data");
		Set<String> saved = new HashSet<String>();
		for (int i = 0; i < favs.length(); i++) {
			saved.add(favs.getJSONObject(i).getString("pid") + " " + favs.getJSONObject(i).getString("item"));
		}
		// Comparing sets ignores order, but it still requires exactly the six collected pairs, so
		// the refused duplicate must not have added a favourite.
		assertEquals(expected, saved);
	}

	@Test
	public void shareHandsTheScreensTitleTextAndLinkToTheChooser() throws Exception {
		for (Object[] s : SCREENS) {
			Activity a = open(s);
			button(a, true).performClick();
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			JSONObject e = seed(s);
			// The subject is the seed row's name, or its title when the row has no name.
			assertEquals(e.optString("name", e.optString("title")), send.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			// The text must contain special when the row has it, and otherwise content with every
			// HTML tag removed.
			assertTrue(text, text.contains(e.has("special") ? e.getString("special") : e.getString("content").replaceAll("<[^>]*>", "")));
			// (?s) lets .* cross newlines. The text must end with a newline followed by an http
			// link with no spaces that ends in "!detail?code=" and the seed id, optionally
			// followed by "&item=" and word characters.
			assertTrue(text, text.matches("(?s).*\\nhttp://[^ ]*!detail\\?code=" + s[2] + "(&item=\\w+)?"));
		}

		// A screen whose item the server does not know has nothing to share
		final FoodDetailActivity unknown = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", "b0")).setup().get();
		// b0 is not in the seed, so the screen gets an error toast. Share then shows only its
		// waiting toast and starts nothing.
		waitFor(() -> toast() != null);
		unknown.findViewById(R.id.title_right_img).performClick();
		assertEquals("正在获取分享数据...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}
}
