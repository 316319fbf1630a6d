/*
 * Builds one banner page from the view_banner layout and hands its URL to the shared image loader,
 * which fills the view later.
 */
package com.mirilia.adpayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.mirilia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds one banner page: a view_banner ImageView that the Universal Image Loader (set up in
 * MyApplication) fills from the url.
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		// Inflated with no parent, because the pager adds the view itself later.
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
