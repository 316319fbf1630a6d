/*
 * Shows a web page inside the app, with the title bar kept in step with the page when no title was
 * given. initView wires the back button and the two web clients, then loads the URL. Subclasses
 * change only `layout` and `webViewId`.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;

/**
 * Opens the "url" extra in a WebView. The title bar shows the "title" extra, or the page's own
 * title when there is none.
 */
public class HomeWebviewActivity extends BaseActivity {
	/**
	 * Read in onCreate, so a subclass instance initializer can replace them first.
	 */
	protected int layout = R.layout.home_webview, webViewId = R.id.home_webview;
	private WebView webView;
	private TextView title_txt_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		// final so the chrome client below can read it; it is null when the extra is missing, and
		// then the bar starts empty.
		final String title = getIntent().getStringExtra("title");
		title_txt_center.setText(title);
		webView = (WebView) findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this screen.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The page title is used only when no title extra was given.
				if (title == null) {
					title_txt_center.setText(pageTitle);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Hardware back walks the page history first; the title-bar button finishes at once.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backpress) {
			finish();
		}
	}

	@Override
	public void progressMessage(Message msg) {
	}
}
