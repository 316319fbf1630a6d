/*
 * Tests comments on the place detail screens against the backend. A comment is written in
 * WriteCommentActivity with a face and some text, then sent, and it must head both the detail
 * screen's list and the server's list. An anonymous user goes through the notice dialog first, and
 * the full comment list loads ten rows per page. The static helpers call the server through the
 * app's own HttpHelper, create logged-in users, read toasts and render list rows; Robolectric does
 * not start activities or pass results back, so each test builds the started screens and hands
 * their results back by hand.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.CommentListActivity;
import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.WriteCommentActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTest {

	/** Posts to the backend through the app's own client and returns its reply. */
	static JSONObject call(String path, String params) throws Exception {
		// A one-element array lets the callback lambda pass the reply out, and waitFor idles the
		// main looper until the callback has filled it.
		final String[] reply = new String[1];
		HttpHelper.doPostAsyn(Config.URL + path, params, r -> reply[0] = r);
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** Registers a fresh account and stores the login reply as LoginingActivity does; returns it. */
	static JSONObject freshLogin() throws Exception {
		// Builds a 139 number from the microsecond clock modulo 10^8, padded to eight digits, so
		// every run registers a new phone; for example, 12,345,678,901 µs gives 13945678901.
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		assertEquals("success", call("app/account!regist", "/&phone=" + phone + "&password=123456&repassword=123456").getString("status"));
		JSONObject u = call("app/account!loginApp", "/&phone=" + phone + "&password=123456").getJSONObject("data");
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "userid", u.getString("id"));
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "usernick", u.getString("nick"));
		// userhead is stored as a full URL: the logoimg path after a fixed host.
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "userhead", "http://travel.example/" + u.getString("logoimg"));
		return u;
	}

	static JSONArray serverComments(String code) throws Exception {
		// maxlength=100 with page 1 makes one call return the whole list, as long as it holds no
		// more than 100 comments.
		return call("app/information!queryCommentList", "/&code=" + code + "&maxlength=100&pageNumber=1").getJSONArray("data");
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the text from the toast_message view of the app's custom toast layout; returns
		// null when no toast has been shown since the last reset.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/** {nick, content} of a comment row as the list draws it. */
	static String[] row(ListView list, int i) {
		// The adapter builds a fresh row view, so the texts are the ones it would draw, whether or
		// not the row is on screen.
		View v = list.getAdapter().getView(i, null, list);
		return new String[] {((TextView) v.findViewById(R.id.comment_item_name_txt)).getText().toString(),
				((TextView) v.findViewById(R.id.comment_item_desc_txt)).getText().toString()};
	}

	/** Writes a comment in the screen the detail started, hands its result back, returns the sent text. */
	private String writeComment(Activity detail, Intent started, String words, int stars) throws Exception {
		assertEquals(WriteCommentActivity.class.getName(), started.getComponent().getClassName());
		// The writing screen is built from the intent the detail screen fired and is set up
		// through onResume.
		final WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, started).setup().get();
		((RatingBar) write.findViewById(R.id.ratingbar)).setRating(stars);
		EditText edit = (EditText) write.findViewById(R.id.edit_comment);
		// a face from the panel, then the words
		write.findViewById(R.id.img_biaoqing_comment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The face panel is a ViewPager whose first child is the grid of the first page; clicking
		// item 0 inserts that face's code into the edit text.
		GridView faces = (GridView) ((ViewPager) write.findViewById(R.id.face_viewpager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		edit.append(words);
		String text = edit.getText().toString();
		// The text must be the inserted face, a bracketed f followed by two digits, and then the
		// typed words.
		assertTrue(text, text.matches("\\[f\\d\\d\\]" + words));
		write.findViewById(R.id.txt_lancher_comment).performClick();
		// Sending successfully finishes the writing screen; its result code and intent are then
		// given to the detail screen by hand.
		waitFor(() -> write.isFinishing());
		assertEquals(write.getString(R.string.comment_succuss), toast());
		shadowOf(detail).receiveResult(started, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		return text;
	}

	@Test
	public void loggedInCommentIsSavedAndShownFirst() throws Exception {
		JSONObject user = freshLogin();
		final FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", "b1")).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.listview);
		// Waits for the first comments to load before the count in brackets is compared with the
		// server's total.
		waitFor(() -> list.getAdapter().getCount() > 0);
		int total = serverComments("b1").length();
		assertEquals("(" + total + ")", ((TextView) detail.findViewById(R.id.comment_num_txt)).getText().toString());

		detail.findViewById(R.id.write_comment_txt).performClick();
		Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
		// An empty comment: the server's message shows and the screen stays open
		final WriteCommentActivity empty = Robolectric.buildActivity(WriteCommentActivity.class, started).setup().get();
		empty.findViewById(R.id.txt_lancher_comment).performClick();
		waitFor(() -> toast() != null);
		assertEquals("请填写评论内容", toast());
		assertFalse(empty.isFinishing());
		// The refused comment must leave the server's count unchanged.
		assertEquals(total, serverComments("b1").length());

		String text = writeComment(detail, started, "城墙&钟楼夜景100%美", 4);
		// The detail list shows at most three comments, so after the new one it holds three, with
		// the newest first.
		assertEquals(3, list.getAdapter().getCount());
		assertArrayEquals(new String[] {user.getString("nick"), text}, row(list, 0));
		assertEquals("(" + (total + 1) + ")", ((TextView) detail.findViewById(R.id.comment_num_txt)).getText().toString());
		Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_item_desc_txt)).getText();
		// The face code in the text is drawn as exactly one ImageSpan in the row.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		JSONObject saved = serverComments("b1").getJSONObject(0);
		assertEquals(text, saved.getString("content"));
		assertEquals(user.getString("nick"), saved.getString("accountNick"));
		// The server keeps the rating from the bar, so 4 stars is stored as score 4.
		assertEquals(4, saved.getInt("score"));
	}

	@Test
	public void anonymousCommentGoesThroughTheLoginDialog() throws Exception {
		// No login is done in this test, so writing a comment first opens the notice dialog.
		final CultureDetailActivity detail = Robolectric.buildActivity(CultureDetailActivity.class,
				new Intent().putExtra("code", "c1")).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		int shown = list.getAdapter().getCount();

		detail.findViewById(R.id.write_comment_txt).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(detail.getString(R.string.notice), ((TextView) dialog.findViewById(R.id.text_tishi)).getText().toString());
		// anombook chooses to comment anonymously, which starts the writing screen for a result.
		dialog.findViewById(R.id.anombook).performClick();
		String text = writeComment(detail, shadowOf(detail).getNextStartedActivityForResult().intent, "匿名也想说两句", 2);

		// The list holds at most three rows: with fewer shown before, it grows by one, and
		// otherwise it stays at three.
		assertEquals(Math.min(shown + 1, 3), list.getAdapter().getCount());
		// Anonymous comments are shown and saved with the fixed nick checked here.
		assertArrayEquals(new String[] {"匿名", text}, row(list, 0));
		JSONObject saved = serverComments("c1").getJSONObject(0);
		assertEquals(text, saved.getString("content"));
		assertEquals("匿名", saved.getString("accountNick"));
	}

	@Test
	public void moreCommentsListsAllPageByPage() throws Exception {
		// With no comments for b60, the more link reads no_comment and cannot be clicked.
		final FoodDetailActivity empty = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", "b60")).setup().get();
		final TextView more = (TextView) empty.findViewById(R.id.details_comment_more);
		waitFor(() -> empty.getString(R.string.no_comment).equals(more.getText().toString()));
		assertFalse(more.isClickable());

		int before = serverComments("b60").length();
		for (int i = 1; i <= 12; i++) {
			// Twelve comments with an empty userKey are added directly on the server, with scores
			// i % 6 running 1, 2, 3, 4, 5, 0 and then again.
			call("app/information!publishComment", "/&userKey=&comment.content=第" + i + "条&comment.score=" + (i % 6) + "&comment.parentId=b60");
		}
		JSONArray all = serverComments("b60");
		assertEquals(before + 12, all.length());

		// A second detail screen is built, because the first one loaded before these comments
		// existed.
		final FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", "b60")).setup().get();
		final TextView more2 = (TextView) detail.findViewById(R.id.details_comment_more);
		waitFor(() -> more2.isClickable());
		more2.performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), started.getComponent().getClassName());
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, started).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.list);
		// The first page holds ten rows; onLoadMore, called as a pull-up would call it, fetches
		// the rest.
		waitFor(() -> list.getAdapter().getCount() == 10);
		comments.onLoadMore((PullToRefreshLayout) comments.findViewById(R.id.refresh_view));
		waitFor(() -> list.getAdapter().getCount() == all.length());
		// Every row must match the server's list in the same order, so the pages were joined with
		// no gaps or repeats.
		for (int i = 0; i < all.length(); i++) {
			assertEquals(all.getJSONObject(i).getString("content"), row(list, i)[1]);
		}
	}
}
