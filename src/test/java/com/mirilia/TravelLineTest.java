/*
 * Covers the travel screens behind the home page's routes tile: a two-tab list of activities and
 * routes, the activity and route detail screens, search, and enrolment in an activity with
 * pictures picked from the album. Expected titles and fields are read from the backend's data
 * through HomeTest.rows and CultureNewsTest.seeded, so the checks follow the data rather than
 * fixed strings. Pictures serves the device's image store to the album. Bimp's static picked list
 * and max are shared by the enrolment and album screens and outlive them, so the @After step
 * empties them for the next test.
 */
package com.mirilia;

import static com.mirilia.CultureNewsTest.next;
import static com.mirilia.CultureNewsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mirilia.activity.AlbumActivity;
import com.mirilia.activity.EnrollActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.activity.TravelLineOneStep;
import com.mirilia.fragent.LinerightFragment;
import com.mirilia.utils.Bimp;
import com.mirilia.utils.ImageItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J22 activities and routes, J23 an activity, J24 enrolment, J25 a route. Expected rows come from the data file. */
public class TravelLineTest extends AppTest {

	/** The device's picture store as the album reads it: rows of MediaStore DATA, newest first. */
	public static class Pictures extends ContentProvider {
		/**
		 * Each insert goes to index 0, so query returns the latest first: inserting red then green
		 * yields green, red.
		 */
		private final List<String> paths = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Only the DATA path is kept from the inserted values; the uri is handed back
			// unchanged.
			paths.add(0, values.getAsString(MediaStore.Images.Media.DATA));
			return uri;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored; the cursor always has the single DATA
			// column.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String p : paths) c.addRow(new Object[] {p});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void forgetPickedPictures() {
		// Both are static, so without this the next test would start with pictures already picked.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}

	private static ListView tabList(TravelLineOneStep screen) {
		// The tab shown sits under the tag "fragment" in either tab, so this finds its list
		// whichever tab is open.
		return (ListView) screen.getSupportFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.list);
	}

	private static List<String> seeded(String table, int n) throws Exception {
		// The filter keeps every row, so this is the first n seeded titles.
		return CultureNewsTest.seeded(table, r -> true, n, "title");
	}

