// Stand-in for ShareSDK's Sina Weibo platform (a sign-in service): its profile keys.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}

	@Override
	protected void putProfile(HashMap<String, Object> res, String nickname, String picture) {
		res.put("name", nickname);
		res.put("profile_image_url", picture);
	}
}
