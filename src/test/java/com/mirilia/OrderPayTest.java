/*
 * Drives the ordering and payment screens under Robolectric against the backend and checks both
 * the screens and the order the server stores. A reservation goes from the place screen through
 * FoodReserveActivity to PayResultActivity, which hands off to the OrderPayActivity payment glue.
 * The glue starts a plugin screen for a result; payScreen catches that start and returnResult
 * feeds the plugin's result back. Each test then reads the order through serverOrder to confirm it
 * is still unpaid (state "0"). Tests that pay need a fresh login first, because the order is saved
 * and queried under that user's key.
 */
package com.mirilia;

import static com.mirilia.HomeTest.row;
import static com.mirilia.LoginTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.FoodReserveActivity;
import com.mirilia.activity.MyOrderActivity;
import com.mirilia.activity.PayResultActivity;
import com.mirilia.wxapi.WXEntryActivity;
import com.mirilia.zf.yinlianpayutils.OrderPayActivity;
import com.selsatix.ezfmp.CcbPayActivity;
import com.selsatix.ezfmp.EzfMpAssist;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderPayTest extends AppTest {

	/** The order as the server holds it (what the order detail screen reads). */
	static JSONObject serverOrder(String userKey, String orderId) throws Exception {
		// Queries by the order id, not the trade number; the reply's "code" field holds the trade
		// number, which is how the two are matched later.
		return CommentTest.call("app/order!queryOrder", "/&userKey=" + userKey + "&code=" + orderId).getJSONObject("data");
	}

	/** Places two 双人套餐 (50 each) of 大雁塔景区 for the user and opens the pay screen as the order form does. */
	private static PayResultActivity orderAndOpenPay(String userKey) throws Exception {
		// Saves the order straight through the API rather than through the form, then builds the
		// pay screen with the same extras the form sends, so the payment tests do not depend on
		// the reservation UI.
		JSONObject saved = CommentTest.call("app/order!saveOrder", "/&userKey=" + userKey + "&order.item=YOU&order.ppid=b1"
				+ "&order.pid=g2&order.adultnum=2&order.childnum=0&order.startdate=2030-01-02&order.enddate="
				+ "&order.contact=王五&order.contactId=&order.phone=13912345678");
		// The price extra is "100.0" because two portions at 50 each were ordered; the orderNo and
		// orderId from the save reply let later checks find the same order on the server.
		return Robolectric.buildActivity(PayResultActivity.class, new Intent().putExtra("subject", "大雁塔景区")
				.putExtra("body", "双人套餐").putExtra("out_trade_no", saved.getString("orderNo")).putExtra("price", "100.0")
				.putExtra("orderId", saved.getString("orderId"))).setup().get();
	}

	/** 银联 on the pay screen: the UnionPay screen for the order. */
	private static OrderPayActivity openUnionPay(PayResultActivity pay) {
		// The yl button must start OrderPayActivity with the order id as its "code" extra; the
		// glue reads that extra to ask the server for the transaction.
		pay.findViewById(R.id.yl).performClick();
		OrderPayActivity union = MapTest.next(pay, OrderPayActivity.class);
		assertEquals(pay.getIntent().getStringExtra("orderId"), union.getIntent().getStringExtra("code"));
		return union;
	}

	/** Waits for the screen that the payment glue starts for its result, and returns it. */
	private static IntentForResult payScreen(final Activity from) throws Exception {
		// One-element array so the lambda can hand the found start back out, since locals captured
		// by a lambda must be effectively final.
		final IntentForResult[] started = new IntentForResult[1];
		waitFor(() -> {
			// Each poll takes a start off the shadow's queue. Activity.startActivity records its
			// starts with request code -1, so only a real start for a result has a non-negative
			// code and is kept.
			IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			if (next != null && next.requestCode >= 0) started[0] = next;
			return started[0] != null;
		});
		// Drains every other start still queued, so later checks of getNextStartedActivity only
		// see what the glue starts after the result returns.
		while (shadowOf(from).getNextStartedActivity() != null) {
			// what was started before is looked at no more
		}
		return started[0];
	}

	/** Hands the result of a finished pay screen back, as Android does. */
	private static void returnResult(Activity from, IntentForResult started, Activity payScreen) {
		// Passing the same intent that was started lets Robolectric match the pending request and
		// call the glue's onActivityResult with the plugin screen's result code and data.
		shadowOf(from).receiveResult(started.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
	}

	/**
	 * Message of the newest alert dialog, or null while none has been shown; the failure tests
	 * poll this.
	 */
	private static String alert() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == null ? null : shadowOf(latest).getMessage().toString();
	}

	/**
	 * Walks a reservation from a place's goods list to the pay screen and checks the order the
	 * server saved.
	 */
	@Test
	public void reserveFromAPlacePlacesTheOrder() throws Exception {
		JSONObject user = CommentTest.freshLogin();
		FoodDetailActivity place = Robolectric.buildActivity(FoodDetailActivity.class, new Intent().putExtra("code", "b1")).setup().get();
		final ListView groups = (ListView) place.findViewById(R.id.details_advice_food_list);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
		ListView goods = (ListView) row(groups, 0).findViewById(R.id.food_list);
		// Goods row 1 of the first group is the 50.0 two-person set, as the next asserts confirm.
		row(goods, 1).performClick();
		final FoodReserveActivity reserve = MapTest.next(place, FoodReserveActivity.class);
		TextView total = (TextView) reserve.findViewById(R.id.food_reserve_money_pay_value);
		assertEquals("双人套餐", ((TextView) reserve.findViewById(R.id.food_reserve_text)).getText().toString());
		assertEquals("50.0", total.getText().toString());

		// The decrease at one portion leaves it at one, so the three increases make 4 portions and
		// 4 × 50 gives 200.0.
		reserve.findViewById(R.id.food_num_decrese_img).performClick();
		for (int i = 0; i < 3; i++) reserve.findViewById(R.id.food_num_increse_img).performClick();
		assertEquals("4", ((TextView) reserve.findViewById(R.id.food_num_value_txt)).getText().toString());
		assertEquals("200.0", total.getText().toString());
		reserve.findViewById(R.id.time_rela).performClick();
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2030, 4, 1);
		picker.findViewById(R.id.godenglu).performClick();
		assertEquals("2030-05-01", ((TextView) reserve.findViewById(R.id.time)).getText().toString());

		((EditText) reserve.findViewById(R.id.food_reserve_people_phone_edit)).setText("13912345678");
		reserve.findViewById(R.id.food_reserve_money_pay).performClick();
		// With the phone filled in but no contact name, the empty-field toast shows and no order
		// is placed.
		assertEquals(reserve.getString(R.string.empty), toast());
		((EditText) reserve.findViewById(R.id.food_reserve_people_edit)).setText("王 五");
		reserve.findViewById(R.id.food_reserve_money_pay).performClick();
		// The form finishes itself only after the order is saved, so waiting for isFinishing waits
		// for the save reply.
		waitFor(() -> reserve.isFinishing());
		assertEquals("下单成功", toast());
		Intent pay = shadowOf(reserve).getNextStartedActivity();
		assertEquals(PayResultActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("200.0", pay.getStringExtra("price"));

		JSONObject order = serverOrder(user.getString("id"), pay.getStringExtra("orderId"));
		assertEquals(pay.getStringExtra("out_trade_no"), order.getString("code"));
		assertEquals("双人套餐", order.getString("pname"));
		assertEquals(4, order.getInt("adultnum"));
		assertEquals(200.0, order.getDouble("totalprice"), 0);
		assertEquals("王五", order.getString("contact"));
		JSONObject start = order.getJSONObject("startdate");
		// The date comes back with java.util.Date fields: year counted from 1900 and month from
		// zero, so 2030-05-01 reads year 130, month 4, date 1.
		assertEquals(130, start.getInt("year"));
		assertEquals(4, start.getInt("month"));
		assertEquals(1, start.getInt("date"));
		assertEquals("0", order.getString("state"));
	}

	/**
	 * Checks the contact validation on the reservation form, each bad case refused with its own
	 * toast.
	 */
	@Test
	public void reserveRefusesBadContactFields() throws Exception {
		CommentTest.freshLogin();
		FoodReserveActivity reserve = Robolectric.buildActivity(FoodReserveActivity.class, new Intent().putExtra("title", "大雁塔景区")
				.putExtra("name", "单人票").putExtra("price", "19.9").putExtra("pid", "g1").putExtra("ppid", "b1")
				.putExtra("item", "YOU")).setup().get();
		// a price with decimals times the portions gives the total in cents
		for (int i = 0; i < 2; i++) reserve.findViewById(R.id.food_num_increse_img).performClick();
		// One portion plus two increases gives three, and 3 × 19.9 must show as 59.7, not the raw
		// double 59.699999999999996.
		assertEquals("59.7", ((TextView) reserve.findViewById(R.id.food_reserve_money_pay_value)).getText().toString());
		EditText phone = (EditText) reserve.findViewById(R.id.food_reserve_people_phone_edit);
		EditText idCard = (EditText) reserve.findViewById(R.id.food_reserve_idcode_edit);
		((EditText) reserve.findViewById(R.id.food_reserve_people_edit)).setText("王五");
		// Each case gives a phone, an id-card number and the toast expected: ten digits, eleven
		// characters with a letter, then a valid phone with a six-digit id card.
		String[][] cases = {{"1391234567", "", reserve.getString(R.string.mobile_phone_number_input_errors)},
				{"1391234567x", "", reserve.getString(R.string.mobile_phone_number_input_errors)},
				{"13912345678", "610102", "输入的身份证号有误，请仔细核对重试！"}};
		for (String[] c : cases) {
			phone.setText(c[0]);
			idCard.setText(c[1]);
			reserve.findViewById(R.id.food_reserve_money_pay).performClick();
			assertEquals(c[2], toast());
		}
		// No case may place an order: the form stays open and starts nothing.
		assertFalse(reserve.isFinishing());
		assertNull(shadowOf(reserve).getNextStartedActivity());
	}

	@Test
	public void unionPayEndsUnpaid() throws Exception {
		String userKey = CommentTest.freshLogin().getString("id");
		PayResultActivity pay = orderAndOpenPay(userKey);
		OrderPayActivity union = openUnionPay(pay);
		// The pay screen closes itself once the payment glue is shown.
		assertTrue(pay.isFinishing());

		// 银联无卡 (999): the clearing platform sends the transaction to the UnionPay plugin
		union.findViewById(R.id.payBtn).performClick();
		// The first plugin screen is built and returned untouched, which the glue reports as
		// cancelled, and nothing further is started.
		IntentForResult started = payScreen(union);
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		returnResult(union, started, Robolectric.buildActivity(PayActivity.class, started.intent).setup().get());
		assertEquals("支付取消！", toast());
		assertNull(shadowOf(union).getNextStartedActivity());

		// The next plugin screen's result is set before the tap; the glue then toasts completion
		// and moves to MyOrderActivity, while the server still holds the order at state "0".
		PayActivity.setTestResult("fail");
		union.findViewById(R.id.payBtn).performClick();
		started = payScreen(union);
		returnResult(union, started, Robolectric.buildActivity(PayActivity.class, started.intent).setup().get());
		assertEquals("支付完成！", toast());
		assertEquals(MyOrderActivity.class.getName(), shadowOf(union).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", serverOrder(userKey, pay.getIntent().getStringExtra("orderId")).getString("state"));
	}

	@Test
	public void ccbPayShowsTheOrderAndEndsUnpaid() throws Exception {
		String userKey = CommentTest.freshLogin().getString("id");
		PayResultActivity pay = orderAndOpenPay(userKey);
		OrderPayActivity union = openUnionPay(pay);

		// Choosing the radio_ccb option sends the same pay button to CcbPayActivity instead of the
		// default plugin.
		union.findViewById(R.id.radio_ccb).performClick();
		union.findViewById(R.id.payBtn).performClick();
		IntentForResult started = payScreen(union);
		assertEquals(CcbPayActivity.class.getName(), started.intent.getComponent().getClassName());
		// the clearing platform's Base64 reply arrives decoded
		assertTrue(started.intent.getStringExtra("data").contains("orderNo=" + pay.getIntent().getStringExtra("out_trade_no")));
		CcbPayActivity ccb = Robolectric.buildActivity(CcbPayActivity.class, started.intent).setup().get();
		// Leaving the CCB screen with back sets its result, which returnResult delivers; the glue
		// reads it as a cancel.
		ccb.onBackPressed();
		returnResult(union, started, ccb);
		assertEquals("支付取消！", toast());
		assertEquals("0", serverOrder(userKey, pay.getIntent().getStringExtra("orderId")).getString("state"));
	}

	@Test
	public void alipayAndWechatEndUnpaid() throws Exception {
		String userKey = CommentTest.freshLogin().getString("id");
		final PayResultActivity pay = orderAndOpenPay(userKey);
		// The zfb button opens no screen of its own; the test waits for the cancel toast instead.
		pay.findViewById(R.id.zfb).performClick();
		waitFor(() -> "支付取消！".equals(toast()));
		assertEquals("0", serverOrder(userKey, pay.getIntent().getStringExtra("orderId")).getString("state"));

		pay.findViewById(R.id.wx).performClick();
		// The wx button closes the pay screen and opens WXEntryActivity, whose text says that
		// payment method is not open yet.
		WXEntryActivity wx = MapTest.next(pay, WXEntryActivity.class);
		assertTrue(pay.isFinishing());
		assertTrue(MapTest.text(wx.getWindow().getDecorView()).contains("微信支付暂未开通"));
	}

	/**
	 * Each failing branch of the payment glue shows its own alert, without starting any pay
	 * screen.
	 */
	@Test
	public void paymentGlueReportsEachFailure() throws Exception {
		// an order the server does not know: its message, then no transaction number
		OrderPayActivity unknown = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("code", "o-none")).setup().get();
		unknown.findViewById(R.id.payBtn).performClick();
		// The server's message arrives as a toast, and the alert reports that no transaction
		// number could be obtained.
		waitFor(() -> "获取订单号失败,稍后请重试!".equals(alert()));
		assertEquals("订单不存在", toast());

		// no order at all: nothing is asked and the network alert shows
		OrderPayActivity blank = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("code", "")).setup().get();
		blank.findViewById(R.id.payBtn).performClick();
		// With an empty code no request is made, and the alert shown is the network one.
		waitFor(() -> "网络连接异常,稍后请重试!".equals(alert()));

		// a transaction the clearing platform does not know: no qid, so no pay screen
		EzfMpAssist.startPay(blank, "20300101000000", "00", null);
		waitFor(() -> "订单号无效,请重试!".equals(alert()));
		assertNull(shadowOf(blank).getNextStartedActivityForResult());
	}
}
