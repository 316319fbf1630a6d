/*
 * End-to-end Robolectric tests for the culture, travel news and travel video screens. Each test
 * opens a list from Home or builds it directly, waits until the asynchronous reply fills its
 * ListView, and compares the rows shown with rows read from the seeded data through HomeTest
 * helpers. The static helpers are also used by other test classes: home and homeLoaded wait for
 * Home's sections, next builds whichever activity was last started, and popup, pick and find drive
 * the latest PopupWindow. Menus, searches and paging are driven through the same views a user
 * taps, so each step waits for its load before the next tap.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirilia.activity.AdviceVideoActivity;
import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.activity.CultureActivity;
import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.TravelNewsActivity;
import com.mirilia.activity.TravelNewsDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** J19 culture, J20 travel news, J21 travel videos. Expected rows come from the stand-in's data file. */
public class CultureNewsTest extends AppTest {

	/** Home, once its sections have loaded. */
	static MainAcitity home() throws Exception {
		// setup() takes the activity through create, start and resume, so its section requests
		// have already gone out before homeLoaded starts waiting.
		return homeLoaded(Robolectric.buildActivity(MainAcitity.class).setup().get());
	}

	/** Waits for Home's sections: their replies reach Home even after another tab has replaced it. */
	static MainAcitity homeLoaded(final MainAcitity main) throws Exception {
		// Both the category ListView adapter and at least one ViewPager page must exist, because
		// tapTile reads page 0 of that pager and would find no GridView before then.
		waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getAdapter() != null
				&& ((ViewPager) main.findViewById(R.id.home_select_vp)).getChildCount() > 0);
		return main;
	}

	/** Taps the Home category tile with the given name. */
	static void tapTile(MainAcitity main, String name) {
		// Only the pager's first page is searched, so a name that is on no tile there clicks
		// nothing, and a following next call then gets a null intent.
		GridView page = (GridView) ((ViewPager) main.findViewById(R.id.home_select_vp)).getChildAt(0);
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			View tile = page.getAdapter().getView(i, null, page);
			if (name.equals(((TextView) tile.findViewById(R.id.title1)).getText().toString())) {
				tile.findViewById(R.id.class_item).performClick();
			}
		}
	}

	/** Builds the screen the activity last started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, and building the screen
		// with that same intent passes on its extras, such as the item code.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static PopupWindow popup() {
		// This returns the latest popup the application shadow recorded, which can be an earlier
		// menu that is already dismissed; callers that opened a menu before therefore also wait
		// for isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the entry with this text in the popup menu on screen. */
	static void pick(String entry) {
		// The entry text is the assertion message, so a failure names the menu entry that was
		// missing.
		View found = find(popup().getContentView(), entry);
		assertNotNull(entry, found);
		found.performClick();
	}

	/**
	 * Depth-first search that returns the first TextView, or subclass, whose text equals entry
	 * exactly. For a view that is not a ViewGroup, the loop condition fails on its first check and
	 * null comes back.
	 */
	private static View find(View v, String entry) {
		if (v instanceof TextView && entry.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), entry);
			if (f != null) return f;
		}
		return null;
	}

	/** The given key of the first n seeded rows that match. */
	static List<String> seeded(String table, Predicate<JSONObject> match, int n, String key) throws Exception {
		// Rows are visited in seed order and only matching rows are added until n are held.
		// Callers pass 8 for what the first page shows and 99 for every row.
		List<String> out = new ArrayList<>();
		for (JSONObject r : HomeTest.rows(table)) if (match.test(r) && out.size() < n) out.add(r.getString(key));
		return out;
	}

	static JSONObject row(String table, String id) throws Exception {
		// Linear search by id. An unknown id fails the test with the id as its message instead of
		// returning null.
		for (JSONObject r : HomeTest.rows(table)) if (r.getString("id").equals(id)) return r;
		throw new AssertionError(id);
	}

	// ---- J19

	@Test
	public void cultureFromHomeListsTheItemsAndARowOpensTheItem() throws Exception {
		MainAcitity main = home();
		tapTile(main, "文化");
		final CultureActivity list = next(main, CultureActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		// The first page must equal the first eight seeded names in seed order, so the list shows
		// the rows unsorted.
		assertEquals(seeded("culture", r -> true, 8, "name"), HomeTest.texts(rows, R.id.culture_item_name));

		// Seed row 1 is the item in visible row 1 only because the assertion above proved that the
		// list keeps seed order.
		JSONObject item = HomeTest.rows("culture").get(1);
		HomeTest.row(rows, 1).performClick();
		final CultureDetailActivity detail = next(list, CultureDetailActivity.class);
		waitFor(() -> text(detail, R.id.title_txt).length() > 0);
		assertEquals(item.getString("name"), text(detail, R.id.title_txt));
		assertEquals(item.getString("address"), text(detail, R.id.address_tv));
		assertEquals(item.getString("phone"), text(detail, R.id.phone_num_txt));
		// The image count is the length of the pics array followed by 张; three pictures would show
		// "3张".
		assertEquals(item.getJSONArray("pics").length() + "张", text(detail, R.id.img_num_txt));
	}

	@Test
	public void cultureTypeMenuShowsTheTypesAndFiltersTheList() throws Exception {
		// Built without an Intent, so the list loads with no type chosen.
		final CultureActivity list = Robolectric.buildActivity(CultureActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		list.findViewById(R.id.all_class_linear).performClick();
		// A non-null popup is enough here because this is the first menu opened in this test.
		waitFor(() -> popup() != null);
		// Row 1 of the basic table supplies both the menu label (name) and the code (item) that
		// culture rows carry, so the filtered list is the first eight culture rows with that item.
		JSONObject type = HomeTest.rows("basic").get(1);
		String item = type.getString("item");
		pick(type.getString("name"));
		List<String> expected = seeded("culture", r -> r.optString("item").equals(item), 8, "name");
		waitFor(() -> HomeTest.texts(rows, R.id.culture_item_name).equals(expected));

		// a type picked after a search keeps the searched text
		((EditText) list.findViewById(R.id.seacher_edit)).setText("安");
		list.findViewById(R.id.seacher_img).performClick();
		// Under the type from basic row 1, the search leaves nothing to show.
		waitFor(() -> HomeTest.texts(rows, R.id.culture_item_name).isEmpty());
		list.findViewById(R.id.all_class_linear).performClick();
		// isShowing is needed this time, because popup() already returns the first, dismissed
		// menu.
		waitFor(() -> popup().isShowing());
		JSONObject other = HomeTest.rows("basic").get(0);
		pick(other.getString("name"));
		List<String> found = seeded("culture", r -> r.optString("item").equals(other.optString("item"))
				&& r.optString("name").contains("安"), 8, "name");
		// Exactly one seeded row has basic row 0's item and also contains the searched character,
		// so the list must apply both the type and the kept search text.
		assertEquals(1, found.size());
		waitFor(() -> HomeTest.texts(rows, R.id.culture_item_name).equals(found));
	}

	// ---- J20

	@Test
	public void newsFromHomeListsNewestFirstAndAnArticleShowsAndShares() throws Exception {
		MainAcitity main = home();
		main.findViewById(R.id.travel_news_relative).performClick();
		final TravelNewsActivity list = next(main, TravelNewsActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		// The ids and the titles come from the same newest-first ordering, so ids.get(2) is the
		// article in visible row 2.
		List<String> ids = HomeTest.newest("news", "", 8, "id");
		assertEquals(HomeTest.newest("news", "", 8, "title"), HomeTest.texts(rows, R.id.food_title_txt));

		JSONObject news = row("news", ids.get(2));
		HomeTest.row(rows, 2).performClick();
		final TravelNewsDetailsActivity article = next(list, TravelNewsDetailsActivity.class);
		waitFor(() -> text(article, R.id.travel_news_title).length() > 0);
		assertEquals(news.getString("title"), text(article, R.id.travel_news_title));
		assertEquals(news.getString("author"), text(article, R.id.travel_autor));
		// The date shown is the first ten characters of time with dashes turned into slashes, so a
		// time starting "yyyy-MM-dd" shows as "yyyy/MM/dd".
		assertEquals(news.getString("time").substring(0, 10).replace('-', '/'), text(article, R.id.travel_new_read_time));

		article.findViewById(R.id.title_right_img).performClick();
		// Share starts a chooser whose EXTRA_INTENT holds the send intent. That intent carries the
		// title as its subject, and as its text the title, a newline and a detail link ending in
		// the article id.
		Intent chooser = shadowOf(article).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(news.getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(news.getString("title") + "\nhttp://sx.travel.example/wap/news!detail?code=" + ids.get(2),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newsSearchShowsOnlyMatchingArticles() throws Exception {
		final TravelNewsActivity list = Robolectric.buildActivity(TravelNewsActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		((EditText) list.findViewById(R.id.seacher_edit)).setText("城");
		list.findViewById(R.id.seacher_img).performClick();
		List<String> expected = new ArrayList<>();
		// The expected result is every seeded title containing the character, newest first, with
		// 99 standing for all rows. More than one match is required, so a wrong order would be
		// noticed.
		for (String t : HomeTest.newest("news", "", 99, "title")) if (t.contains("城")) expected.add(t);
		assertTrue(expected.size() > 1);
		waitFor(() -> HomeTest.texts(rows, R.id.food_title_txt).equals(expected));
		// after that complete list, an empty search starts again at page 1 and pages on to the end
		((EditText) list.findViewById(R.id.seacher_edit)).setText("");
		list.findViewById(R.id.seacher_img).performClick();
		// After the empty search only the first eight titles show; loadMore then has to bring in
		// every remaining title.
		PlacesTest.waitRows(rows, R.id.food_title_txt, HomeTest.newest("news", "", 8, "title"));
		HomeTest.loadMore(list);
		PlacesTest.waitRows(rows, R.id.food_title_txt, HomeTest.newest("news", "", 99, "title"));

		// a month picked after a search keeps the searched word: no 季 article in January 2024
		((EditText) list.findViewById(R.id.seacher_edit)).setText("季");
		list.findViewById(R.id.seacher_img).performClick();
		List<String> season = new ArrayList<>();
		for (String t : HomeTest.newest("news", "", 99, "title")) if (t.contains("季")) season.add(t);
		PlacesTest.waitRows(rows, R.id.food_title_txt, season);
		// The sort menu has two levels: picking a year opens that year's month entries, so the two
		// picks have to happen in this order.
		list.findViewById(R.id.all_sort_linear).performClick();
		pick("2024年");
		pick("1月");
		waitFor(() -> HomeTest.texts(rows, R.id.food_title_txt).isEmpty());
	}

	// ---- J21

	@Test
	public void videoFromHomeListsTheVideosAndOnePlaysAndPauses() throws Exception {
		MainAcitity main = home();
		main.findViewById(R.id.advice_video_relative).performClick();
		final AdviceVideoActivity list = next(main, AdviceVideoActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		// The default video order is seed order; after loadMore the list holds every seeded video.
		assertEquals(seeded("videos", r -> true, 8, "title"), HomeTest.texts(rows, R.id.food_title_txt));

		// after the complete list, 降序 starts again at page 1 and pages on to the end
		HomeTest.loadMore(list);
		PlacesTest.waitRows(rows, R.id.food_title_txt, seeded("videos", r -> true, 99, "title"));
		list.findViewById(R.id.all_sort_linear).performClick();
		// 降序 switches to newest first, so only the first newest-first page shows until loadMore
		// runs again.
		pick("降序");
		PlacesTest.waitRows(rows, R.id.food_title_txt, HomeTest.newest("videos", "", 8, "title"));
		HomeTest.loadMore(list);
		PlacesTest.waitRows(rows, R.id.food_title_txt, HomeTest.newest("videos", "", 99, "title"));

		// After the re-sort, the fourth id of the newest-first ordering belongs to visible row 3.
		JSONObject video = row("videos", HomeTest.newest("videos", "", 4, "id").get(3));
		HomeTest.row(rows, 3).performClick();
		final AdviceVideoDetailsActivity watch = next(list, AdviceVideoDetailsActivity.class);
		waitFor(() -> text(watch, R.id.video_title).length() > 0);
		assertEquals(video.getString("title"), text(watch, R.id.video_title));
		// The description is the special field preceded by a tab.
		assertEquals("\t" + video.getString("special"), text(watch, R.id.video_desc));
		ShadowVideoView player = shadowOf((VideoView) watch.findViewById(R.id.surface_view));
		assertEquals("http://travel.example/" + video.getString("videourl"), player.getVideoURIString());
		// Robolectric never prepares media on its own, so the test calls the listener itself with
		// a null player to let the screen start playing. Each bofang tap then switches between
		// PAUSE and START.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		watch.findViewById(R.id.bofang).performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		watch.findViewById(R.id.bofang).performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void videoSourceMenuFiltersTheList() throws Exception {
		final AdviceVideoActivity list = Robolectric.buildActivity(AdviceVideoActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		list.findViewById(R.id.all_class_linear).performClick();
		waitFor(() -> popup() != null);
		// The first pick opens the 来源 group inside the menu and the second picks 网友. The expected
		// rows are those whose attrs JSON text contains "at8v2" with its quotes, so a longer code
		// that contains it does not match.
		pick("来源");
		pick("网友");
		List<String> expected = seeded("videos", r -> r.optJSONArray("attrs").toString().contains("\"at8v2\""), 8, "title");
		waitFor(() -> HomeTest.texts(rows, R.id.food_title_txt).equals(expected));

		// pulling down after a search reloads the searched videos
		((EditText) list.findViewById(R.id.seacher_edit)).setText("安");
		list.findViewById(R.id.seacher_img).performClick();
		List<String> found = seeded("videos", r -> r.optJSONArray("attrs").toString().contains("\"at8v2\"")
				&& r.optString("title").contains("安"), 8, "title");
		PlacesTest.waitRows(rows, R.id.food_title_txt, found);
		// Clearing the toast shadow lets the wait below see only the toast the refresh raises, and
		// the rows after the refresh must still be the searched ones.
		org.robolectric.shadows.ShadowToast.reset();
		HomeTest.refresh(list);
		waitFor(() -> HomeTest.toast() != null);
		assertEquals(found, HomeTest.texts(rows, R.id.food_title_txt));
	}

	@Test
	public void detailScreensShowTheServersMessageForAMissingItem() throws Exception {
		// One intent with an unknown code is reused for all three detail screens. Each wait
		// compares the exact text, so an earlier screen's toast cannot satisfy a later wait.
		Intent missing = new Intent().putExtra("code", "none");
		Robolectric.buildActivity(CultureDetailActivity.class, missing).setup();
		waitFor(() -> "内容不存在".equals(HomeTest.toast()));
		Robolectric.buildActivity(TravelNewsDetailsActivity.class, missing).setup();
		waitFor(() -> "资讯不存在".equals(HomeTest.toast()));
		Robolectric.buildActivity(AdviceVideoDetailsActivity.class, missing).setup();
		waitFor(() -> "视频不存在".equals(HomeTest.toast()));
	}
}
