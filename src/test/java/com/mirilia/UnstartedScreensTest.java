/*
 * Robolectric tests that open screens directly with buildActivity, each with its own intent
 * extras, and check their titles, popups, lists, audio playback and filter pickers. The small
 * helpers read shared Robolectric state. popup() returns the application's latest popup, and
 * broadcasts() returns every broadcast action sent so far. assertShownOver ties a popup to the
 * activity's window token, and picked() renders a PickerView onto a shadow canvas to find its
 * middle row. Expected list rows and banner dots come from places, names and banners, so they
 * follow the served data rather than fixed values. Records such as started or stopped services are
 * consumed in order as they are read.
 */
package com.mirilia;

import static com.mirilia.HomeTest.*;
import static com.mirilia.PlacesTest.places;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.FoodVoiceActivity;
import com.mirilia.activity.FunActivity;
import com.mirilia.activity.JiuDianAcitivity;
import com.mirilia.activity.QcrodeListActivity;
import com.mirilia.activity.SceneryActivity;
import com.mirilia.activity.ShoppingByTimeDetailActivity;
import com.mirilia.activity.ShowPayResult;
import com.mirilia.base.MyApplication;
import com.mirilia.service.MusicService;
import com.mirilia.view.PickerView;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens that nothing in the app starts, each opened from an explicit intent. */
public class UnstartedScreensTest extends AppTest {

