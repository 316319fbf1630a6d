/*
 * Payment flow for one order. The constructor stores the order fields, and pay() turns them into a
 * query string through buildOrderInfo. An AsyncTask then runs PayTask.payV2 in the background,
 * because payV2 is a blocking call. The result's resultStatus drives report() on the UI thread;
 * report() is also called directly when the order string cannot be built.
 */
package com.mirilia.zhifubao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mirilia.activity.MyOrderActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付: builds the app-pay order of one order number, pays it through the Alipay SDK off the
 * UI thread and tells the outcome on the UI thread. The app holds no merchant key, so the order goes
 * unsigned; whether the order is paid stays with the server.
 */
public class ZhiFuBao {

	/**
	 * Alipay result codes, compared as strings; any other code, or a missing one, is reported as a
	 * failure.
	 */
	private static final String STATUS_PAID = "9000";
	private static final String STATUS_CANCELLED = "6001";

	private Activity activity;
	private String subject, body, price, out_trade_no;

	public ZhiFuBao(Activity activity, String subject, String body, String price, String out_trade_no) {
		this.activity = activity;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.out_trade_no = out_trade_no;
	}

	public void pay() {
		final String orderInfo;
		try {
			orderInfo = buildOrderInfo();
		} catch (Exception e) {
			// Null matches neither status, so a build failure shows the failure toast.
			report(null);
			return;
		}
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// true asks the SDK to show its loading indicator while it works.
				return new PayTask(activity).payV2(orderInfo, true);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				report(result.get("resultStatus"));
			}
		}.execute();
	}

	/** The order parameters, each value URL-encoded, joined with '&'. */
	private String buildOrderInfo() throws Exception {
		JSONObject biz = new JSONObject();
		biz.put("subject", subject);
		biz.put("body", body);
		biz.put("total_amount", price);
		biz.put("out_trade_no", out_trade_no);
		biz.put("product_code", "QUICK_MSECURITY_PAY");
		// LinkedHashMap keeps insertion order, which here is alphabetical by key, so the string
		// always reads biz_content, charset, method, timestamp, version.
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("biz_content", biz.toString());
		order.put("charset", "utf-8");
		order.put("method", "alipay.trade.app.pay");
		// Locale.US keeps ASCII digits in the timestamp whatever the device language.
		order.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		order.put("version", "1.0");
		StringBuilder info = new StringBuilder();
		for (Map.Entry<String, String> entry : order.entrySet()) {
			if (info.length() > 0) {
				info.append('&');
			}
			// URLEncoder uses form encoding: a space in subject becomes '+', and the JSON braces
			// and quotes become %7B, %22 and so on. Keys are appended as they are.
			info.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return info.toString();
	}

	/** Paid opens the order list as the UnionPay result does; anything else is only told. */
	private void report(String resultStatus) {
		if (STATUS_PAID.equals(resultStatus)) {
			Toast.makeText(activity, "支付完成！", Toast.LENGTH_LONG).show();
			activity.startActivity(new Intent(activity, MyOrderActivity.class));
		} else if (STATUS_CANCELLED.equals(resultStatus)) {
			Toast.makeText(activity, "支付取消！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "支付失败！", Toast.LENGTH_LONG).show();
		}
	}
}
