// Stand-in for ShareSDK (a share and sign-in service): one platform. showUser reports on the main
// looper: cancel, unless ShareSDK.setTestUser gave this platform a user, then complete with it.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	/** The action code reported for showUser. */
	private static final int SHOW_USER = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		final String[] user = ShareSDK.takeTestUser(name);
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (user == null) {
					l.onCancel(Platform.this, SHOW_USER);
					return;
				}
				db.userId = user[0];
				HashMap<String, Object> res = new HashMap<String, Object>();
				putProfile(res, user[1], user[2]);
				l.onComplete(Platform.this, SHOW_USER, res);
			}
		});
	}

	public void removeAccount() {
		db.userId = null;
	}

	/** Puts the nickname and picture under this platform's own keys. */
	protected void putProfile(HashMap<String, Object> res, String nickname, String picture) {
		res.put("nickname", nickname);
	}

	/** What is shared; a customize callback may change it per platform. */
	public static class ShareParams {

		String title;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}
}
