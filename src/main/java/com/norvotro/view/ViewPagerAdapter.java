/*
 * Feeds a FragmentPagerAdapter from a list of fragments supplied by the caller, one page per
 * element in list order.
 */
package com.norvotro.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, so later changes to it are read by getItem and
     * getCount directly.
     */
    private ArrayList<Fragment> list;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
