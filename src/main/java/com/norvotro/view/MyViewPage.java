/*
 * Makes a ViewPager size itself to its content. When the parent does not fix its height, every
 * attached page is measured at the pager's inner width, and the tallest page plus padding becomes
 * an exact height. With an exact height from the parent, normal ViewPager measuring runs
 * unchanged.
 */
package com.norvotro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, unless given an exact height, is as tall as its tallest page, so it can sit
 * inside a ScrollView.
 */
public class MyViewPage extends ViewPager {

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int childWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            // AT_MOST rather than UNSPECIFIED, so that grid pages measure all their rows.
            int childHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // Only pages currently attached as children are counted, so the height follows the
            // pages the pager holds, not every page of the adapter; with no children it is just
            // the padding.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidth, childHeight);
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
