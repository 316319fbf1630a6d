/*
 * Lets a GridView take part in PullToRefreshLayout pulls through Pullable. It reuses the edge
 * tests in PullableListView, which accept any AbsListView, so an empty grid allows both pulls.
 */
package com.norvotro.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that allows a pull down at its top and a pull up once its last cells are fully shown.
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.atEnd(this);
	}
}
