package com.norvotro.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
