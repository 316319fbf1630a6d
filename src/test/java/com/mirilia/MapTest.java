/*
 * Robolectric tests for the map screens reached from a place's detail page: the route map with its
 * drive, transit and walk hand-offs, and the image-based voice map with its points, callouts and
 * audio. Each test builds a detail activity through detail(), taps an entry, and follows the
 * started intent with next(), which checks the target class before building it. text() flattens a
 * view tree into newline-joined strings so that whole screens can be compared as text. Fixes
 * written into MyApplication's static latitude and longitude outlive a test, so forgetTheFix
 * zeroes them after every test.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.GaoDeLocationsActivity;
import com.mirilia.activity.MapViedoWebviewActivity;
import com.mirilia.activity.ShoppingByTimeDetailNowUseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.drawmap.CommonDialog;
import com.mirilia.drawmap.SpotDetailCallout;
import com.mirilia.drawmap.StaticDetailMapViewActivity;
import com.mirilia.drawmap.TileView;
import com.mirilia.gaodemap.BasicNaviActivity;
import com.mirilia.gaodemap.RouteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MapTest extends AppTest {

	/** A business's detail page, once its reply has filled it. */
	static FoodDetailActivity detail(String code) throws Exception {
		// The title extra starts as the placeholder 景点 so that the wait below can tell when the
		// loaded reply has replaced it; setup() runs create, start and resume before the wait
		// begins.
		final FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", code).putExtra("title", "景点")).setup().get();
		// A reply whose title equals the placeholder would keep this wait from ending.
		waitFor(() -> !"景点".equals(((TextView) detail.findViewById(R.id.title_txt_center)).getText().toString()));
		return detail;
	}

	/** Opens the screen that the last tap on the given one started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so each call
		// needs a new tap; the intent must name a component, since getComponent() is read without
		// a null check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Depth-first walk: a TextView gives its text plus a newline, a ViewGroup joins its children
	 * in child order, and any other view gives the empty string; for example, a group holding
	 * TextViews "A" and "B" yields "A\nB\n", which callers trim.
	 */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/**
	 * A GPS-provider fix at the given coordinates, timestamped with the current wall-clock time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** The fix lives on in the app's statics; later tests start with none. */
	@After
	public void forgetTheFix() {
		MyApplication.latitude = 0;
		MyApplication.longitude = 0;
	}

	@Test
	public void getThereShowsTheDestinationFollowsTheDeviceAndHandsTheTripOn() throws Exception {
		// The shadow of this manager is used further down to enable GPS and to push fixes.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		FoodDetailActivity detail = detail("b2");
		detail.findViewById(R.id.go_to_here).performClick();
		GaoDeLocationsActivity map = next(detail, GaoDeLocationsActivity.class);
		// The map view is expected to render as text: the camera centre with six decimals and its
		// zoom, then a marker line that carries the destination's address.
		String shown = text(map.findViewById(R.id.bmapView));
		assertTrue(shown, shown.contains("(34.220000, 108.920000)  zoom 18.0"));
		assertTrue(shown, shown.contains("\u25CF (34.220000, 108.920000)  朱雀路14号"));
		assertEquals("古城墙", ((TextView) map.findViewById(R.id.title_txt_center)).getText().toString());

		// No fix yet: driving starts from "here" (0, 0).
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.map_drive).performClick();
		BasicNaviActivity navi = next(map, BasicNaviActivity.class);
		// The end point is the destination with trailing zeros dropped (34.22, not 34.220000).
		assertEquals("起点：当前位置\n终点：34.22,108.92", text(navi.findViewById(R.id.navi_view)).trim());

		// The device gets a fix, then moves; each 2 s report replaces the start.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The provider is enabled first, and the fix is then pushed; idling the looper for 2 s
		// delivers it into MyApplication.
		shadowOf(manager).simulateLocation(fix(34.25, 108.94));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(34.25, MyApplication.latitude, 1e-9);
		// The second fix must overwrite the first one, which is checked here through the new
		// longitude 108.95.
		shadowOf(manager).simulateLocation(fix(34.26, 108.95));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(108.95, MyApplication.longitude, 1e-9);

		// A new tap reads the latest fix, so the start becomes 34.26,108.95 rather than the first
		// fix or 当前位置.
		map.findViewById(R.id.map_drive).performClick();
		navi = next(map, BasicNaviActivity.class);
		assertEquals("起点：34.26,108.95\n终点：34.22,108.92", text(navi.findViewById(R.id.navi_view)).trim());

		// Transit and walk both open RouteActivity and differ by title; transit puts the address
		// in the goal field, while walk puts the place name.
		map.findViewById(R.id.map_transit).performClick();
		RouteActivity route = next(map, RouteActivity.class);
		assertEquals("公交路线", ((TextView) route.findViewById(R.id.title_txt_center)).getText().toString());
		assertEquals("朱雀路14号", text(route.findViewById(R.id.autotextview_roadsearch_goals)).trim());
		map.findViewById(R.id.map_walk).performClick();
		route = next(map, RouteActivity.class);
		assertEquals("步行路线", ((TextView) route.findViewById(R.id.title_txt_center)).getText().toString());
		assertEquals("古城墙", text(route.findViewById(R.id.autotextview_roadsearch_goals)).trim());

		// A detail whose reply brought no place (an item the server does not know) opens no map
		Object[][] gone = {{FoodDetailActivity.class, "code", "b0"}, {CultureDetailActivity.class, "code", "none"},
				{ShoppingByTimeDetailNowUseActivity.class, "id", "t0"}};
		// Each entry is {activity class, extra name, extra value}; that extra is the only one set,
		// so no title is passed.
		for (Object[] g : gone) {
			// Clears earlier toasts so that the wait below sees only the toast raised by this
			// activity's reply.
			ShadowToast.reset();
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) g[0],
					new Intent().putExtra((String) g[1], (String) g[2])).setup().get();
			// The reply for an unknown item raises a toast; its arrival shows the reply was
			// handled before the tap is made.
			waitFor(() -> ShadowToast.getLatestToast() != null);
			a.findViewById(R.id.go_to_here).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals("暂无位置信息", HomeTest.toast());
		}
	}

	@Test
	public void voiceMapPlacesItsPointsAndTheirCalloutsPlayAndStopTheAudio() throws Exception {
		// Gives the guide audio a 3000 ms duration and no preparation delay, so preparing succeeds
		// and playback completes after 3 s of looper time.
		DataSource guide = DataSource.toDataSource("http://travel.example/upload/voice/guide.wav");
		ShadowMediaPlayer.addMediaInfo(guide, new ShadowMediaPlayer.MediaInfo(3000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created, so the player that the callout creates
		// can be inspected later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		FoodDetailActivity detail = detail("b1");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.details_voice_realitive).getVisibility());
		detail.findViewById(R.id.details_voice_realitive).performClick();
		// Kept as a controller so that the end of the test can drive pause, stop and destroy.
		ActivityController<StaticDetailMapViewActivity> screen = Robolectric.buildActivity(StaticDetailMapViewActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		StaticDetailMapViewActivity map = screen.get();
		final TileView tiles = map.getTileView();
		// The image and the screen's own first marker, then the three points of the reply.
		waitFor(() -> tiles.getChildCount() == 5);
		// The extra 100 ms lets posted layout and placement run, so the markers have positions
		// before they are measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// Each point sits at its place on the image: anchored by its bottom centre.
		View image = tiles.getChildAt(0);
		assertTrue(image.getWidth() > 0);
		// Scale maps image pixels to the shown width, and the height must follow at a ratio of 2
		// to 1; for example, an image shown 512 px wide gives scale 0.5 and must be 256 px high
		// within 1 px.
		double scale = image.getWidth() / 1024.0;
		assertEquals(image.getHeight(), 512 * scale, 1);
		View hall = null;
		// Children 2 to 4 are the reply's points; each carries its JSONObject as the view tag,
		// with xline and yline given in image pixels.
		for (int i = 2; i < 5; i++) {
			View marker = tiles.getChildAt(i);
			JSONObject point = (JSONObject) marker.getTag();
			// A point with xline 400 at scale 0.5 needs its marker's horizontal centre at 200
			// within 1 px, and its bottom at yline times the scale.
			assertEquals(point.getDouble("xline") * scale, (marker.getLeft() + marker.getRight()) / 2.0, 1);
			assertEquals(point.getDouble("yline") * scale, marker.getBottom(), 1);
			if ("主殿".equals(point.getString("title"))) {
				hall = marker;
			}
		}

		// Tapping the screen's own marker must add no callout, so the child count stays at 5.
		tiles.getChildAt(1).performClick();
		assertEquals(5, tiles.getChildCount());
		hall.performClick();
		// The callout for the tapped point is added as the sixth child.
		SpotDetailCallout callout = (SpotDetailCallout) tiles.getChildAt(5);
		assertEquals("主殿", text(callout).trim());
		callout.performClick();
		// The tap does not wait for the audio: it is prepared off the UI thread and starts once ready.
		ShadowMediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
		// Idling runs the completed preparation, which starts playback from the guide source.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(guide, player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The play view's background is the stop drawable while the audio plays and goes back to
		// play once it is stopped.
		assertEquals(R.drawable.spot_control_stop, shadowOf(callout.getPlayView().getBackground()).getCreatedFromResId());
		callout.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		assertEquals(R.drawable.spot_control_play, shadowOf(callout.getPlayView().getBackground()).getCreatedFromResId());

		// Played again to its end, the callout shows play once more.
		callout.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Four seconds passes the registered 3 s duration, so the player reaches completion and
		// the icon is reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
		assertEquals(R.drawable.spot_control_play, shadowOf(callout.getPlayView().getBackground()).getCreatedFromResId());

		// Closed while playing, the screen releases its player.
		callout.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Destroying the screen while the audio plays must take the player to END.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void voiceMapOpensTheWebMapOrClosesWhenThereAreNoPoints() throws Exception {
		FoodDetailActivity detail = detail("b5");
		detail.findViewById(R.id.details_voice_realitive).performClick();
		final StaticDetailMapViewActivity map = next(detail, StaticDetailMapViewActivity.class);
		// b5's reply has no points, so the screen finishes itself after starting the web map,
		// passing the map image URL and the place title.
		waitFor(() -> map.isFinishing());
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(MapViedoWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://travel.example/upload/map/map.png", web.getStringExtra("url"));
		assertEquals("骊山公园", web.getStringExtra("title"));

		// A place with no audio points has no entry; its map says so and closes.
		detail = detail("b4");
		assertEquals(View.GONE, detail.findViewById(R.id.details_voice_realitive).getVisibility());
		// Opened directly with good_id because the entry is hidden, so that the screen's own
		// handling of an empty reply can be seen.
		final StaticDetailMapViewActivity empty = Robolectric.buildActivity(StaticDetailMapViewActivity.class,
				new Intent().putExtra("good_id", "b4").putExtra("title", "华山风景区")).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content must be the R.string.function text.
		assertEquals(empty.getString(R.string.function), text(dialog.findViewById(R.id.content)).trim());
		// The screen stays open until sure_btn is tapped.
		assertFalse(empty.isFinishing());
		dialog.findViewById(R.id.sure_btn).performClick();
		assertTrue(empty.isFinishing());
	}
}
