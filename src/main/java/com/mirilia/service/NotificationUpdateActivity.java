/*
 * The screen the download notification opens. onCreate reads MyApplication's download flag and
 * DownloadService's static progress once, and shows either the current percent or a no-update
 * message; the text does not refresh while the screen stays open.
 */
package com.mirilia.service;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.MyApplication;

/**
 * Opened from the download notification; shows whether the update is still downloading.
 */
public class NotificationUpdateActivity extends Activity {

	/** Told when DownloadService ends, with true when the file was downloaded. */
	public interface ICallbackResult {
		void OnBackResult(Object result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		((TextView) findViewById(R.id.tv_progress)).setText(((MyApplication) getApplication())
				.isDownload() ? "正在下载新版本：" + DownloadService.progress + "%" : "没有正在下载的更新");
	}
}
