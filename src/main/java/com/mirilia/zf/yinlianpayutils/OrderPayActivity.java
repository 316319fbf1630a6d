/*
 * Payment screen for one goods item. It reads the goods code from the launching intent and keeps
 * one of two bank options selected as bankid: "105" or "999". On the pay button it shows a
 * cancellable progress dialog and starts a fresh GetTnTask, which launches the payment component.
 * The payment outcome returns through onActivityResult as a "pay_result" extra, and both success
 * and failure open MyOrderActivity. progressMessage separately parses a reply tagged
 * Config.YINLIAN_CODE to capture its qid.
 */
package com.mirilia.zf.yinlianpayutils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.activity.MyOrderActivity;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {

	private static final String LOG_TAG = "OrderPayActivity";

	// 提交支付按钮
	private Button payButton = null;

	// 商品ID
	private String goodsId = null;

	// 银行卡ID
	private String bankid = null;

	// 加载状态提示对话框
	private ProgressDialog loadingDialog = null;

	// 异步获取tn号(交易流水号)
	private GetTnTask getTnTask = null;


	private RadioButton radioCcb, radioUnion;
	private String qid;
	
	/**
	 * Keeps the two radio buttons mutually exclusive by hand. Checking union sets bankid "999" and
	 * unchecks ccb, which fires this listener again with isChecked false, which the check below
	 * ignores.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {

				if (R.id.radio_ccb == buttonView.getId()) {

					// 建行银行
					bankid = "105";
					radioUnion.setChecked(!isChecked);
				} else if (R.id.radio_union == buttonView.getId()) {

					// 银联无卡
					bankid = "999";
					radioCcb.setChecked(!isChecked);
				}
				Log.i(LOG_TAG, "选择银行：" + bankid);
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The dialog is indeterminate and cancelable, so back cancels it and runs the cancel
			// listener, while the next line turns off cancelling by an outside touch.
			loadingDialog = ProgressDialog.show(OrderPayActivity.this, "",
					"正在处理,请稍候...", true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							// The field is read when the user cancels, by which time it holds the
							// task created on this same click.
							getTnTask.cancel(true);
						}
					});
			loadingDialog.setCanceledOnTouchOutside(false); 

			// An AsyncTask can execute only once, so each click builds a new one with the current
			// goodsId and bankid.
			getTnTask = new GetTnTask(goodsId, bankid, OrderPayActivity.this, loadingDialog);
			getTnTask.execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		/*
		 * 接收商品ID
		 */
		goodsId = getIntent().getExtras().getString("code");
		/*
		 * 获取元件对象
		 */
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("银联支付");
		/*
		 * 初始化按钮及监听器
		 */
		payButton = (Button) findViewById(R.id.payBtn);
		payButton.setOnClickListener(listener);
		radioCcb = (RadioButton) findViewById(R.id.radio_ccb);
		radioUnion = (RadioButton) findViewById(R.id.radio_union);
		// Seeds bankid from the layout's initial checked state; if neither button starts checked,
		// it stays null until the user picks one.
		if (radioUnion.isChecked()) {

			bankid = "999";
		} else if (radioCcb.isChecked()) {

			bankid = "105";
		}
		Log.i(LOG_TAG, "选择银行：" + bankid);
		radioCcb.setOnCheckedChangeListener(changeListener);
		radioUnion.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * 支付回调函数
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent returns silently with no toast.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串: success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		// "success" and "fail" are treated alike: both show "支付完成！" and open MyOrderActivity, and
		// any other value leaves msg empty.
		if (payResult.equalsIgnoreCase("success") || payResult.equalsIgnoreCase("fail")) {
			msg = "支付完成！";
			Intent intent = new Intent(OrderPayActivity.this,
					MyOrderActivity.class);

			OrderPayActivity.this.startActivity(intent);
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "支付取消！";
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		Log.i(LOG_TAG, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back area is handled; other ids fall through with no action.
		case R.id.backpress:
			finish();
			break;

		}
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		// A reply containing "data" stores its qid in qid. Otherwise its "message" is shown as a
		// toast, and JSON errors are only printed.
		case Config.YINLIAN_CODE:
			// Expects msg.obj to be non-null and its text to be a JSON object.
			String result = msg.obj.toString();
			try {
				JSONObject reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONObject dataObject = reObject.getJSONObject("data");
					qid = dataObject.getString("qid");
				} else {
					CustomToast.showShortToast(this,
							reObject.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
