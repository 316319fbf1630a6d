/*
 * Payment screen built in code: a back button sits above a WebView that fills the rest of the
 * screen and shows the cashier content passed in the data extra. The result is set once in
 * onCreate and never changed, so the caller gets RESULT_CANCELED with pay_result "cancel" whether
 * the user presses the button, presses Back or the screen is finished another way.
 */
package com.selsatix.ezfmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 建行龙支付页面: shows the cashier that the "data" extra holds (a URL, else a page) in a WebView.
 * The page reports no outcome back to the app, so the screen always returns pay_result "cancel";
 * whether the order is paid stays with the server.
 */
public class CcbPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so every way out of this screen carries pay_result.
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links and redirects inside this WebView instead of handing
		// them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 makes the WebView take all the space left under the button.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		String data = getIntent().getStringExtra("data");
		// Any text that begins with "http", https included, is loaded as a URL; other non-null
		// text is rendered as HTML with no base URL; without the extra the WebView stays blank.
		if (data != null && data.startsWith("http")) {
			webView.loadUrl(data);
		} else if (data != null) {
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}
}
