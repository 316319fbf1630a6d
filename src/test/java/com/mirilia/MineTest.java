/*
 * Robolectric tests for the personal tab; each test runs against a fresh account that
 * loginAndOpenMine registers, logs in through the login screen and records in userKey. Data is
 * seeded through call(), which posts through HttpHelper the way the app does and waits for the
 * reply, while server.Backend marks orders paid or used; the app's screens are then opened with
 * open() and their lists read by building adapter rows. The order tabs live in a ViewPager whose
 * fragments are found by their switcher tags, so the tests wait for a fragment before reading its
 * list. Toast checks scan every toast shown so far, not only the latest one.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.ImageViewCanToLeftRightActivity;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.MyConnectionActivity;
import com.mirilia.activity.MyOrderActivity;
import com.mirilia.activity.MyPictureActivity;
import com.mirilia.activity.MyTravelsActivity;
import com.mirilia.activity.OrderDetailActivity;
import com.mirilia.activity.TongjiActivity;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.activity.TravelNoteActivity;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.mirilia.activity.WriteTravelNoteActivity;
import com.mirilia.utils.HttpHelper;
import com.norvotro.util.AppSettings;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The 我的 tab: orders (J38, J39), favourites (J40), pictures (J41), travel notes (J42, J43), statistics (J44). */
public class MineTest extends AppTest {

	/**
	 * Key of the logged-in account, read from the userid preference after login and sent with
	 * every seeded request; it stays null until loginAndOpenMine runs.
	 */
	private String userKey;

