// Stand-in for ShareSDK's QQ/QZone platform (a sign-in service): its profile keys.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}

	@Override
	protected void putProfile(HashMap<String, Object> res, String nickname, String picture) {
		res.put("nickname", nickname);
		res.put("figureurl_qq_1", picture);
	}
}
