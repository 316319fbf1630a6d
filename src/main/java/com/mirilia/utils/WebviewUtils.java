/*
 * Applies a fixed set of WebView settings (JavaScript on, zoom supported but without built-in
 * controls, single-column layout) and then renders the given HTML string in that WebView as UTF-8
 * with no base URL.
 */
package com.mirilia.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebviewUtils {
	/**
	 * Shared across calls and overwritten by each one, so it always refers to the settings of the
	 * WebView passed most recently.
	 */
	private static WebSettings webSettings;

	public static void setWebview(Context context, WebView myWebView,
			String data) {
		webSettings = myWebView.getSettings();
		webSettings.setNeedInitialFocus(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 将屏幕适应页面大小
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// A null base URL and null history URL mean the content is loaded as an inline document
		// rather than from a page address.
		myWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

}
