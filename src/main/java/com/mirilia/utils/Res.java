/*
 * Keeps the application context rather than the one passed in, so an Activity given to init is not
 * held.
 */
package com.mirilia.utils;

import android.content.Context;

/**
 * Keeps the application context for the picture picker screens.
 */
public class Res {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
