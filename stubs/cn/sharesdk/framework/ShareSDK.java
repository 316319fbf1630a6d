// Stand-in for ShareSDK (a share and QQ/Weibo sign-in service): hands out platforms. Sign-in has no
// service behind it, so it is cancelled unless a test's own setTestUser call gave a platform a user.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, String[]> testUsers = new HashMap<String, String[]>();

	/** No app key or server to set up. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return new Platform(context, name);
	}

	/**
	 * For tests only: the next sign-in (showUser) on the named platform completes with this user
	 * instead of being cancelled. A null userId withdraws the one set before.
	 */
	public static synchronized void setTestUser(String platform, String userId, String nickname, String picture) {
		if (userId == null) {
			testUsers.remove(platform);
		} else {
			testUsers.put(platform, new String[] { userId, nickname, picture });
		}
	}

	static synchronized String[] takeTestUser(String platform) {
		return testUsers.remove(platform);
	}
}
