/*
 * Reuses the web screen with the map layout and WebView id.
 */
package com.mirilia.activity;

import com.mirilia.R;

/**
 * The HTML scenic-spot map: the "url" extra in a WebView under the "title" extra.
 */
public class MapViedoWebviewActivity extends HomeWebviewActivity {
	{
		layout = R.layout.map_webview;
		webViewId = R.id.map_webview;
	}
}
