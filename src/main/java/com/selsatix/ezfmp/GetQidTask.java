/*
 * Looks up a payment serial number (qid) for an order number (tn) off the UI thread and hands it
 * to a payment channel. onPreExecute makes sure a non-cancelable progress dialog is showing.
 * doInBackground posts the order number as "payid" to an endpoint chosen by mode and wraps the
 * body with a "00"/"01" respCode. onPostExecute parses the JSON through responseResolver,
 * dismisses the dialog, and starts the UnionPay plugin or CcbPayActivity depending on
 * "defaultbank", or shows an alert; the dialog field is shared across these steps.
 */
package com.selsatix.ezfmp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.selsatix.utils.HttpUtils;
import com.selsatix.utils.StringUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取银联流水号异步任务
 */
public class GetQidTask extends AsyncTask<String, Void, Map<String,String>> {
	
	
	private static final String LOG_TAG = "EzfMp.GetQidTask";
	/**
	 * Return codes of UPPayAssistEx.startPay that StartUpByJar treats as "install or upgrade the
	 * plugin".
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
	
	private String tn = null;
	private Context context = null;
	private Dialog dialog = null;
	private String mode = null;
	/**
	 * Only "0" lets a "999" response start plugin payment; any other value leaves that branch
	 * doing nothing.
	 */
	private String startType = null;
	private String apkServer = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";
	private String baseUrl = "https://www.clearing.example/jspt/mobile/qidQuery.action";
	private String testUrl = "http://203.0.113.10/jspt/mobile/qidQuery.action";
	
	public GetQidTask(String tn, Context context, String mode, String startType, Dialog dialog) {
		this.tn = tn;
		this.context = context;
		this.dialog = dialog;
		this.mode = mode;
		this.startType = startType;
	}

	@Override
	protected Map<String,String> doInBackground(String... param) {
		
		String postUrl = baseUrl;
		// Only "01" selects the test endpoint; any other mode, including null, posts to the
		// production one.
		if("01".equals(mode)) {
			postUrl = testUrl;
		}

		String response = null;
		Map<String,String> map = new HashMap<String,String>();
		// Starts as success and is downgraded to "01" on an exception or a blank body; a blank tn
		// skips the request, so response stays null and the blank check below marks it "01".
		map.put("respCode", "00");
		if(StringUtils.isNotBlank(tn)) {
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("payid", tn);
			
			try {
				response = HttpUtils.doPost(postUrl, params);
			} catch (Exception e) {
				 Log.e(LOG_TAG, "查询银联流水号错误：" + e);
				 map.put("respCode", "01");
			}
		}
		
		if(StringUtils.isBlank(response)) {
			map.put("respCode", "01");
		}
		// The raw body, or null, goes back unparsed; parsing happens on the UI thread in
		// onPostExecute.
		map.put("respMsg", response);
		return map;
	}

	@Override
	protected void onPostExecute(Map<String,String> result) {
		
		String respCode = result.get("respCode");
		String respMsg = result.get("respMsg");
		if("00".equals(respCode) && StringUtils.isNotBlank(respMsg)) {
			
			Map<String,String> respMap = responseResolver(respMsg);
			if(dialog.isShowing()) dialog.dismiss();
			
			// responseResolver never returns null, so a "{}" body or one missing either key gives
			// an empty map and ends in the invalid-order alert.
			if(respMap != null && respMap.size() > 0) {
				
				String defaultbank = respMap.get("defaultbank");
				String qid = respMap.get("qid");
				// Any defaultbank other than "999" or "105" just closes the dialog with no further
				// action.
				if("999".equals(defaultbank)) {
					if("0".equals(startType)) { //银联插件支付
						UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, qid,mode);
					}
				}else if("105".equals(defaultbank)) {
					
					// 启动龙支付
					Intent intent = new Intent(context,CcbPayActivity.class);
					// For "105" the qid is already Base64-decoded by responseResolver; the result
					// returns to the calling activity with request code 1.
					intent.putExtra("data", qid);
					((Activity) context).startActivityForResult(intent, 1);
				}
				
			}else {
				Log.e(LOG_TAG, "银行流水号为空");
				ShowAlertDialog(context,"订单号无效,请重试!");
			}
			
		}else {
			if(dialog.isShowing()) dialog.dismiss();
			ShowAlertDialog(context,"网络连接异常,稍后请重试!");
		}
	}

	@Override
	protected void onPreExecute() {
		
		// A dialog passed in is kept while showing; otherwise the field is replaced, so
		// onPostExecute dismisses whichever dialog is current.
		if(dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(context, "", "正在处理,请稍候...", true);
		}
		dialog.setCancelable(false);
	}
	
	/**
	 * 返回流水号
	 * @param response
	 * @return
	 */
	private Map<String,String> responseResolver(String response) {
		
		Map<String,String> respMap = new HashMap<String,String>();
		Log.i(LOG_TAG, "清算平台响应：" + response);
		if(StringUtils.isNotBlank(response) && !"{}".equals(response)) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// getString throws when a key is missing, and the catch below then leaves respMap
				// empty.
				String defaultbank = jsonObj.getString("defaultbank");
				String qid = jsonObj.getString("qid");
				
				if("105".equals(defaultbank)) {
					// Only the "105" channel's qid is Base64-decoded, turned into text with the
					// platform default charset.
					qid = new String(Base64.decode(qid, Base64.DEFAULT));
				}
				
				respMap.put("defaultbank", defaultbank);
				respMap.put("qid", qid);
			} catch (Exception e) {
				Log.e(LOG_TAG, "解析响应数据错误：" + e);
			}
		}
		
		return respMap;
	}
	
	/**
	 * 弹出提示消息
	 * @param context
	 * @param message
	 */
	private void ShowAlertDialog(Context context, String message) {
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		// Not cancelable, so the alert closes only through its button.
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 调用银联插件
	 * @param qid
	 */
	private void StartUpByJar(String qid) {
		
        // 调用银联支付控件
		int ret = UPPayAssistEx.startPay((Activity) context, null, null, qid,mode);
		// Both codes lead to the same install prompt; any other return value is left alone.
		if (ret == PLUGIN_NEED_UPGRADE
				|| ret == PLUGIN_NOT_INSTALLED) {
			
			// 需要重新安装控件
            Log.e(LOG_TAG, "银联支付插件未安装或需要升级！");
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setCancelable(false);
    		builder.setTitle("提示");
    		builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					downloadApk(context,null);
				}
			});
    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		builder.create().show();
		}
	}
	
	/**
	 * 下载插件
	 * 
	 * @param type
	 */
	private void downloadApk(Context context, String type) {
		// The type argument is ignored; apkServer is handed to whatever app handles ACTION_VIEW
		// for that URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkServer)));
	}
}