	private static TravelLineActivity activity(String id) throws Exception {
		final TravelLineActivity screen = Robolectric.buildActivity(TravelLineActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// A non-empty title means the activity's data has arrived.
		waitFor(() -> text(screen, R.id.title_tv).length() > 0);
		return screen;
	}

	private static void fill(EnrollActivity enroll, String name, String phone) {
		((EditText) enroll.findViewById(R.id.et_enroll_name)).setText(name);
		((EditText) enroll.findViewById(R.id.et_enroll_tel)).setText(phone);
	}

	// ---- J22, J23, J25

	@Test
	public void routesTileShowsActivitiesAndRoutesAndTheirRowsOpenThem() throws Exception {
		MainAcitity main = CultureNewsTest.home();
		CultureNewsTest.tapTile(main, "路线");
		final TravelLineOneStep screen = next(main, TravelLineOneStep.class);
		assertEquals("旅游", text(screen, R.id.title_txt_center));
		// The activities tab is the one shown first.
		waitFor(() -> tabList(screen).getAdapter().getCount() > 0);
		// The list's titles must equal the first three seeded activities, in that order.
		assertEquals(seeded("activities", 3), HomeTest.texts(tabList(screen), R.id.title));
		assertEquals(HomeTest.rows("activities").get(0).getString("summary"),
				HomeTest.texts(tabList(screen), R.id.content).get(0));

		JSONObject act = HomeTest.rows("activities").get(1);
		// Row 1 opens the activity at data index 1, checked field by field below.
		HomeTest.row(tabList(screen), 1).performClick();
		final TravelLineActivity event = next(screen, TravelLineActivity.class);
		waitFor(() -> text(event, R.id.title_tv).length() > 0);
		assertEquals(act.getString("title"), text(event, R.id.title_tv));
		assertEquals("活动时间：" + act.getString("acttime"), text(event, R.id.time_tv));
		assertEquals("人数上限：" + act.getString("maxnumber"), text(event, R.id.person_tv));
		assertEquals("联系人：" + act.getString("contacts"), text(event, R.id.contest_tv));
		assertEquals("联系地址：" + act.getString("actplace"), text(event, R.id.actplace_tv));
		// The phone is shown bare, unlike the other fields, which carry a label.
		assertEquals(act.getString("phone"), text(event, R.id.phone_tv));

		// the first showing of the routes lists page 1 once, and load more goes on from there
		screen.findViewById(R.id.right_tv).performClick();
		// Right tab is routes; its first page holds three routes.
		waitFor(() -> HomeTest.texts(tabList(screen), R.id.title).equals(seeded("routes", 3)));
		((LinerightFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment")).onLoadMore(null);
		// Advancing the looper by a second lets work the load posted run before the rows are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Six titles equal to the first six seeded mean page 2 was appended after page 1, with
		// nothing repeated.
		waitFor(() -> HomeTest.texts(tabList(screen), R.id.title).equals(seeded("routes", 6)));
		JSONObject route = HomeTest.rows("routes").get(2);
		// Position 2 is the third route, the one read from the data as route.
		tabList(screen).performItemClick(null, 2, 2);
		final TravelLineDetailActivity detail = next(screen, TravelLineDetailActivity.class);
		waitFor(() -> text(detail, R.id.title_txt).length() > 0);
		assertEquals(route.getString("title"), text(detail, R.id.title_txt));
		assertEquals(route.getString("startplace"), text(detail, R.id.address_tv));
		assertEquals(route.getString("phone"), text(detail, R.id.phone_num_txt));
		assertEquals(route.getString("special"), text(detail, R.id.goods_spectail));

		screen.findViewById(R.id.title_right_img).performClick();
		// The share goes through a chooser, and the send intent is carried in its EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("旅游线路", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://travel.example/wap/route!list?x=1"));
	}

	@Test
	public void searchReplacesTheRowsAndNoMatchSaysLoadingFailed() throws Exception {
		// Built directly rather than from home, so the first tab starts loading on its own.
		final TravelLineOneStep screen = Robolectric.buildActivity(TravelLineOneStep.class).setup().get();
		waitFor(() -> tabList(screen).getAdapter().getCount() > 0);
		// tapping the tab already shown keeps it and reloads it
		screen.findViewById(R.id.left_tv).performClick();
		// Equal to up to 99 seeded titles, so the reload lists every activity.
		waitFor(() -> HomeTest.texts(tabList(screen), R.id.title).equals(seeded("activities", 99)));
		((EditText) screen.findViewById(R.id.seacher_edit)).setText("团");
		screen.findViewById(R.id.seacher_img).performClick();
		List<String> expected = new ArrayList<>();
		// A substring match over every seeded title; more than one hit keeps the check from
		// passing on a single row.
		for (String t : seeded("activities", 99)) if (t.contains("团")) expected.add(t);
		assertTrue(expected.size() > 1);
		waitFor(() -> HomeTest.texts(tabList(screen), R.id.title).equals(expected));

		((EditText) screen.findViewById(R.id.seacher_edit)).setText("没有这条线路");
		screen.findViewById(R.id.seacher_img).performClick();
		// A keyword with no match reports a failed load as a toast.
		waitFor(() -> "加载数据失败".equals(HomeTest.toast()));

		// turning the device rebuilds the tab shown from the saved state, on either tab
		final ActivityController<TravelLineOneStep> turned = Robolectric.buildActivity(TravelLineOneStep.class).setup();
		waitFor(() -> tabList(turned.get()).getAdapter().getCount() > 0);
		turned.recreate();
		waitFor(() -> tabList(turned.get()).getAdapter().getCount() > 0);
		turned.get().findViewById(R.id.right_tv).performClick();
		waitFor(() -> HomeTest.texts(tabList(turned.get()), R.id.title).equals(seeded("routes", 3)));
		// Recreated again with the routes tab shown, so both tabs are rebuilt from saved state.
		turned.recreate();
		waitFor(() -> tabList(turned.get()).getAdapter().getCount() > 0);
	}

	@Test
	public void aMissingActivityOrRouteSaysTheDataCouldNotBeHad() throws Exception {
		// The id "none" matches no row; both detail screens report the same toast.
		Robolectric.buildActivity(TravelLineActivity.class, new Intent().putExtra("id", "none")).setup();
		waitFor(() -> "数据获取失败".equals(HomeTest.toast()));
		// Reset so the second wait cannot pass on the first screen's toast.
		ShadowToast.reset();
		Robolectric.buildActivity(TravelLineDetailActivity.class, new Intent().putExtra("id", "none")).setup();
		waitFor(() -> "数据获取失败".equals(HomeTest.toast()));
	}

	// ---- J24

	@Test
	public void enrolWithTwoAlbumPicturesStoresTheEnrolmentAndItsPictures() throws Exception {
		// Registered under the MediaStore authority, so the album's image queries reach Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// Each picture is copied to a temp file, so its DATA path names a real image; server.dir
		// defaults to stubs/server.
		for (String colour : new String[] {"red", "green"}) {
			File f = File.createTempFile(colour, ".png");
			f.deleteOnExit();
			Files.copy(new File(System.getProperty("server.dir", "stubs/server"), "files/upload/pic/" + colour + ".png").toPath(),
					f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		JSONObject act = HomeTest.rows("activities").get(1);
		TravelLineActivity event = activity(act.getString("id"));
		event.findViewById(R.id.btn_enroll).performClick();
		EnrollActivity enroll = next(event, EnrollActivity.class);
		// The cost's <br/> tags show as line breaks, and the cap appears as the info field's hint.
		assertEquals(act.getString("cost").replace("<br/>", "\n"), text(enroll, R.id.tv_enroll_info));
		assertEquals(act.getString("maxnumber"), ((EditText) enroll.findViewById(R.id.et_enroll_info)).getHint().toString());
		fill(enroll, "张三", "13900001111");
		// The stored enrolment records this choice as 0.
		enroll.findViewById(R.id.rb_female).performClick();
		GridView grid = (GridView) enroll.findViewById(R.id.gv_picture);
		// With nothing picked, position 0 opens the pop-up; its photo item starts the album and
		// closes the enrolment screen.
		grid.performItemClick(null, 0, 0);
		CultureNewsTest.popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertTrue(enroll.isFinishing());

		AlbumActivity album = next(enroll, AlbumActivity.class);
		// The permission result is delivered directly, after which the grid holds both inserted
		// pictures.
		album.onRequestPermissionsResult(1, new String[0], new int[0]);
		GridView pictures = (GridView) album.findViewById(R.id.gridview);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		album.findViewById(R.id.ok_button).performClick();

		final EnrollActivity again = next(album, EnrollActivity.class);
		assertEquals("张三", ((EditText) again.findViewById(R.id.et_enroll_name)).getText().toString());
		// Three cells: the two picked pictures plus one more.
		assertEquals(3, ((GridView) again.findViewById(R.id.gv_picture)).getAdapter().getCount());
		((EditText) again.findViewById(R.id.et_enroll_info)).setText("两人同行&一位老人");
		again.findViewById(R.id.btn_enroll).performClick();
		waitFor(() -> "报名成功".equals(HomeTest.toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(again.isFinishing());
		// One line per enrolment: name, 0 for female, phone, info and the count of two pictures.
		assertEquals("张三,0,13900001111,两人同行&一位老人,2\n", server.Backend.enrolmentsOf(act.getString("id")));
	}

	@Test
	public void enrolChecksNameAndPhoneAndAFullActivityFails() throws Exception {
		JSONObject act = HomeTest.rows("activities").get(2);
		// The extras are the ones this screen needs, given by hand without going through the
		// activity screen.
		Intent in = new Intent().putExtra("activityId", act.getString("id")).putExtra("cost", act.getString("cost"))
				.putExtra("maxNumber", act.getString("maxnumber")).putExtra("enrollFlag", "1");
		EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, in).setup().get();
		enroll.findViewById(R.id.btn_enroll).performClick();
		// The checks run in order: name first, then an empty phone, then the phone's form.
		assertEquals("请输入姓名", HomeTest.toast());
		fill(enroll, "李四", "");
		enroll.findViewById(R.id.btn_enroll).performClick();
		assertEquals("请输入电话号码", HomeTest.toast());
		fill(enroll, "李四", "2390000111");
		enroll.findViewById(R.id.btn_enroll).performClick();
		// The ten-digit number is refused, while the eleven-digit one later on is accepted.
		assertEquals("请输入正确电话号码", HomeTest.toast());

		// a picked picture that is gone by now fails its upload: nothing is enrolled and the button works again
		ImageItem gone = new ImageItem();
		gone.setImagePath("removed-photo.jpg");
		// Added straight to Bimp's static list, as the album would add it.
		Bimp.tempSelectBitmap.add(gone);
		fill(enroll, "李四", "13900002222");
		enroll.findViewById(R.id.btn_enroll).performClick();
		assertEquals("上传失败！", HomeTest.toast());
		assertTrue(enroll.findViewById(R.id.btn_enroll).isEnabled());
		// Cleared so the enrolments below upload no picture.
		Bimp.tempSelectBitmap.clear();

		// The same name and phone enrol maxnumber times, each one succeeding; reset between them
		// so each wait sees its own toast.
		for (int i = 0; i < act.getInt("maxnumber"); i++) {
			enroll.findViewById(R.id.btn_enroll).performClick();
			waitFor(() -> "报名成功".equals(HomeTest.toast()));
			ShadowToast.reset();
		}
		// One more enrolment past the cap fails.
		enroll.findViewById(R.id.btn_enroll).performClick();
		waitFor(() -> "报名失败".equals(HomeTest.toast()));
	}
}
