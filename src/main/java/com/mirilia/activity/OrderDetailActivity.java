/*
 * Shows one order's details loaded from the server and lets the user pay, request a refund or
 * delete it. initData posts a query keyed by the stored userid and the orderid extra. The reply
 * comes back through progressMessage under Config.ORDERDETQAIL_CODE, which fills the text views
 * and keeps price and yLId for the pay screen. Deletion uses its own callback, which posts 200 or
 * -200 to the local handler. On 200 the handler dismisses the progress dialog, broadcasts a
 * deletedorder event through the application and closes the screen. Refund replies arrive through
 * progressMessage under Config.RETRUNMONEY_CODE.
 */
package com.mirilia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;

import java.util.HashMap;

@SuppressLint("CutPasteId") public class OrderDetailActivity extends BaseActivity {

	// 订单编号
	private String orderid;
	/**
	 * Created only when the delete button is pressed, so it is null until then. The refund branch
	 * null-checks it, while the handler cases run only after a delete click has created it.
	 */
	private MyProgressDialog dialog;
	private TextView username, titles, taopiao, startDate, dangjia, time, phone,
			orderCode, qupiaoma, state, unitPrice, tuikuan, goPay, personCount,
			totalPrice;
	private Button delete;
	/**
	 * price holds the totalprice string and yLId the id from the detail reply. Both stay null
	 * until the query succeeds, and goPay forwards them as they are.
	 */
	private String price, yLId;
	/**
	 * Read only by the handler, which runs after a delete click, so assigning it at the end of
	 * initView is early enough.
	 */
	private MyApplication myApplication;

