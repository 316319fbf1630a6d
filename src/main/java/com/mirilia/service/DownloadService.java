/*
 * Runs the app-update download as a bound service. onBind or onStartCommand stores the "apkUrl"
 * extra, and the binder's start() calls download(). download() builds the ongoing notification on
 * the calling thread, then copies the URL's bytes into update.apk on a worker thread. Each
 * whole-percent change rebuilds the notification through showProgress, which also sets the static
 * progress that NotificationUpdateActivity reads. When the copy ends or throws, the worker posts
 * finish() to the main looper; finish() removes the notification, clears the application's
 * download flag, tells the callback, starts the installer or shows a toast, and stops the service.
 */
package com.mirilia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mirilia.R;
import com.mirilia.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the "apkUrl" of the new version with a progress notification, then offers to
 * install it. The binder's start() begins the download.
 */
public class DownloadService extends Service {
	/**
	 * Shared by notify() in showProgress and cancel() in finish(), so every update replaces the
	 * same notification entry.
	 */
	private static final int NOTIFY_ID = 1;
	/** Percent done of the running download, for NotificationUpdateActivity. */
	static int progress;
	private String apkUrl;
	/**
	 * Set through the binder; stays null if no client registered, and finish() then skips it.
	 */
	private NotificationUpdateActivity.ICallbackResult callback;
	private NotificationManager manager;
	/**
	 * Built once per download() and reused by every showProgress call, which calls build() again
	 * each time.
	 */
	private Notification.Builder builder;
	/**
	 * The notification's custom layout, changed in place before each rebuild.
	 */
	private RemoteViews views;

	public static class DownloadBinder extends Binder {
		private DownloadService service;

		DownloadBinder(DownloadService service) {
			this.service = service;
		}

		public void addCallback(NotificationUpdateActivity.ICallbackResult callback) {
			service.callback = callback;
		}

		/**
		 * download() reads apkUrl on the worker thread, so onBind must have stored it before this
		 * is called.
		 */
		public void start() {
			service.download();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
		}
		// START_NOT_STICKY: if the process is killed the service is not recreated, so a cut-off
		// download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binding intent carries the URL too, so a client that only binds does not need
		// startService.
		apkUrl = intent.getStringExtra("apkUrl");
		return new DownloadBinder(this);
	}

	private void download() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notice_xml);
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(views).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0,
						new Intent(this, NotificationUpdateActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// From API 26 a notification needs a channel to be shown, so the channel is created and
		// its id is set on the builder.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("download", "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("download");
		}
		// Posts the 0% notification before the worker starts, so builder and views exist before
		// any worker update.
		showProgress(0);
		// getExternalFilesDir may return null when external storage is unavailable; the internal
		// files dir is used then. The fixed name means each download overwrites the last file.
		File dir = getExternalFilesDir(null);
		final File file = new File(dir != null ? dir : getFilesDir(), "update.apk");
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// getContentLength is -1 when the server sends no length; the length > 0 test
					// below then leaves the notification at 0% for the whole copy.
					long length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// Updates only when the whole percent changes: 1,048,576 of 10,485,760
						// bytes gives 10, which repeats until 11%. The notification is therefore
						// rebuilt about a hundred times, not once per 8 KB read. done is a long,
						// so done * 100 cannot overflow.
						if (length > 0 && done * 100 / length != progress) {
							showProgress((int) (done * 100 / length));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ok is reassigned above, so it is copied into a final local that the anonymous
				// Runnable can capture.
				final boolean success = ok;
				// finish() touches notifications, toasts and startActivity, so it is handed to the
				// main thread instead of running on the worker.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finish(success, file);
					}
				});
			}
		}.start();
	}

	/**
	 * Called from the UI thread for 0% and from the worker thread afterwards; each call rebuilds
	 * the whole notification from the shared builder.
	 */
	private void showProgress(int percent) {
		progress = percent;
		views.setTextViewText(R.id.tv_progress, percent + "%");
		views.setProgressBar(R.id.progressbar, 100, percent, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void finish(boolean ok, File file) {
		// Removed first, so a failed download leaves no ongoing entry behind.
		manager.cancel(NOTIFY_ID);
		((MyApplication) getApplication()).setDownload(false);
		if (callback != null) {
			callback.OnBackResult(ok);
		}
		if (ok) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK is needed because a Service, not an Activity, starts the installer.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(install);
			} catch (RuntimeException e) {
				// No installer, or file: URIs are refused (Android 7+).
				Toast.makeText(this, "下载完成：" + file.getPath(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "下载失败", Toast.LENGTH_LONG).show();
		}
		// A service with clients still bound keeps running until they unbind.
		stopSelf();
	}
}
