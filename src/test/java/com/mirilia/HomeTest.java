/*
 * Drives the home screen and the city picker under Robolectric and checks what they show against
 * expectations built from a JSON data file. The static helpers read tables from that file, filter
 * rows by city, sort them newest first and cap their number. The expected lists are then compared
 * with texts read from adapter views, with any list headers unwrapped. Other helpers read the
 * latest toast, find the banner page on screen and fake pull-to-refresh gestures. The tests change
 * the static place fields of MyApplication, and the @After method puts them back.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.FoodAroundActivity;
import com.mirilia.activity.HomeWebviewActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.adapter.HappyTravelAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.selectcity.SelectCityActivity;
import com.norvotro.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** J3 browse the home page, J4 pick a city or district. Expected rows come from the stand-in's data file. */
public class HomeTest extends AppTest {

	/**
	 * cityId and name are static, so a city picked in one test would otherwise carry into the next
	 * test in the same JVM and change what home() loads.
	 */
	@After
	public void forgetPlace() {
		MyApplication.cityId = "";
		MyApplication.name = "陕西";
	}

	// ---- helpers shared with PlacesTest

	static List<JSONObject> rows(String table) throws Exception {
		// The server.dir system property picks the folder, and stubs/server is used when it is
		// unset. The whole file is read as UTF-8 on every call, and asking for a table it lacks
		// throws JSONException.
		File f = new File(System.getProperty("server.dir", "stubs/server"), "data.json");
		JSONArray a = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getJSONArray(table);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	/**
	 * A linear scan of the areas table. An unknown area id yields "", which never equals a
	 * non-empty city, so rows with such an area drop out of a city filter.
	 */
	static String cityOf(String areaId) throws Exception {
		for (JSONObject a : rows("areas")) if (a.getString("id").equals(areaId)) return a.getString("cityId");
		return "";
	}

	/** The given key of rows in the city ("" = all), newest first, at most n. */
	static List<String> newest(String table, String city, int n, String key) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : rows(table)) {
			// Rows tied to an area take that area's city, and the others must carry cityId
			// themselves, or getString throws. Rows whose state is draft are left out of the
			// expectation.
			String c = r.has("areaId") ? cityOf(r.getString("areaId")) : r.getString("cityId");
			if ((city.isEmpty() || city.equals(c)) && !"draft".equals(r.optString("state"))) l.add(r);
		}
		// Descending order by plain string comparison of time, so all rows must use one sortable
		// time format. A row without time compares as "" and sorts last.
		Collections.sort(l, (a, b) -> b.optString("time").compareTo(a.optString("time")));
		List<String> out = new ArrayList<>();
		// Math.min keeps subList in range: n = 3 with only two matching rows yields two values.
		// The tests pass 99 to mean every row.
		for (JSONObject r : l.subList(0, Math.min(n, l.size()))) out.add(r.getString(key));
		return out;
	}

	/** The names of the rows of one table whose key equals value. */
	static List<String> names(String table, String key, String value) throws Exception {
		List<String> out = new ArrayList<>();
		// optString turns a missing key into "", so such rows match only when value is "".
		for (JSONObject r : rows(table)) if (r.optString(key).equals(value)) out.add(r.getString("name"));
		return out;
	}

	/** The text of one view in each row an adapter view shows (list headers left out). */
	static List<String> texts(AdapterView<?> list, int id) {
		Adapter a = list.getAdapter();
		// Unwrapping a HeaderViewListAdapter makes index 0 the first data row, so headers and
		// footers never shift positions or show up in the texts.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index, which leaves
			// the list's own on-screen rows untouched. The cast fails if id is not a TextView in
			// that row.
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** A data row of an adapter view (list headers left out). */
	static View row(AdapterView<?> list, int position) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// position counts data rows only, for the same unwrapping reason as texts.
		return a.getView(position, null, list);
	}

	/** The latest toast's text, plain or drawn by CustomToast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// No toast shown yet yields null, which makes equality checks against an expected message
		// fail instead of throwing.
		if (t == null) return null;
		return t.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/** The banner page on screen. */
	static View shownBanner(View root) {
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager lays its pages side by side, so the page on screen is the child whose left
			// edge equals the pager's scroll. With page width w and scrollX = w, the child at left
			// w is the one returned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no banner shown");
	}

	/** Pulls the screen's list up from its end, as a user loads more, and waits out the screen's delay. */
	static void loadMore(Activity screen) {
		// A negative step moves the finger upward, starting from the bottom of the list.
		pull(screen, -15);
	}

	/** Pulls the screen's list down from its top, as a user refreshes, and waits out the screen's delay. */
	static void refresh(Activity screen) {
		// A positive step moves the finger downward, starting from the top.
		pull(screen, 15);
	}

	private static void pull(Activity screen, int step) {
		ViewGroup pull = (ViewGroup) screen.findViewById(R.id.refresh_view);
		View content = pull.getChildAt(1);
		// A ListView jumps to its last item for a pull-up or its first for a pull-down. Any other
		// content is scrolled to 1 << 20, a value far past its end, so it settles at its bottom.
		if (content instanceof ListView) ((ListView) content).setSelection(step < 0 ? ((ListView) content).getCount() - 1 : 0);
		else content.scrollTo(0, step < 0 ? 1 << 20 : 0);
		// the header or footer of an earlier pull has gone back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// All 22 events share the down time t and are spaced 10 ms apart: DOWN at i = 0, MOVE for
		// 1 to 20, and UP at 21.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y runs from 400 toward 100 for step -15, or from 100 toward 400 for step 15. Each
			// run covers 20 × 15 = 300 px, and the UP repeats the last MOVE's y because min(i, 20)
			// caps at 20.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, (step < 0 ? 400 : 100) + step * Math.min(i, 20), 0));
		}
		// After the release the screen acts on a delay, so the main looper is advanced one second
		// before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static List<JSONObject> banners(String mark, String city) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : rows("banners")) {
			String area = b.getString("areaId");
			// A banner counts when its mark matches and one of three things holds: it has no area,
			// so it shows everywhere; no city is asked for, as on the province home; or its area
			// lies in the given city.
			if (b.getString("mark").equals(mark) && (area.isEmpty() || city.isEmpty() || city.equals(cityOf(area)))) l.add(b);
		}
		return l;
	}

	private MainAcitity home() throws Exception {
		// setup() runs the activity through create, start and resume. The wait lasts until both
		// the news list and the city grid have adapters, which is when their data has been bound.
		final MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getAdapter() != null
				&& ((AdapterView<?>) main.findViewById(R.id.gridView)).getAdapter() != null);
		return main;
	}

	// ---- J3

	@Test
	public void homeShowsTheBannerNewsVideosAndNotesOfTheProvince() throws Exception {
		MainAcitity main = home();
		List<JSONObject> banners = banners("index", "");
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_viewpager_indicator);
		// One indicator dot is expected per index banner.
		assertEquals(banners.size(), dots.getChildCount());
		assertEquals(newest("news", "", 3, "title"), texts((AdapterView<?>) main.findViewById(R.id.listview), R.id.food_title_txt));
		assertEquals(newest("videos", "", 3, "title"),
				texts((AdapterView<?>) main.findViewById(R.id.gridView_advice_video), R.id.video_title));
		// notes written during this run are newer than the data file's and come first
		List<String> notes = texts((AdapterView<?>) main.findViewById(R.id.listview_travel_note), R.id.travel_note_title);
		List<String> seeded = newest("notes", "", 99, "title");
		// fresh counts the leading notes that are not in the data file, such as notes written by
		// other tests earlier in the run.
		int fresh = 0;
		while (fresh < notes.size() && !seeded.contains(notes.get(fresh))) fresh++;
		assertEquals(3, notes.size());
		// The remaining slots must be the newest seeded notes in order. With fresh = 1, notes 1
		// and 2 must equal the first two seeded titles.
		assertEquals(seeded.subList(0, 3 - fresh), notes.subList(fresh, 3));
		// The grid is expected to list the cities whose provId is "36", in data file order.
		assertEquals(names("cities", "provId", "36"), texts((AdapterView<?>) main.findViewById(R.id.gridView), R.id.select_city_txt));
		assertEquals("陕西", ((TextView) main.findViewById(R.id.title_txt_left)).getText().toString());
		final ListView happy = (ListView) main.findViewById(R.id.listview_happy_travel_shanxi);
		waitFor(() -> happy.getAdapter().getCount() > 0);
		// The first page of businesses holds at most eight rows.
		assertEquals(Math.min(8, rows("businesses").size()), happy.getAdapter().getCount());
		// A row recycled from a place without a description shows the next place's description.
		GoodsJSONPojo plain = new GoodsJSONPojo();
		plain.setSpecial("");
		GoodsJSONPojo described = new GoodsJSONPojo();
		described.setSpecial("登高望远");
		HappyTravelAdapter places = new HappyTravelAdapter(main, new ArrayList<>(Arrays.asList(plain, described)));
		// Item 0 has an empty special, so its description view is hidden.
		View recycled = places.getView(0, null, happy);
		assertEquals(View.GONE, recycled.findViewById(R.id.happy_travel_desc).getVisibility());
		// Passing the row back as convertView must return that same view, so the adapter reuses
		// rows and has to set the description's visibility again for every item.
		assertSame(recycled, places.getView(1, recycled, happy));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.happy_travel_desc).getVisibility());

		shownBanner(main.findViewById(R.id.fragment_cycle_viewpager_content)).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeWebviewActivity.class.getName(), web.getComponent().getClassName());
		// A banner tap opens the web screen with the url of the first index banner.
		assertEquals(banners.get(0).getString("url"), web.getStringExtra("url"));
	}

	// ---- J4

	@Test
	public void pickingACityFromTheTitleShowsHomeForThatCity() throws Exception {
		MainAcitity main = home();
		// The left title view opens the picker. Its intent is taken and the picker is built from
		// it, so any extras reach the picker.
		main.findViewById(R.id.backpress).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		ActivityController<SelectCityActivity> picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup();
		final SelectCityActivity select = picker.get();
		final ListView cities = (ListView) select.findViewById(R.id.select_city_lv);
		waitFor(() -> cities.getAdapter().getCount() > 2);
		List<String> shown = new ArrayList<>();
		// The loop starts at 1 because row 0 holds the hot-city grid, which the test uses further
		// down. Rows 1 and on are the province name followed by its cities.
		for (int i = 1; i < cities.getAdapter().getCount(); i++) {
			shown.add(((TextView) row(cities, i).findViewById(R.id.select_city_txt)).getText().toString());
		}
		List<String> expected = names("cities", "provId", "36");
		expected.add(0, "陕西省");
		assertEquals(expected, shown);

		// Row 0 is the hot grid, row 1 the province and row 2 the first city, so the second city
		// in the data file sits at row 2 + 1 = 3.
		JSONObject city = rows("cities").get(1);
		row(cities, 2 + 1).findViewById(R.id.select_city_txt).performClick();
		// A pick stores the city's id and name in preferences and starts the main screen.
		assertEquals(city.getString("id"), AppSettings.getPrefString(select, "cityId", ""));
		assertEquals(city.getString("name"), AppSettings.getPrefString(select, "Name", ""));
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(MainAcitity.class.getName(), next.getComponent().getClassName());
		// In the hot grid only the first city acts; another keeps the city just picked.
		final AdapterView<?> hot = (AdapterView<?>) row(cities, 0).findViewById(R.id.select_city_recent_grid);
		waitFor(() -> hot.getAdapter() != null);
		// Tapping a hot-grid entry other than the first leaves the stored city unchanged and
		// starts nothing.
		row(hot, 1).performClick();
		assertEquals(city.getString("id"), AppSettings.getPrefString(select, "cityId", ""));
		assertNull(shadowOf(select).getNextStartedActivity());
		// Once closed, the picker no longer answers the app's city events.
		picker.pause().stop().destroy();
		// The latest dialog is captured so the check below can tell whether the event made a new
		// one.
		Object dialog = ShadowDialog.getLatestDialog();
		((MyApplication) RuntimeEnvironment.getApplication()).events.notifyMessage("EVENT_CITY_MESSAGE", "36");
		// The same dialog is still the latest, so the destroyed picker did not answer the event.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// The main screen is built from the picker's intent, so it starts on the picked city, and
		// its grid now lists that city's areas.
		final MainAcitity there = Robolectric.buildActivity(MainAcitity.class, next).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) there.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(city.getString("name"), ((TextView) there.findViewById(R.id.title_txt_left)).getText().toString());
		assertEquals(names("areas", "cityId", city.getString("id")), texts(grid, R.id.select_city_txt));
		assertEquals(newest("news", city.getString("id"), 3, "title"),
				texts((AdapterView<?>) there.findViewById(R.id.listview), R.id.food_title_txt));
	}

	@Test
	public void homeCityTileSwitchesTheCityAndADistrictTileOpensItsPlaces() throws Exception {
		MainAcitity main = home();
		final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView);
		final ListView happy = (ListView) main.findViewById(R.id.listview_happy_travel_shanxi);
		waitFor(() -> happy.getAdapter().getCount() > 0);
		// Every business is loaded first, so the city switch below has to replace the list instead
		// of appending to it. Each round waits until the count grows before loading more.
		while (happy.getAdapter().getCount() < rows("businesses").size()) {
			int n = happy.getAdapter().getCount();
			loadMore(main);
			waitFor(() -> happy.getAdapter().getCount() > n);
		}
		// Grid row 0 on the province home is the first city in the data file.
		JSONObject city = rows("cities").get(0);
		row(grid, 0).performClick();
		waitFor(() -> texts(grid, R.id.select_city_txt).equals(names("areas", "cityId", city.getString("id"))));
		// the city's first page replaces the province's businesses, and load more goes on from there
		List<String> there = newest("businesses", city.getString("id"), 99, "name");
		// The wait holds only once the list contains nothing but this city's businesses.
		waitFor(() -> there.containsAll(texts(happy, R.id.happy_travel_title)));
		assertEquals(8, happy.getAdapter().getCount());
		loadMore(main);
		waitFor(() -> happy.getAdapter().getCount() > 8);
		// After one load-more, sixteen distinct names with a count of sixteen show that no page
		// was repeated or kept from the province.
		assertEquals(16, new HashSet<>(texts(happy, R.id.happy_travel_title)).size());
		assertEquals(16, happy.getAdapter().getCount());
		assertTrue(there.containsAll(texts(happy, R.id.happy_travel_title)));
		assertEquals(city.getString("id"), AppSettings.getPrefString(main, "cityId", ""));
		assertEquals(city.getString("name"), ((TextView) main.findViewById(R.id.title_txt_left)).getText().toString());
		waitFor(() -> texts((AdapterView<?>) main.findViewById(R.id.listview), R.id.food_title_txt)
				.equals(newest("news", city.getString("id"), 3, "title")));

		// Grid row 1 is expected to match the second area in the data file, which holds only while
		// the file lists this city's areas first.
		JSONObject area = rows("areas").get(1);
		row(grid, 1).performClick();
		Intent around = shadowOf(main).getNextStartedActivity();
		assertEquals(FoodAroundActivity.class.getName(), around.getComponent().getClassName());
		assertEquals(area.getString("name"), around.getStringExtra("value"));
		assertEquals(area.getString("id"), around.getStringExtra("areaId"));
		// The district tap stores its area id in preferences as well as passing it in the intent.
		assertEquals(area.getString("id"), AppSettings.getPrefString(RuntimeEnvironment.getApplication(), "areaId", ""));

		// a city with nothing of the province (as its tile sends it) empties every section; the next city shows them again
		MyApplication app = (MyApplication) main.getApplication();
		// The city id here is one with no rows in any table, so every section is expected to hide
		// and the business list to empty.
		app.events.notifyMessage(true, "EVENT_HOME_MESSAGE", "3701");
		waitFor(() -> main.findViewById(R.id.listview).getVisibility() == View.GONE && happy.getAdapter().getCount() == 0);
		assertEquals(View.GONE, main.findViewById(R.id.happy_travel_txt).getVisibility());
		app.events.notifyMessage(true, "EVENT_HOME_MESSAGE", city.getString("id"));
		// Sending a real city afterwards must make every section visible again, with a fresh first
		// page of eight.
		waitFor(() -> main.findViewById(R.id.listview).getVisibility() == View.VISIBLE && happy.getAdapter().getCount() == 8);
		for (int id : new int[] {R.id.travel_news_relative, R.id.advice_video_relative, R.id.gridView_advice_video,
				R.id.travel_note_relative, R.id.listview_travel_note, R.id.happy_travel_txt}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertTrue(there.containsAll(texts(happy, R.id.happy_travel_title)));

		// a closed main screen's Home no longer hears a city pick
		Robolectric.buildActivity(MainAcitity.class).setup().destroy();
		// A main screen built and destroyed here must not leave the event handling in a state that
		// breaks this notification. The test fails only if the notification throws.
		app.events.notifyMessage(true, "EVENT_HOME_MESSAGE", city.getString("id"));
	}
}
