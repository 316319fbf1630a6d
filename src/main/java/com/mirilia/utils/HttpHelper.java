/*
 * Three entry points share one worker path. MydoPostAsyn and MydoGetAsyn prefix Config.URL and go
 * through send, which runs request on a new thread and hands a Message to the static
 * BaseActivity.sendMsg. doPostAsyn takes a full url and posts its result back through the shared
 * main-looper handler. request picks GET or POST by whether body is null, which is why only the
 * GET entry passes null.
 */
package com.mirilia.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;

/**
 * Requests to the backend, run off the UI thread. The "/&a=b&c=d" parameter strings that the
 * callers build are posted as the form body "a=b&c=d", as given (not encoded). A failed request
 * answers with a "failed" reply, so every caller takes its failure branch.
 */
public class HttpHelper {

	/**
	 * A JSON reply in the backend's own status/message shape, so callers parse it like a real
	 * answer.
	 */
	private static final String FAILED = "{\"status\":\"failed\",\"message\":\"网络或数据异常\"}";

	/**
	 * Bound to the main looper when the class loads, so it posts to the UI thread whichever thread
	 * first uses the class.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/** Posts to Config.URL + path; the reply goes to BaseActivity.sendMsg with what. */
	public static void MydoPostAsyn(final String path, final String params, final int what) {
		// formBody turns a null params into "", so this stays a POST, with an empty body.
		send(Config.URL + path, formBody(params), what);
	}

	/** Gets Config.URL + pathAndQuery; the reply goes to BaseActivity.sendMsg with what. */
	public static void MydoGetAsyn(String pathAndQuery, int what) {
		send(Config.URL + pathAndQuery, null, what);
	}

	/** Posts to a full url; callBack gets the reply once, on the UI thread. */
	public static void doPostAsyn(final String url, final String params, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				final String result = request(url, formBody(params));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onRequestComplete(result);
					}
				});
			}
		}.start();
	}

	private static void send(final String url, final String body, final int what) {
		new Thread() {
			@Override
			public void run() {
				// what lets the receiver of sendMsg tell which request this reply belongs to.
				Message msg = new Message();
				msg.what = what;
				msg.obj = request(url, body);
				BaseActivity.sendMsg(msg);
			}
		}.start();
	}

	/** "/&a=b", "&a=b" and "a=b" all give "a=b". */
	private static String formBody(String params) {
		String body = params == null ? "" : params;
		// Strips at most one leading '/' and then one '&', in that order: "/&a=b" gives "a=b", but
		// "&/a=b" keeps "/a=b".
		if (body.startsWith("/")) {
			body = body.substring(1);
		}
		if (body.startsWith("&")) {
			body = body.substring(1);
		}
		return body;
	}

	/**
	 * A GET when body is null, else a form POST. Returns the reply text, or FAILED when there is
	 * none.
	 */
	private static String request(String url, String body) {
		try {
			String result = com.selsatix.utils.HttpUtils.send(url, body);
			// An empty reply also becomes FAILED. A null reply throws on length() and ends in the
			// catch, so callers never get an empty or null string.
			return result.length() == 0 ? FAILED : result;
		} catch (Exception e) {
			e.printStackTrace();
			return FAILED;
		}
	}
}
