/*
 * Fetches a payment transaction number for one goods item and starts the payment with it.
 * doInBackground posts the goods and bank ids to a fixed URL off the UI thread and returns a map:
 * respCode "00" with the raw body, or "01" on an exception or empty reply. onPostExecute, back on
 * the UI thread, extracts data.qid from the JSON. If it finds one it passes it, mode "00" and the
 * shared loading dialog to EzfMpAssist.startPay. Otherwise it dismisses that dialog and shows an
 * alert.
 */
package com.mirilia.zf.yinlianpayutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selsatix.ezfmp.EzfMpAssist;
import com.selsatix.utils.HttpUtils;
import com.selsatix.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetTnTask extends AsyncTask<String, Void, Map<String, String>> {

	private static final String LOG_TAG = "GetTnTask";

	// 环境模式
	private static String mode = "00";

	// 服务器请求访问地址
	private static String baseUrl = "https://travel.example/payfor/getTN";

	// 商品ID
	private String goodsId = null;

	// 银行ID
	private String bankId = null;

	// 上下文对象
	private Context context = null;

	// 加载状态提示对话框
	private Dialog dialog = null;

	/**
	 * 构造方法
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param bankId
	 *            银行ID
	 * @param context
	 *            上下文(Activity)
	 * @param dialog
	 *            加载状态对话框
	 */
	public GetTnTask(String goodsId, String bankId, Context context,
			Dialog dialog) {
		// The dialog must be non-null, because onPostExecute calls isShowing on it on every
		// failure path.
		this.goodsId = goodsId;
		this.bankId = bankId;
		this.context = context;
		this.dialog = dialog;
	}

	/**
	 * After cancel(), AsyncTask calls this instead of onPostExecute, so a cancelled request leads
	 * to neither payment nor alert.
	 */
	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Map<String, String> doInBackground(String... param) {

		String response = null;
		Map<String, String> map = new HashMap<String, String>();
		// Starts as success and is downgraded to "01" below on an exception or a blank reply.
		map.put("respCode", "00");
		// 保证商品ID不为空
		if (StringUtils.isNotBlank(goodsId)) {

			Map<String, String> params = new HashMap<String, String>();
			// 说明: code 商品ID
			params.put("code", goodsId);
			// 说明：payway 银行ID
			params.put("payway", bankId);
			try {

				// 发送交易流水号请求
				response = HttpUtils.doPost(baseUrl, params);
			} catch (Exception e) {

				Log.e(LOG_TAG, "获取交易流水号出错：" + e);
				map.put("respCode", "01");
			}
		}
		if (StringUtils.isBlank(response)) {

			map.put("respCode", "01");
		}
		// Holds the raw body, or null when no reply arrived.
		map.put("respMsg", response);

		return map;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {

		String respCode = result.get("respCode");
		// Only the "00" path parses the reply; "01" goes straight to the network-error alert.
		if ("00".equals(respCode)) {

			String respMsg = result.get("respMsg");
			if (StringUtils.isNotBlank(respMsg)) {

				// 返回流水号
				String tn = responseResolver(respMsg);
				if (StringUtils.isNotBlank(tn)) {

					// 开始调用ezfmp控件支付
					EzfMpAssist.startPay(context, tn, mode, dialog);
					Toast.makeText(context, tn, Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "商品:" + goodsId + " 流水号：" + tn);
				} else {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Log.e(LOG_TAG, "流水号为空");
					// 弹框提示信息
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage("获取订单号失败,稍后请重试!");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This dialog parameter shadows the field, so only the alert
									// is dismissed here.
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		} else {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// 弹框提示信息
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			builder.setTitle("提示");
			builder.setMessage("网络连接异常,稍后请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 对服务器返回的数据做解析(返回流水号)
	 * 
	 * @param response
	 * @return 返回结果包含流水号、响应码、响应信息
	 */
	@SuppressWarnings("deprecation")
	private String responseResolver(String response) {
		// Stays null unless data.respCode is "00"; any parse failure also leaves it null.
		String qid = null;

		if (StringUtils.isNotBlank(response)) {

			try {

				Log.i(LOG_TAG, "服务器响应原始串：" + response);

				// Expects {"data":{"respCode":…,"respMsg":…,"qid":…}}; a missing key throws
				// JSONException and lands in the catch.
				JSONObject jo = new JSONObject(response);
				JSONObject data = jo.getJSONObject("data");

				// 说明：respCode 00：成功
				String respCode = data.getString("respCode");
				// Decoding happens before the respCode check, so a decode error skips reading qid
				// even when the code is "00".
				String respMsg = URLDecoder
						.decode(data.getString("respMsg"), "UTF-8");
				if ("00".equals(respCode)) {

					// 说明：qid 本次交易流水号
					qid = data.getString("qid");
				} else {

					// Toasts here run on the UI thread because this method is only called from
					// onPostExecute.
					Toast.makeText(context, respMsg, Toast.LENGTH_LONG).show();
				}
				Log.i(LOG_TAG, "流水号：" + qid + " | " + "响应码：" + respCode + " | "
						+ "响应信息：" + respMsg);
			} catch (Exception e) {

				Log.e(LOG_TAG, "返回数据解析错误" + e);
				Toast.makeText(context, "数据解析错误", Toast.LENGTH_LONG).show();
			}

		} else {

			Log.e(LOG_TAG, "返回数据为空");
			Toast.makeText(context, "查询交易流水号出错", Toast.LENGTH_LONG).show();
		}
		return qid;
	}

}