	/**
	 * Receives the outcome of the delete request on the main thread: 200 means the server reported
	 * state "1", and -200 means any other state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The event map is String to String, so position is stored as text. A missing
				// position extra becomes "-1".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("wherefrom", getIntent().getStringExtra("wherefrom"));
				map.put("position", getIntent().getIntExtra("position", -1) + "");
				map.put("orderid", orderid);
				// 发送通知
				myApplication.events.notifyMessage("deletedorder", map);
				CustomToast.showShortToast(OrderDetailActivity.this, "订单删除成功");
				finish();
				break;
			case -200:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				CustomToast.showShortToast(OrderDetailActivity.this, "订单删除失败");
				break;
			}

		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	private void initView() {
		View view = findViewById(R.id.title);
		view.findViewById(R.id.backpress).setOnClickListener(this);// 返回按钮
		((TextView) view.findViewById(R.id.title_txt_center)).setText("订单详情");
		username = (TextView) findViewById(R.id.username);
		titles = (TextView) findViewById(R.id.titles);
		taopiao = (TextView) findViewById(R.id.taopiao);
		totalPrice = (TextView) findViewById(R.id.totalPrice2);
		dangjia = (TextView) findViewById(R.id.dangjia);
		time = (TextView) findViewById(R.id.time);
		phone = (TextView) findViewById(R.id.phone);
		orderCode = (TextView) findViewById(R.id.IDCard);
		qupiaoma = (TextView) findViewById(R.id.qupiaoma);
		state = (TextView) findViewById(R.id.state);
		unitPrice = (TextView) findViewById(R.id.ddd);
		tuikuan = (TextView) findViewById(R.id.tuikuan);
		tuikuan.setOnClickListener(this);
		startDate = (TextView) findViewById(R.id.time2);
		goPay = (TextView) findViewById(R.id.goPay);
		goPay.setOnClickListener(this);
		personCount = (TextView) findViewById(R.id.personCount);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		initData();

		// initData only starts an asynchronous request, and nothing it triggers reads
		// myApplication, so this assignment can follow it.
		myApplication = (MyApplication) getApplication();
	}

	private void initData() {
		orderid = getIntent().getStringExtra("orderid");
		// The body is a slash followed by query-style pairs. userKey falls back to an empty string
		// when no userid is saved.
		HttpHelper.MydoPostAsyn("app/order!queryOrder", "/"
				+ "&userKey="
				+ AppSettings
						.getPrefString(OrderDetailActivity.this, "userid", "")
				+ "&code=" + orderid, Config.ORDERDETQAIL_CODE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:// 删除订单
			// A new dialog is made on each click, so the handler always dismisses the one
			// currently showing.
			dialog = new MyProgressDialog(OrderDetailActivity.this, "");
			dialog.show();
			deleteOrder(orderid);
			break;
		case R.id.goPay:
			Toast.makeText(OrderDetailActivity.this, "waitting...",
					Toast.LENGTH_SHORT).show();
			// subject and body are copied from the displayed title and ticket text, so they are
			// only meaningful once the detail reply has filled those views. out_trade_no comes
			// from the code extra, not from the reply.
			Intent intent = new Intent(OrderDetailActivity.this,
					PayResultActivity.class);
			intent.putExtra("subject", titles.getText().toString());
			intent.putExtra("body", taopiao.getText().toString());
			intent.putExtra("out_trade_no", getIntent()
					.getStringExtra("code"));
			intent.putExtra("price", price);
			intent.putExtra("orderId", yLId);

			startActivity(intent);
			break;
		case R.id.tuikuan:// 申请退款
			applyForRefund();
			break;
		case R.id.backpress:// 返回
			finish();
			break;
		default:
			break;
		}

	}

	private void applyForRefund() {
		// Keyed by the code extra, like deletion, not by orderid. The answer returns to
		// progressMessage under Config.RETRUNMONEY_CODE.
		HttpHelper.MydoPostAsyn("app/order!refundOrder",
				"/" + "&userKey="
						+ AppSettings.getPrefString(OrderDetailActivity.this,
								"userid", "") + "&code="
						+ getIntent().getStringExtra("code"), Config.RETRUNMONEY_CODE);

	}

	private void deleteOrder(final String orderid) {
		// Uses a full URL and an inline callback instead of a message code, so its result goes to
		// the local handler and never reaches progressMessage.
		HttpHelper.doPostAsyn(
				"http://travel-api.example/app/order!deleteOrder",
				"/" + "&userKey="
						+ AppSettings.getPrefString(OrderDetailActivity.this,
								"userid", "") + "&code="
						+ getIntent().getStringExtra("code"),
				new HttpHelper.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						HashMap<String, Object> stateMap = ParseDatas
								.parseNetDataState(result);
						// The parsed state is compared with the string "1". Every other value
						// posts -200.
						if (stateMap.get("state").equals("1")) {
							handler.sendEmptyMessage(200);
						} else {
							handler.sendEmptyMessage(-200);

						}

					}
				});

	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.ORDERDETQAIL_CODE:
			HashMap<String, Object> stateMap = ParseDatas.parseNetDataState(msg.obj
					.toString());
			// Only a state of "1" fills the screen; otherwise the views keep their layout
			// defaults.
			if (stateMap.get("state").equals("1")) {
				// 成功订单详情
				HashMap<String, String> map = ParseDatas
						.orderDetail(msg.obj.toString());
				titles.setText(map.get("ppname"));
				// The two checks are exclusive. Any adult count other than "0" (for example "2")
				// labels the ticket as adult, and exactly "0" labels it as child.
				if (!map.get("adultnum").equals("0")) {
					taopiao.setText(map.get("ppname") + "\t" + "成人票");
				}
				if (map.get("adultnum").equals("0")) {
					taopiao.setText(map.get("ppname") + "\t" + "儿童票");
				}
				unitPrice.setText("￥" + map.get("price"));
				time.setText(map.get("createtime"));
				startDate.setText(map.get("startdate"));
				// Shows the adult count only, not the total number of people.
				personCount.setText(map.get("adultnum"));
				price = map.get("totalprice");
				totalPrice.setText("￥" + map.get("totalprice"));
				username.setText(map.get("contact"));
				phone.setText(map.get("phone"));
				orderCode.setText(map.get("code"));
				yLId = map.get("id");
				// The state code decides the buttons. Pay is offered for 0 and for any code
				// outside 0 to 6, refund only for 1, and neither for 2 to 6.
				String orderState = map.get("state").toString();
				// 0 待支付 1 已支付 2 申请退款 3拒绝退款 4 已退款 5 关闭订单 6 订单过期
				if ("0".equals(orderState)) {
					goPay.setVisibility(View.VISIBLE);
					tuikuan.setVisibility(View.GONE);
					state.setText("待支付");
				} else if ("1".equals(orderState)) {
					((TextView) findViewById(R.id.state)).setText("已支付");
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.VISIBLE);
				} else if ("2".equals(orderState)) {
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("申请退款");
				} else if ("3".equals(orderState)) {
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("拒绝退款");
				} else if ("4".equals(orderState)) {
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("已退款");
				} else if ("5".equals(orderState)) {
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("关闭订单");
				} else if ("6".equals(orderState)) {
					goPay.setVisibility(View.GONE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("订单过期");
				} else {
					// Any value outside 0 to 6, for example "7", is shown as a failed payment and
					// offers paying again.
					goPay.setVisibility(View.VISIBLE);
					tuikuan.setVisibility(View.GONE);
					((TextView) findViewById(R.id.state)).setText("支付失败");
				}
			}
			break;
		case Config.RETRUNMONEY_CODE:
			// dialog exists only after a delete click, so it may still be null here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			HashMap<String, Object> refundState = ParseDatas.parseNetDataState(msg.obj
					.toString());
			// On success only the status text changes. The refund button stays visible until the
			// details are loaded again.
			if (refundState.get("state").equals("1")) {
				((TextView) findViewById(R.id.state)).setText("退款申请中");
			} else
				Toast.makeText(OrderDetailActivity.this, "申请退款失败",
						Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

	}

}
