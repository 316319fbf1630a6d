/*
 * Replaces a view's layout params with plain ViewGroup.LayoutParams of the given width and height.
 */
package com.mirilia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
	public static void setParams(View v, Context context, int w, int h) {
		v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
	}
}
