/*
 * Tells PullToRefreshLayout when a list is at either end, so a pull may start there. The static
 * atTop and atEnd take any AbsListView and are shared with PullableGridView.
 */
package com.norvotro.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that allows a pull down at its top and a pull up once its last row is fully shown.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return atEnd(this);
	}

	/** Empty, or its first row fully shown at the top. */
	static boolean atTop(AbsListView list) {
		// An empty list has no rows to scroll, so both pulls are allowed.
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// getChildAt counts shown rows only, so index 0 is the first shown row; a top at 0 or
		// below means none of it is cut off above.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/** Empty, or its last row fully shown. */
	static boolean atEnd(AbsListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		// Shown rows are indexed from 0, so the last one is at last minus first position, e.g.
		// positions 5 to 12 give child 7.
		View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
		return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
				&& last.getBottom() <= list.getMeasuredHeight();
	}
}
