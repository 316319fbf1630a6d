// Stand-in for ShareSDK's OnekeyShare (a share service): instead of its own platform sheet it hands
// the title, the text and the link to Android's share chooser (ACTION_SEND). The chooser picks the
// app, so the customize callback sees one platform, named SYSTEM. The QZone-only extras (image,
// comment, site) have no place in a plain text share and are not sent.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	private static final String SYSTEM = "System";

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private ShareContentCustomizeCallback callback;

	/** There is no SSO sign-in in a plain share. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		if (callback != null) {
			callback.onShare(new Platform(context, SYSTEM), params);
		}
		String link = url != null ? url : titleUrl;
		StringBuilder body = new StringBuilder(text != null ? text : "");
		if (link != null) {
			body.append(body.length() > 0 ? "\n" : "").append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, params.getTitle());
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
