/*
 * Keeps one process-wide static list shared by every BaseActivity, so it lives as long as the
 * process. New activities are appended, dead ones are dropped lazily, and tuichu() closes them
 * all.
 */
package com.mirilia.base;

import java.util.ArrayList;

/**
 * The open activities, oldest first. Replies sent through BaseActivity.sendMsg go to the newest
 * one that is not finishing.
 */
public class ActivityLists {

	private static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	public static void addActiviy(BaseActivity activity) {
		activities.add(activity);
	}

	/**
	 * BaseActivity never removes a closed activity, so finishing ones are dropped here; the first
	 * one stays so that there is always a receiver.
	 */
	public static BaseActivity getLastActivity() {
		// The loop stops above index 0, so for [A, B finishing, C finishing] it removes C and B
		// and returns A, even if A is finishing as well.
		for (int i = activities.size() - 1; i > 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
			activities.remove(i);
		}
		return activities.isEmpty() ? null : activities.get(0);
	}

	/** Closes every open activity. */
	public static void tuichu() {
		for (BaseActivity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after finishing, so a later getLastActivity() returns null until an activity is
		// added.
		activities.clear();
	}
}
