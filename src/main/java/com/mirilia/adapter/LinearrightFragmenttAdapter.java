package com.mirilia.adapter;

import android.content.Context;

import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.pojo.TravelLineEntity;

import java.util.ArrayList;

/**
 * Route rows: the same rows as the activity tab, opening the route detail.
 */
public class LinearrightFragmenttAdapter extends TravelLineOneStepAdapter {

	public LinearrightFragmenttAdapter(Context context, ArrayList<TravelLineEntity> data) {
		super(context, data);
		detail = TravelLineDetailActivity.class;
	}
}