	/**
	 * Returns only the most recently shown popup in the whole application, so once a second popup
	 * opens, the first can be reached only through a reference kept earlier.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Every screen tested here must contain the shared title bar; without R.id.title_txt_center,
	 * findViewById gives null and the cast chain throws.
	 */
	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_txt_center)).getText().toString();
	}

	/** The popup is a panel of this screen's own window. */
	private static void assertShownOver(Activity a, PopupWindow p) {
		assertTrue(p.isShowing());
		// The root view of a shown popup carries WindowManager.LayoutParams whose token is the
		// window it was attached to; comparing it with the decor view's token tells this screen's
		// window apart from any other.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams();
		assertSame(a.getWindow().getDecorView().getWindowToken(), lp.token);
	}

	private static int resId(ImageView v) {
		// Drawables have no equality by content, so icons are compared by the resource Robolectric
		// recorded when each drawable was inflated.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static List<String> broadcasts() {
		// The list is cumulative for the whole test, so assertions on it also see broadcasts sent
		// earlier in the same test.
		List<String> out = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) out.add(i.getAction());
		return out;
	}

	@Test
	public void payResultDimsTheScreenWhileThePaymentChoiceIsOpen() {
		ShowPayResult pay = Robolectric.buildActivity(ShowPayResult.class).setup().get();
		assertEquals("预定", title(pay));
		pay.findViewById(R.id.btn).performClick();
		PopupWindow choice = popup();
		assertShownOver(pay, choice);
		assertNotNull(choice.getContentView().findViewById(R.id.zfb));
		// 0.4 is the dim level set while the choice is open; the 0.001 tolerance absorbs float
		// rounding.
		assertEquals(0.4f, pay.getWindow().getAttributes().alpha, 0.001f);
		choice.dismiss();
		// Only the popup's own dismiss ran before this check, so the full brightness must be
		// restored by the popup's dismiss handling, not by a screen button.
		assertEquals(1f, pay.getWindow().getAttributes().alpha, 0.001f);
		pay.findViewById(R.id.title_img_left).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void flashSaleDetailShowsItsTitleOverAnEmptyBanner() {
		ShoppingByTimeDetailActivity detail = Robolectric.buildActivity(ShoppingByTimeDetailActivity.class).setup().get();
		assertEquals("抢购详情", title(detail));
		// With no intent extras there is nothing to page through: the adapter is empty and no
		// indicator dots are added.
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.index_ll)).getChildCount());
		detail.findViewById(R.id.backpress).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void audioScreenShowsThePlaceMapAndDrivesThePlayer() throws Exception {
		final FoodVoiceActivity voice = Robolectric.buildActivity(FoodVoiceActivity.class,
				new Intent().putExtra("title", "大雁塔景区").putExtra("good_id", "b1")).setup().get();
		assertEquals("大雁塔景区", title(voice));
		final ImageView cover = (ImageView) voice.findViewById(R.id.audio_imag);
		// the image loader hands on its replies after a short delay
		waitFor(() -> {
			// Each poll advances the main looper clock by 100 ms so that delayed replies get
			// delivered. The cover passes only once it holds a drawable other than
			// R.drawable.moren_bg_b.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cover.getDrawable() != null && resId(cover) != R.drawable.moren_bg_b;
		});

		DataSource guide = DataSource.toDataSource("http://api.example/upload/voice/guide.wav");
		// MediaInfo(3500, 0) gives this source a 3500 ms duration and no preparation delay. It
		// must be registered before the service sets the source, because the shadow player looks
		// the info up at that moment.
		ShadowMediaPlayer.addMediaInfo(guide, new ShadowMediaPlayer.MediaInfo(3500, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records every shadow player created from now on; the last one is taken as the service's
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ImageView play = (ImageView) voice.findViewById(R.id.bofang);
		play.performClick();
		// The click only records a start request; Robolectric does not run the service, so the
		// test builds MusicService itself from this very intent below.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		// The icon switches to pause straight away, before any player exists.
		assertEquals(R.drawable.voice_pause, resId(play));
		// the spot's first audio guide plays, and its progress reaches this screen's bar
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create()
				.startCommand(0, 1);
		// startCommand(0, 1) passes flags 0 and start id 1; the guide URL must already be set and
		// playing when it returns.
		assertEquals(guide, players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		final SeekBar bar = (SeekBar) voice.findViewById(R.id.seekbar);
		// Advancing 1200 ms moves the shadow player's position past 1200 of its 3500 ms, which the
		// screen should mirror as the bar's progress and max.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		waitFor(() -> bar.getMax() == 3500 && bar.getProgress() >= 1200);
		// The service is destroyed first, so the pause below can only be seen as a broadcast, not
		// as a player state.
		service.destroy();
		play.performClick();
		assertEquals(R.drawable.voice_play, resId(play));
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		// Exactly these two actions in this order, so no broadcast was sent earlier in this test.
		assertEquals(Arrays.asList("com.mirilia.receiver.music.pause", "com.mirilia.receiver.music.seekto"), broadcasts());
		// Index 1 is the seekto broadcast, per the order asserted just above; 1500 is the value
		// passed as a user change.
		assertEquals(1500, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getIntExtra("progress", 0));

		// getNextStoppedService consumes the recorded stop, so the second screen's check below
		// sees only its own.
		voice.onBackPressed();
		assertEquals(MusicService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// the title's back button stops the audio too
		FoodVoiceActivity again = Robolectric.buildActivity(FoodVoiceActivity.class,
				new Intent().putExtra("title", "大雁塔景区").putExtra("good_id", "b1")).setup().get();
		// A fresh screen with the same extras tests the title bar's back button separately from
		// the system back press.
		again.findViewById(R.id.backpress).performClick();
		assertTrue(again.isFinishing());
		assertEquals(MusicService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void audioScreenOfAnUnknownPlaceShowsNoMap() throws Exception {
		final boolean[] done = new boolean[1];
		// Volley calls a finished listener for every request that ends, whether it succeeded or
		// failed, so done also turns true when the unknown place gets an error.
		RequestQueue.RequestFinishedListener<Object> finished = r -> done[0] = true;
		MyApplication.mQueue.addRequestFinishedListener(finished);
		FoodVoiceActivity voice = Robolectric.buildActivity(FoodVoiceActivity.class,
				new Intent().putExtra("title", "无此地").putExtra("good_id", "nowhere")).setup().get();
		try {
			waitFor(() -> done[0]);
		} finally {
			// The queue is static and shared with other tests, so the listener is removed even
			// when the wait fails.
			MyApplication.mQueue.removeRequestFinishedListener(finished);
		}
		// Runs whatever the reply posted to the main looper, so the image view shows its final
		// state before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) voice.findViewById(R.id.audio_imag)).getDrawable());
	}

	/** The text the picker draws in its middle row. */
	private static String picked(PickerView picker) {
		Canvas c = new Canvas();
		picker.draw(c);
		ShadowCanvas sc = shadowOf(c);
		String best = null;
		float dist = Float.MAX_VALUE;
		// Keeps the text whose baseline is closest to half the view's height. For example, with
		// height 500 the middle is 250, so a row drawn at y=260 wins over one at y=360. The result
		// is null if nothing was drawn.
		for (int i = 0; i < sc.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = sc.getDrawnTextEvent(i);
			if (Math.abs(e.y - picker.getHeight() / 2f) < dist) {
				dist = Math.abs(e.y - picker.getHeight() / 2f);
				best = e.text;
			}
		}
		return best;
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// All three events use x=10 and are 50 ms apart, a plain vertical drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
		// Lets any work the view posts after the release run before the picker is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void hotelSearchPicksACityAndSwitchesBetweenItsPopups() {
		JiuDianAcitivity hotel = Robolectric.buildActivity(JiuDianAcitivity.class).setup().get();
		assertEquals("酒店搜索", title(hotel));
		hotel.findViewById(R.id.address_ll).performClick();
		PopupWindow cities = popup();
		assertShownOver(hotel, cities);
		// Lets main-looper work posted when the popup opened run before the picker is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PickerView picker = (PickerView) cities.getContentView().findViewById(R.id.addressPicter);
		assertEquals("延安", picked(picker));
		// Assumes five visible rows. Dragging from 3*row up to row moves two row heights; with
		// height 500 that is from 300 to 100.
		float row = picker.getHeight() / 5f;
		drag(picker, 3 * row, row);
		assertEquals("咸阳", picked(picker));

		hotel.findViewById(R.id.jgxj_ll).performClick();
		PopupWindow price = popup();
		// Each popup is a separate window, and opening the price popup hides the city popup.
		assertNotSame(cities, price);
		assertFalse(cities.isShowing());
		assertShownOver(hotel, price);
		// The first back press only dismisses the open popup; the screen finishes only on the
		// second.
		hotel.onBackPressed();
		assertFalse(price.isShowing());
		assertFalse(hotel.isFinishing());
		hotel.onBackPressed();
		assertTrue(hotel.isFinishing());
	}

	@Test
	public void funListsThePlacesOfItsTypeAndSearchesThem() throws Exception {
		// item selects the place type and mark the banner set. They are matched by places("YU", …)
		// and banners("yulist", "") below.
		final FunActivity fun = Robolectric.buildActivity(FunActivity.class, new Intent().putExtra("title", "娱乐")
				.putExtra("item", "YU").putExtra("mark", "yulist")).setup().get();
		assertEquals("娱乐", title(fun));
		AdapterView<?> list = (AdapterView<?>) fun.findViewById(R.id.list);
		PlacesTest.waitRows(list, R.id.food_title_txt, places("YU", "", "", "", ""));
		final ViewGroup dots = (ViewGroup) fun.findViewById(R.id.layout_viewpager_indicator);
		// One indicator dot per banner; dots is checked for null because the layout may lack the
		// indicator.
		waitFor(() -> dots != null && dots.getChildCount() == banners("yulist", "").size());

		// a search after a load more shows the first page of its results
		loadMore(fun);
		// After a load more, every place of type YU is listed.
		PlacesTest.waitRows(list, R.id.food_title_txt, names("businesses", "item", "YU"));
		// Clears earlier toasts so that toast() reports only what the search shows.
		ShadowToast.reset();
		((EditText) fun.findViewById(R.id.seacher_edit)).setText("场");
		fun.findViewById(R.id.seacher_img).performClick();
		PlacesTest.waitRows(list, R.id.food_title_txt, places("YU", "场", "", "", ""));
		// Guards against a search that matches one place or none, which would prove little about
		// replacing the list.
		assertTrue(places("YU", "场", "", "", "").size() > 1);
		assertEquals(fun.getString(R.string.data_complete), toast());
		// pulling down reloads the searched places
		ShadowToast.reset();
		refresh(fun);
		// The rows look the same before and after the refresh, so its end is detected by the toast
		// rather than by the list.
		waitFor(() -> toast() != null);
		assertEquals(places("YU", "场", "", "", ""), texts(list, R.id.food_title_txt));
		row(list, 0).performClick();
		Intent detail = shadowOf(fun).getNextStartedActivity();
		assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the business code, and the business found by that code must be
		// the first searched place.
		assertEquals(places("YU", "场", "", "", "").get(0), PlacesTest.business(detail.getStringExtra("code")).getString("name"));

		ShadowToast.reset();
		((EditText) fun.findViewById(R.id.seacher_edit)).setText("无此地");
		fun.findViewById(R.id.seacher_img).performClick();
		// A search with no match empties the list and still shows the data_complete toast.
		waitFor(() -> texts(list, R.id.food_title_txt).isEmpty());
		assertEquals(fun.getString(R.string.data_complete), toast());
	}

	@Test
	public void sceneryPagesThroughTheSightsAndOpensTheAreaPicker() throws Exception {
		final SceneryActivity scenery = Robolectric.buildActivity(SceneryActivity.class).setup().get();
		assertEquals(scenery.getString(R.string.food_scenery), title(scenery));
		AdapterView<?> list = (AdapterView<?>) scenery.findViewById(R.id.list);
		List<String> all = places("YOU", "", "", "", "");
		PlacesTest.waitRows(list, R.id.food_title_txt, all);
		final ViewGroup dots = (ViewGroup) scenery.findViewById(R.id.layout_viewpager_indicator);
		waitFor(() -> dots != null && dots.getChildCount() == banners("youlist", "").size());
		// No toast after the first load; data_complete appears only once a load more has brought
		// in every place.
		assertNull(toast());

		// onLoadMore is called directly with the screen's refresh layout instead of a pull
		// gesture, then the clock is advanced one second.
		scenery.onLoadMore((PullToRefreshLayout) scenery.findViewById(R.id.refresh_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The wait compares counts first, so the equality check below sees a finished list.
		waitFor(() -> texts(list, R.id.food_title_txt).size() == names("businesses", "item", "YOU").size());
		assertEquals(names("businesses", "item", "YOU"), texts(list, R.id.food_title_txt));
		assertEquals(scenery.getString(R.string.data_complete), toast());
		((EditText) scenery.findViewById(R.id.seacher_edit)).setText("山");
		scenery.findViewById(R.id.seacher_img).performClick();
		PlacesTest.waitRows(list, R.id.food_title_txt, places("YOU", "山", "", "", ""));
		// pulling down reloads the searched sights
		ShadowToast.reset();
		refresh(scenery);
		waitFor(() -> toast() != null);
		assertEquals(places("YOU", "山", "", "", ""), texts(list, R.id.food_title_txt));

		scenery.findViewById(R.id.all_area_linear).performClick();
		View content = popup().getContentView();
		assertTrue(popup().isShowing());
		AdapterView<?> left = (AdapterView<?>) content.findViewById(R.id.listview_left);
		AdapterView<?> right = (AdapterView<?>) content.findViewById(R.id.listview_right);
		// The left list holds 8 areas and the right list stays hidden until one of them is picked.
		assertEquals(8, left.getAdapter().getCount());
		assertEquals(View.GONE, right.getVisibility());
		// performItemClick(view, position, id) picks the fourth area, which fills and shows the
		// right list with 5 entries.
		left.performItemClick(row(left, 3), 3, 3);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(5, right.getAdapter().getCount());
	}

	@Test
	public void qrCodeListShowsItsTiles() {
		QcrodeListActivity qr = Robolectric.buildActivity(QcrodeListActivity.class).setup().get();
		assertEquals(qr.getString(R.string.qcrode), title(qr));
		AdapterView<?> grid = (AdapterView<?>) qr.findViewById(R.id.gridview);
		assertEquals(15, grid.getAdapter().getCount());
		// Index 14 is the last of the 15 tiles, so the adapter can build a view for its final
		// entry.
		assertNotNull(row(grid, 14));
		qr.findViewById(R.id.backpress).performClick();
		assertTrue(qr.isFinishing());
	}

	private static TextView cell(View content, int list, int i) {
		// Cells are direct children of each level's container, so index i is the i-th item of that
		// level.
		return (TextView) ((ViewGroup) content.findViewById(list)).getChildAt(i);
	}

	/**
	 * Runs the same three-level pick on any screen that has the filter layout ids clicktext, ll1,
	 * ll2 and ll3.
	 */
	private void filtrate(Class<? extends Activity> type) {
		Activity a = Robolectric.buildActivity(type).setup().get();
		a.findViewById(R.id.clicktext).performClick();
		PopupWindow p = popup();
		assertShownOver(a, p);
		View c = p.getContentView();
		// blue marks a picked cell and textcolor an unpicked one.
		int blue = a.getResources().getColor(R.color.blue);
		int plain = a.getResources().getColor(R.color.textcolor);
		// The first level has 20 cells, and the second level stays hidden until a first-level cell
		// is picked.
		assertEquals(20, ((ViewGroup) c.findViewById(R.id.ll1)).getChildCount());
		assertEquals(View.GONE, c.findViewById(R.id.ll2).getVisibility());

		cell(c, R.id.ll1, 3).performClick();
		// A second click on the same cell leaves it picked instead of toggling it off.
		cell(c, R.id.ll1, 3).performClick();
		assertEquals(blue, cell(c, R.id.ll1, 3).getCurrentTextColor());
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll2).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.ll3).getVisibility());
		cell(c, R.id.ll2, 1).performClick();
		assertEquals("深圳1", cell(c, R.id.ll2, 1).getText().toString());
		assertEquals(blue, cell(c, R.id.ll2, 1).getCurrentTextColor());
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll3).getVisibility());
		// Picking a third-level cell closes the popup and resets the choice: colours go back to
		// plain and the second level is hidden again.
		cell(c, R.id.ll3, 22).performClick();
		assertFalse(p.isShowing());
		assertEquals(plain, cell(c, R.id.ll1, 3).getCurrentTextColor());
		assertEquals(plain, cell(c, R.id.ll2, 1).getCurrentTextColor());
		assertEquals(View.GONE, c.findViewById(R.id.ll2).getVisibility());

		// After the reset, the first item of each list is picked and shown as such.
		a.findViewById(R.id.clicktext).performClick();
		// Uses the content view c kept from the first opening.
		cell(c, R.id.ll1, 0).performClick();
		assertEquals(blue, cell(c, R.id.ll1, 0).getCurrentTextColor());
		cell(c, R.id.ll2, 0).performClick();
		assertEquals(blue, cell(c, R.id.ll2, 0).getCurrentTextColor());
	}

	@Test
	public void bothFilterScreensPickThroughThreeLevels() {
		// Two classes with the same simple name in different packages must behave alike.
		filtrate(com.mirilia.activity.FiltrateActionActivity.class);
		filtrate(com.mirilia.FiltrateActionActivity.class);
	}
}
