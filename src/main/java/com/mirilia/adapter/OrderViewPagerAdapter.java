/*
 * Passes the fragment manager and the fragment list to ViewPagerAdapter, which holds all of the
 * paging behaviour.
 */
package com.mirilia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvotro.view.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * The order tabs: one fragment per page.
 */
public class OrderViewPagerAdapter extends ViewPagerAdapter {

	public OrderViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm, list);
	}
}
