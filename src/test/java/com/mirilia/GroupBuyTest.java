/*
 * Tests the group-buy tab, the deal detail screen and the reserve screen against the backend.
 * openTab reaches the tab through Home and waits for the fragment tagged "fragment" to have a
 * view; dealList waits for the fixed first page of eight deals; each test then filters, pages,
 * searches or buys from there. The expected lists are seed titles written out in the order the
 * server returns them, and the sold figures and stock are checked against direct server calls
 * through CommentTest.call. The last test changes the backend's in-memory row by reflection and
 * restores it in finally, so tests that run later see the seeded start time.
 */
package com.mirilia;

import static com.mirilia.HomeTest.row;
import static com.mirilia.HomeTest.texts;
import static com.mirilia.PlacesTest.waitRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirilia.activity.FoodReserveActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.PayResultActivity;
import com.mirilia.activity.ShoppingByTimeDetailNowUseActivity;
import com.mirilia.fragent.ShoppingByTimeFragent;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class GroupBuyTest extends AppTest {

	/** Opens a tab of the main screen and returns the fragment it shows. */
	static Fragment openTab(int tab) throws Exception {
		// A tab tap replaces the fragment, so the wait needs both the tagged fragment and its
		// view, because every lookup afterwards goes through getView.
		final MainAcitity main = CultureNewsTest.home();
		main.findViewById(tab).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("fragment").getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** Waits for the popup menu that a tap opened, then picks the entry. */
	static void pick(String entry) throws Exception {
		// The latest popup can be a menu that is already dismissed, so isShowing confirms the menu
		// this tap opened. This also covers a second-level menu that the previous pick opened.
		waitFor(() -> CultureNewsTest.popup() != null && CultureNewsTest.popup().isShowing());
		CultureNewsTest.pick(entry);
	}

	/** Share in the title bar hands the page's link to the share chooser. */
	static void assertSharedLink(Activity a, View page, String link) {
		// page is whatever holds the title bar: the fragment's view or the activity's decor view.
		page.findViewById(R.id.title_right_img).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The link must be the last line of the shared text, right after a newline.
		assertTrue(text, text.endsWith("\n" + link));
	}

	private static ListView dealList(Fragment tab) throws Exception {
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		// These are the first eight of the ten deals that load more later shows, in server order.
		waitRows(list, R.id.title_tv, Arrays.asList("泡馍双人券", "城墙门票", "华山索道票", "温泉单人票", "客栈一晚", "秦腔演出票",
				"火锅四人餐", "博物馆讲解券"));
		return list;
	}

	@Test
	public void groupBuyTabListsDealsAndFiltersByType() throws Exception {
		final Fragment tab = openTab(R.id.index_purchase);
		assertTrue(tab instanceof ShoppingByTimeFragent);
		ListView list = dealList(tab);
		// 泡馍双人券: 40 instead of 60
		String sold = CommentTest.call("app/business!queryTuanList", "/&keywords=泡馍").getJSONArray("data")
				.getJSONObject(0).getString("percent");
		String first = MapTest.text(row(list, 0));
		// Each value must be a whole line of the row's text: price 40, original ￥60, 6.7折 (40 / 60
		// = 0.667, times ten and rounded to one decimal) and the sold figure.
		for (String shown : new String[] {"\n40\n", "\n￥60\n", "\n6.7折\n", "\n已抢购" + sold + "\n"}) {
			assertTrue(first, first.contains(shown));
		}
		// The banner fragment sits in the activity's platform FragmentManager, not the support
		// one, and the test waits until it is attached before tapping share.
		waitFor(() -> tab.getActivity().getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content2) != null);
		assertSharedLink(tab.getActivity(), tab.getView(), "http://portal.example/wap/tuan!list?x=1");

		tab.getView().findViewById(R.id.all_class_linear).performClick();
		pick("类型");
		pick("美食券");
		// Filtering by type brings in 特产礼盒, which is not on the first page, so the type filter
		// covers every deal and not just the rows already loaded.
		waitRows(list, R.id.title_tv, Arrays.asList("泡馍双人券", "温泉单人票", "火锅四人餐", "特产礼盒"));
	}

	@Test
	public void areaAndSortCombineAndRefreshClearsThem() throws Exception {
		ShoppingByTimeFragent tab = (ShoppingByTimeFragent) openTab(R.id.index_purchase);
		ListView list = dealList(tab);

		tab.getView().findViewById(R.id.all_sort_linear).performClick();
		// In descending order the dearest deal, 特产礼盒, comes first.
		pick("降序");
		waitFor(() -> "特产礼盒".equals(texts(list, R.id.title_tv).get(0)));
		tab.getView().findViewById(R.id.all_area_linear).performClick();
		pick("西安市");
		pick("碑林区");
		// 碑林区 holds 泡馍双人券 (40) and 火锅四人餐 (122), dearest first
		waitRows(list, R.id.title_tv, Arrays.asList("火锅四人餐", "泡馍双人券"));

		PullToRefreshLayout pull = (PullToRefreshLayout) tab.getView().findViewById(R.id.refresh_view);
		// onRefresh is called directly. idleFor runs the main-looper work delayed by up to a
		// second, and the full first page afterwards shows that refreshing dropped both the area
		// and the sort.
		tab.onRefresh(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		dealList(tab);
		// load more adds the next page below the first
		tab.onLoadMore(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitRows(list, R.id.title_tv, Arrays.asList("泡馍双人券", "城墙门票", "华山索道票", "温泉单人票", "客栈一晚", "秦腔演出票",
				"火锅四人餐", "博物馆讲解券", "骑行半日游", "特产礼盒"));
		// an empty search starts again at page 1
		tab.getView().findViewById(R.id.seacher_img).performClick();
		// A search with the box empty brings back the unfiltered first page of eight.
		dealList(tab);
	}

	@Test
	public void searchSendsTheKeywordAlone() throws Exception {
		Fragment tab = openTab(R.id.index_purchase);
		ListView list = dealList(tab);
		EditText keyword = (EditText) tab.getView().findViewById(R.id.seacher_edit);

		keyword.setText("门票");
		tab.getView().findViewById(R.id.seacher_img).performClick();
		waitRows(list, R.id.title_tv, Arrays.asList("城墙门票"));
		// load more goes on with the search, which has no second page
		((ShoppingByTimeFragent) tab).onLoadMore((PullToRefreshLayout) tab.getView().findViewById(R.id.refresh_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The search has no second page, so load more gets the toast and the list keeps its one
		// row instead of being emptied.
		waitFor(() -> "无符合条件内容".equals(LoginTest.toast()));
		assertEquals(Arrays.asList("城墙门票"), texts(list, R.id.title_tv));
		ShadowToast.reset();

		keyword.setText("没有这种");
		tab.getView().findViewById(R.id.seacher_img).performClick();
		// A search with no match shows the same toast and leaves the previous results on screen.
		waitFor(() -> "无符合条件内容".equals(LoginTest.toast()));
		assertEquals(Arrays.asList("城墙门票"), texts(list, R.id.title_tv));

		keyword.setText("");
		tab.getView().findViewById(R.id.seacher_img).performClick();
		dealList(tab);
	}

	@Test
	public void dealIsGrabbedAfterLoggingIn() throws Exception {
		Fragment tab = openTab(R.id.index_purchase);
		// Row 1 of the first page is 城墙门票, the deal with code t2.
		row(dealList(tab), 1).performClick();
		final ShoppingByTimeDetailNowUseActivity deal = MapTest.next(tab.getActivity(), ShoppingByTimeDetailNowUseActivity.class);
		final TextView button = (TextView) deal.findViewById(R.id.lijiqanggou_btn);
		waitFor(() -> !PlacesTest.text(deal, R.id.title).isEmpty());
		assertEquals("立即抢购", button.getText().toString());
		JSONObject t2 = CommentTest.call("app/business!queryTuan", "/&code=t2").getJSONObject("data");
		// quantity is the total and cellquantity the number sold. The screen shows total - sold as
		// the remainder and sold * 100 / total as the integer progress; 37 sold out of 100 would
		// give 37.
		int total = t2.getInt("quantity"), sold = t2.getInt("cellquantity");
		assertEquals("城墙门票", PlacesTest.text(deal, R.id.title));
		assertEquals("" + total, PlacesTest.text(deal, R.id.num));
		assertEquals("" + (total - sold), PlacesTest.text(deal, R.id.shengyu));
		assertEquals("已抢购" + sold + "份", PlacesTest.text(deal, R.id.percent));
		assertEquals(sold * 100 / total, ((ProgressBar) deal.findViewById(R.id.progressBar)).getProgress());
		assertEquals("54", PlacesTest.text(deal, R.id.price));
		assertSharedLink(deal, deal.getWindow().getDecorView(), "http://travel-portal.example/wap/tuan!detail?code=t2");

		button.performClick();
		View gate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Tapping while logged out opens a dialog containing the fen string and starts nothing.
		assertTrue(MapTest.text(gate).contains(deal.getString(R.string.fen)));
		assertNull(shadowOf(deal).getNextStartedActivity());

		JSONObject user = CommentTest.freshLogin();
		button.performClick();
		final FoodReserveActivity reserve = MapTest.next(deal, FoodReserveActivity.class);
		// Two increments make three items, one more than this deal allows. After the later
		// decrement two remain, and 2 × 54 gives the 108.0 total that is checked below.
		reserve.findViewById(R.id.food_num_increse_img).performClick();
		reserve.findViewById(R.id.food_num_increse_img).performClick();
		((EditText) reserve.findViewById(R.id.food_reserve_people_edit)).setText("赵六");
		((EditText) reserve.findViewById(R.id.food_reserve_people_phone_edit)).setText("13911112222");
		// a buyer may take two of this deal at most: three get the server's message
		reserve.findViewById(R.id.food_reserve_money_pay).performClick();
		waitFor(() -> "超过限购数量".equals(LoginTest.toast()));
		// After the refusal the reserve screen stays open, so the buyer can change the count.
		assertFalse(reserve.isFinishing());

		reserve.findViewById(R.id.food_num_decrese_img).performClick();
		reserve.findViewById(R.id.food_reserve_money_pay).performClick();
		waitFor(() -> reserve.isFinishing());
		Intent pay = shadowOf(reserve).getNextStartedActivity();
		assertEquals(PayResultActivity.class.getName(), pay.getComponent().getClassName());
		// The price extra is passed as a string form of a double, hence "108.0".
		assertEquals("108.0", pay.getStringExtra("price"));
		JSONObject order = OrderPayTest.serverOrder(user.getString("id"), pay.getStringExtra("orderId"));
		assertEquals("城墙门票", order.getString("pname"));
		assertEquals(2, order.getInt("adultnum"));
		assertEquals(108.0, order.getDouble("totalprice"), 0);
		// A new order has state "0", and adultnum holds the number of items bought.
		assertEquals("0", order.getString("state"));
	}

	@Test
	public void dealNotStartedCannotBeGrabbed() throws Exception {
		// Logging in first means the button can refuse only because the deal has not started, not
		// because a login is needed.
		CommentTest.freshLogin();
		final ShoppingByTimeDetailNowUseActivity deal = Robolectric.buildActivity(ShoppingByTimeDetailNowUseActivity.class,
				new Intent().putExtra("id", "t10")).setup().get();
		final TextView button = (TextView) deal.findViewById(R.id.lijiqanggou_btn);
		waitFor(() -> "抢购未开始".equals(button.getText().toString()));
		assertEquals("距离开抢:", PlacesTest.text(deal, R.id.shipping_descript));
		// it starts two days after the server's start: the countdown shows the time left
		final TextView days = (TextView) deal.findViewById(R.id.day);
		// The start is two days after the server's start and a few seconds have already gone by,
		// so the time left is just under 48 hours and shows as 1天 and 23 hours.
		waitFor(() -> "1天".equals(days.getText().toString()));
		assertEquals("23", PlacesTest.text(deal, R.id.hour));
		button.performClick();
		assertNull(shadowOf(deal).getNextStartedActivity());

		// a deal that starts in two seconds: when its countdown ends, the page offers it
		java.lang.reflect.Field byId = server.Backend.class.getDeclaredField("byId");
		byId.setAccessible(true);
		java.util.Map<String, Object> t10 = ((java.util.Map<String, java.util.Map<String, Object>>) byId.get(null)).get("t10");
		Object start = t10.get("t");
		// The start is moved two seconds into the future, so the countdown ends while the test is
		// still waiting.
		t10.put("t", System.currentTimeMillis() + 2000);
		try {
			final ShoppingByTimeDetailNowUseActivity soon = Robolectric.buildActivity(ShoppingByTimeDetailNowUseActivity.class,
					new Intent().putExtra("id", "t10")).setup().get();
			final TextView buy = (TextView) soon.findViewById(R.id.lijiqanggou_btn);
			waitFor(() -> "抢购未开始".equals(buy.getText().toString()));
			// Real time has to pass the start, and then idleFor runs the countdown ticks queued on
			// the main looper, so the button can change to 立即抢购.
			Thread.sleep(3500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(() -> "立即抢购".equals(buy.getText().toString()));
			assertEquals("抢购进行中", PlacesTest.text(soon, R.id.shopping_state));
		} finally {
			// Restoring the seeded start even if an assertion fails keeps later tests that use t10
			// unaffected.
			t10.put("t", start);
		}
	}
}