	/** Registers a fresh account, logs in with it through the app and shows the 我的 tab. */
	private MainAcitity loginAndOpenMine() throws Exception {
		// Adding 100000000 to the remainder makes a 9-digit number whose leading 1 substring(1)
		// drops, which keeps any leading zeros; for example, a remainder of 42 gives 100000042,
		// then 00000042, and so the phone 13900000042.
		String phone = "139" + (100000000L + System.nanoTime() % 100000000L + "").substring(1);
		// The registration reply is ignored; the login that follows is what must succeed.
		call("app/account!regist", "/&phone=" + phone + "&password=123456&repassword=123456");
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.logn_btn).performClick();
		// The login screen finishes once the login is accepted, and the userid preference is read
		// only after that.
		waitFor(login::isFinishing);
		userKey = AppSettings.getPrefString(login, "userid", "");
		// A null tap makes open take the intent that login already started, which must be
		// MainAcitity.
		MainAcitity main = CultureNewsTest.homeLoaded(open(login, null, MainAcitity.class));
		main.findViewById(R.id.index_person).performClick();
		// R.id.ll exists only once the personal tab has been inflated.
		waitFor(() -> main.findViewById(R.id.ll) != null);
		return main;
	}

	/** Taps the view (if any) and opens the screen that the activity started. */
	private static <T extends Activity> T open(Activity from, View tap, Class<T> type) {
		if (tap != null) {
			tap.performClick();
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Sends a request to the stand-in the way the app does, and returns its reply. */
	private static String call(String path, String params) throws Exception {
		final String[] reply = new String[1];
		// The reply arrives through the callback; the one-slot array gives the lambda somewhere to
		// write, and the wait polls it until it is set.
		HttpHelper.doPostAsyn("http://travel.example/" + path, params, r -> reply[0] = r);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * Saves an order for count adults under the current account and returns the orderNo from the
	 * JSON reply; getString throws if the reply has none.
	 */
	private String order(String business, String product, int count) throws Exception {
		return new JSONObject(call("app/order!saveOrder", "/&userKey=" + userKey + "&order.ppid=" + business
				+ "&order.pid=" + product + "&order.adultnum=" + count + "&order.contact=张三&order.phone=13900000009"))
				.getString("orderNo");
	}

	/** Whether a toast with this text has been shown. */
	private static boolean toasted(String message) {
		// Goes through every toast shown in the application since the test began, so a toast
		// raised earlier still matches; each toast must carry a view with toast_message, or text()
		// fails on the missing view.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (message.equals(text(t.getView(), R.id.toast_message))) {
				return true;
			}
		}
		return false;
	}

	private static View row(ListView list, int i) {
		// Asks the adapter for a fresh row view instead of reading an on-screen child, so rows
		// outside the visible area can be read too.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView list(Fragment f) {
		// Returns null while the fragment is absent or its view is not yet made, which the waits
		// on tabs rely on.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list);
	}

	/** The list of an order tab (0 全部 … 4 待评价), once the pager has made its fragment. */
	private static ListView tab(MyOrderActivity orders, int page) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, and the fragment exists only once the pager has made that page.
		return list(orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page));
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		// The wait ends only when the count is exactly n, so a count that goes past n keeps it
		// waiting.
		waitFor(() -> list.getAdapter().getCount() == n);
	}

	// ---- J38, J39

	@Test
	public void ordersShowByTabAndOneOrdersDetail() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// The first order becomes paid and the second stays unpaid; the 全部 list is expected newest
		// first, so the unpaid order is row 0.
		String paid = order("b1", "g2", 2);
		order("b3", "g4", 1);
		server.Backend.markPaid(paid);
		final MyOrderActivity orders = open(main, main.findViewById(R.id.ll), MyOrderActivity.class);
		waitFor(() -> tab(orders, 0) != null);
		ListView all = tab(orders, 0);
		waitRows(all, 2);
		assertEquals("兵马俑遗址", text(row(all, 0), R.id.title));
		// The unpaid state text ends with a space, and the assertion keeps it.
		assertEquals("待支付 ", text(row(all, 0), R.id.state));
		assertEquals("已支付", text(row(all, 1), R.id.state));
		assertEquals("￥100.0", text(row(all, 1), R.id.price));

		// Page 1 holds only the unpaid order and page 2 only the paid one; tv4 opens page 3, which
		// has no orders, and its load ends with the 已全部加载 toast.
		orders.findViewById(R.id.tv2).performClick();
		waitFor(() -> tab(orders, 1) != null);
		waitRows(tab(orders, 1), 1);
		assertEquals("家庭套票", text(row(tab(orders, 1), 0), R.id.title2));
		waitFor(() -> tab(orders, 2) != null);
		waitRows(tab(orders, 2), 1);
		assertEquals("大雁塔景区", text(row(tab(orders, 2), 0), R.id.title));
		orders.findViewById(R.id.tv4).performClick();
		waitFor(() -> tab(orders, 3) != null);
		waitFor(() -> toasted("已全部加载"));

		// Tapping the paid row opens its detail, where a paid order shows tuikuan and hides goPay.
		final OrderDetailActivity detail = open(orders, row(all, 1), OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.titles).equals("大雁塔景区"));
		assertEquals("￥100.0", text(detail, R.id.totalPrice2));
		assertEquals("2", text(detail, R.id.personCount));
		assertEquals("张三", text(detail, R.id.username));
		assertEquals("已支付", text(detail, R.id.state));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tuikuan).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.goPay).getVisibility());
	}

	@Test
	public void refundAPaidOrderAndDeleteAnotherFromItsDetail() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// Three orders in creation order; shown newest first, row 0 is used, row 1 is paid and row
		// 2 is byButton.
		String byButton = order("b2", "g3", 1);
		String paid = order("b1", "g2", 2);
		String used = order("b3", "g4", 1);
		server.Backend.markPaid(paid);
		server.Backend.markPaid(used);
		server.Backend.markUsed(used);
		final MyOrderActivity orders = open(main, main.findViewById(R.id.ll), MyOrderActivity.class);
		waitFor(() -> tab(orders, 0) != null && tab(orders, 1) != null);
		ListView all = tab(orders, 0);
		waitRows(all, 3);
		// byButton is the only unpaid order, so the 待付款 page holds one row.
		waitRows(tab(orders, 1), 1);

		final OrderDetailActivity refund = open(orders, row(all, 1), OrderDetailActivity.class);
		waitFor(() -> refund.findViewById(R.id.tuikuan).getVisibility() == View.VISIBLE);
		// The refund request moves the order to server state 2, and the detail then shows 退款申请中.
		refund.findViewById(R.id.tuikuan).performClick();
		waitFor(() -> text(refund, R.id.state).equals("退款申请中"));
		assertTrue(call("app/order!queryOrder", "/&userKey=" + userKey + "&code=" + paid).contains("\"state\":\"2\""));
		refund.finish();

		final OrderDetailActivity delete = open(orders, row(all, 0), OrderDetailActivity.class);
		waitFor(() -> text(delete, R.id.titles).equals("兵马俑遗址"));
		// Deleting from the detail finishes it and shows a toast, and the 全部 list reloads to two
		// rows, with the paid order now first.
		delete.findViewById(R.id.delete).performClick();
		waitFor(delete::isFinishing);
		assertTrue(toasted("订单删除成功"));
		waitRows(all, 2);
		assertEquals("大雁塔景区", text(row(all, 0), R.id.title));
		assertEquals(1, tab(orders, 1).getAdapter().getCount()); // 待付款 keeps its other order
		assertTrue(call("app/order!queryOrder", "/&userKey=" + userKey + "&code=" + used).contains("订单不存在"));

		// a detail opened by the row's 订单详情 button deletes too
		final OrderDetailActivity button = open(orders, row(all, 1).findViewById(R.id.detailBtn), OrderDetailActivity.class);
		// Waits until the detail has loaded, that is with delete enabled and a state shown, before
		// tapping delete.
		waitFor(() -> button.findViewById(R.id.delete).isEnabled() && text(button, R.id.state).length() > 0);
		button.findViewById(R.id.delete).performClick();
		waitFor(button::isFinishing);
		assertTrue(call("app/order!queryOrder", "/&userKey=" + userKey + "&code=" + byButton).contains("订单不存在"));
	}

	@Test
	public void theListDeletesAnUnpaidOrderButNotAPaidOne() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// The unpaid b2 order is newer, so it is row 0 and the paid b1 order is row 1.
		server.Backend.markPaid(order("b1", "g1", 1));
		order("b2", "g3", 3);
		final MyOrderActivity orders = open(main, main.findViewById(R.id.ll), MyOrderActivity.class);
		waitFor(() -> tab(orders, 0) != null);
		ListView all = tab(orders, 0);
		waitRows(all, 2);

		// Deleting the paid row is refused with 订单删除失败, and both rows stay.
		row(all, 1).findViewById(R.id.deteleBtn).performClick();
		waitFor(() -> toasted("订单删除失败"));
		assertEquals(2, all.getAdapter().getCount());
		row(all, 0).findViewById(R.id.deteleBtn).performClick();
		waitFor(() -> toasted("订单删除成功"));
		waitRows(all, 1);
		assertEquals("大雁塔景区", text(row(all, 0), R.id.title));
		// The server's own list confirms that exactly one order remains.
		assertTrue(call("app/order!queryList", "/&userKey=" + userKey).contains("\"totalNum\":1"));
	}

	@Test
	public void theMineEntriesAskALoggedOutUserToLogIn() throws Exception {
		// Home is opened with no account logged in, so the orders entry shows login_no and starts
		// nothing.
		MainAcitity main = CultureNewsTest.home();
		main.findViewById(R.id.index_person).performClick();
		waitFor(() -> main.findViewById(R.id.ll) != null);
		main.findViewById(R.id.ll).performClick();
		assertTrue(toasted(main.getString(R.string.login_no)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- J40

	@Test
	public void favouritesOpenByKindAndOneIsDeleted() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// Maps each favourite's title to the screen its row must open; each favs entry is {pid,
		// item kind, title} and lines up by index with screens.
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		String[][] favs = {{"b13", "CHI", "回坊泡馍馆"}, {"c1", "LYWH", "张骞出使西域"}, {"j2", "NOTE", "华山夜爬记"},
				{"r1", "ROUTE", "西安经典一日游"}, {"a1", "ACTIVITY", "城墙徒步挑战"}, {"v1", "VIDEO", "航拍古城墙"}};
		Class<?>[] screens = {FoodDetailActivity.class, CultureDetailActivity.class, TravelNoteDetailActivity.class,
				TravelLineDetailActivity.class, TravelLineActivity.class, AdviceVideoDetailsActivity.class};
		for (int i = 0; i < favs.length; i++) {
			call("app/account!saveFav", "/&userKey=" + userKey + "&favorite.pid=" + favs[i][0] + "&favorite.item=" + favs[i][1]);
			kinds.put(favs[i][2], screens[i]);
		}
		MyConnectionActivity mine = open(main, main.findViewById(R.id.collect_linear), MyConnectionActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		waitRows(list, 6);
		// No row order is assumed: each row's title is looked up in kinds to find its expected
		// screen.
		for (int i = 0; i < 6; i++) {
			View row = row(list, i);
			row.performClick();
			Intent next = shadowOf(mine).getNextStartedActivity();
			assertEquals(kinds.get(text(row, R.id.food_title_txt)).getName(), next.getComponent().getClassName());
		}

		View first = row(list, 0);
		String gone = text(first, R.id.food_title_txt);
		// food_txt on a row deletes that favourite; the list shrinks to 5 and the server's list no
		// longer holds its title.
		first.findViewById(R.id.food_txt).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertTrue(toasted(mine.getString(R.string.delete_succuss)));
		for (int i = 0; i < 5; i++) {
			assertNotEquals(gone, text(row(list, i), R.id.food_title_txt));
		}
		assertFalse(call("app/account!queryFavList", "/&userKey=" + userKey).contains(gone));
	}

	// ---- J41

	private void upload(String target) throws Exception {
		// Posts a multipart upload directly rather than through the app, with a three-byte picture
		// filed under the business named by sliderKey; the response is not read.
		HttpPost post = new HttpPost("http://travel.example/upfile/picture!saveImg");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("userKey", new StringBody(userKey));
		entity.addPart("sliderKey", new StringBody(target));
		entity.addPart("picture", new ByteArrayBody(new byte[] {1, 2, 3}, "photo.jpg"));
		post.setEntity(entity);
		new DefaultHttpClient().execute(post);
	}

	/**
	 * Taps delete, then taps the confirm button in the popup window that the tap opened, and
	 * returns the viewer so that calls can chain.
	 */
	private ImageViewCanToLeftRightActivity deleteShownPicture(ImageViewCanToLeftRightActivity viewer) {
		viewer.findViewById(R.id.deleteImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteBtns).performClick();
		return viewer;
	}

	@Test
	public void myPicturesAreShownPerTabAndDeleted() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// Two pictures go to b1 and one to b13; only b1 appears on the first tab, as one row whose
		// grid holds two pictures.
		upload("b1");
		upload("b1");
		upload("b13");
		MyPictureActivity pictures = open(main, main.findViewById(R.id.photo_linear), MyPictureActivity.class);
		ListView list = (ListView) pictures.findViewById(R.id.list);
		waitRows(list, 1);
		View row = row(list, 0);
		assertEquals("大雁塔景区", text(row, R.id.title));
		GridView grid = (GridView) row.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// A long press marks the row's pictures for deletion and adds no row.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_delete).getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		// Opens the second picture; the viewer's counter reads position/total.
		grid.performItemClick(null, 1, 1);
		final ImageViewCanToLeftRightActivity viewer = open(pictures, null, ImageViewCanToLeftRightActivity.class);
		assertEquals("2/2", text(viewer, R.id.text));
		deleteShownPicture(viewer);
		// Deleting one of two leaves 1/1; deleting the last closes the viewer, and the list
		// reloads empty with 已加载全部.
		waitFor(() -> toasted("删除成功") && text(viewer, R.id.text).equals("1/1"));
		deleteShownPicture(viewer);
		waitFor(viewer::isFinishing);
		waitFor(() -> toasted("已加载全部"));
		assertEquals(0, list.getAdapter().getCount());

		// The food tab shows b13's row.
		pictures.findViewById(R.id.food_delicious_linear).performClick();
		waitRows(list, 1);
		assertEquals("回坊泡馍馆", text(row(list, 0), R.id.title));

		// a delete made after paging on reloads the list from its first page
		for (int i = 2; i <= 12; i++) upload("b" + i);
		pictures.findViewById(R.id.food_scenery_linear).performClick();
		waitRows(list, 10);
		// onLoadMore is called directly with a null argument; the 1 s idle lets the posted load
		// run.
		pictures.onLoadMore(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitRows(list, 11);
		((GridView) row(list, 10).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// The eleventh row's only picture is deleted, after which the list must settle at 10 rows.
		final ImageViewCanToLeftRightActivity last = deleteShownPicture(open(pictures, null, ImageViewCanToLeftRightActivity.class));
		waitFor(last::isFinishing);
		waitRows(list, 10);
	}

	// ---- J42, J43

	private boolean hasNote(String state, String title) throws Exception {
		// Asks the server for the account's notes in the given state, normal or draft, and checks
		// whether the reply text contains the title.
		return call("app/information!queryNoteList", "/&personal=personal&userKey=" + userKey + "&state=" + state)
				.contains(title);
	}

	@Test
	public void myNotesArePublishedOrDraftsAndOneIsDeleted() throws Exception {
		MainAcitity main = loginAndOpenMine();
		// Each entry is {title, note.state}; an empty state publishes and 2 saves a draft, giving
		// two published notes and one draft.
		String[][] notes = {{"终南山徒步", ""}, {"壶口瀑布", ""}, {"法门寺草稿", "2"}};
		for (String[] n : notes) {
			call("app/information!publishNote", "/&userKey=" + userKey + "&note.title=" + n[0] + "&note.content=好玩&note.provId=36&cityId=1405&note.state=" + n[1]);
		}
		TravelNoteActivity travels = open(main, main.findViewById(R.id.travel_note_linear), TravelNoteActivity.class);
		// Both lists are fragments declared in the layout, and the two header tabs show or hide
		// them.
		final Fragment published = travels.getSupportFragmentManager().findFragmentById(R.id.fragment_default);
		final Fragment drafts = travels.getSupportFragmentManager().findFragmentById(R.id.fragment_upload);
		waitRows(list(published), 2);
		assertFalse(published.isHidden());
		travels.findViewById(R.id.unlancher_relative).performClick();
		waitRows(list(drafts), 1);
		assertFalse(drafts.isHidden());
		assertEquals("法门寺草稿", text(row(list(drafts), 0), R.id.travel_note_title));

		travels.findViewById(R.id.lanchered_relative).performClick();
		View first = row(list(published), 0);
		String gone = text(first, R.id.travel_note_title);
		// Tapping the row opens its detail; the row's delete then removes it from the published
		// list, and the draft count stays at 1.
		first.performClick();
		assertEquals(TravelNoteDetailActivity.class.getName(), shadowOf(travels).getNextStartedActivity().getComponent().getClassName());
		first.findViewById(R.id.delete).performClick();
		waitRows(list(published), 1);
		assertTrue(toasted(travels.getString(R.string.delete_succuss)));
		assertNotEquals(gone, text(row(list(published), 0), R.id.travel_note_title));
		assertFalse(hasNote("normal", gone));
		assertEquals(1, list(drafts).getAdapter().getCount());
	}

	@Test
	public void aNoteIsWrittenThenPublishedOrSavedAsDraft() throws Exception {
		loginAndOpenMine();
		// Built directly rather than through main; the login above only supplies the stored
		// account.
		MyTravelsActivity travels = Robolectric.buildActivity(MyTravelsActivity.class).setup().get();
		final WriteTravelNoteActivity write = open(travels, travels.findViewById(R.id.title_edit_img), WriteTravelNoteActivity.class);
		((EditText) write.findViewById(R.id.edit_comment)).setText("秦岭深处的一天");
		// With no title, publishing shows 请填写游记标题 and starts nothing.
		write.findViewById(R.id.txt_lancher_comment).performClick();
		waitFor(() -> toasted("请填写游记标题"));
		assertNull(shadowOf(write).getNextStartedActivity());

		((EditText) write.findViewById(R.id.edit_title)).setText("太白山&看云海");
		write.findViewById(R.id.txt_lancher_comment).performClick();
		waitFor(() -> toasted(write.getString(R.string.lancher_succuss)));
		assertEquals(TravelNoteActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hasNote("normal", "太白山&看云海"));

		((EditText) write.findViewById(R.id.edit_title)).setText("汉中油菜花");
		// The same screen then saves a new title as a draft, and a started activity shows that the
		// save has finished.
		write.findViewById(R.id.txt_unlancher_comment).performClick();
		waitFor(() -> shadowOf(write).getNextStartedActivity() != null);
		assertTrue(hasNote("draft", "汉中油菜花"));
		assertFalse(hasNote("normal", "汉中油菜花"));
	}

	// ---- J44

	@Test
	public void statisticsCountWhatTheAppAsked() throws Exception {
		MainAcitity main = loginAndOpenMine();
		final TongjiActivity first = open(main, main.findViewById(R.id.count_linear), TongjiActivity.class);
		// the layout shows 0 until the reply has come; logging in already counted
		waitFor(() -> !text(first, R.id.android_day).equals("0"));
		// Day count before this visit; the favourites query and reopening the screen should raise
		// it by at least two.
		int before = Integer.parseInt(text(first, R.id.android_day));
		// counted since this run's backend started, which may be before the server's midnight
		int totalBefore = Integer.parseInt(text(first, R.id.android_total));
		first.finish();
		call("app/account!queryFavList", "/&userKey=" + userKey);
		final TongjiActivity second = open(main, main.findViewById(R.id.count_linear), TongjiActivity.class);
		waitFor(() -> Integer.parseInt(text(second, R.id.android_day)) >= before + 2);
		// Day and total must rise by the same amount between the two readings, so every request
		// counted today was also counted in the total.
		assertEquals(Integer.parseInt(text(second, R.id.android_day)) - before,
				Integer.parseInt(text(second, R.id.android_total)) - totalBefore);
		// No iOS requests are made in this run, so its day count stays at 0.
		assertEquals("0", text(second, R.id.ios_day));
	}
}
