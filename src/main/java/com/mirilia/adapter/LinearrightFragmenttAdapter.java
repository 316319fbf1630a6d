/*
 * Reuses the activity-tab rows with detail set to null, so no row listener is set.
 */
package com.mirilia.adapter;

import android.content.Context;

import com.mirilia.pojo.TravelLineEntity;

import java.util.ArrayList;

/**
 * Route rows: the same rows as the activity tab. They take no tap of their own: the routes tab's
 * item click opens the route.
 */
public class LinearrightFragmenttAdapter extends TravelLineOneStepAdapter {

	public LinearrightFragmenttAdapter(Context context, ArrayList<TravelLineEntity> data) {
		super(context, data);
		detail = null;
	}
}
