/*
 * Keeps one static list for the whole process, and callers must add and remove their own
 * activities. getLastActivity reads the tail, so the newest activity still listed wins.
 */
package com.norvotro.base;

import java.util.ArrayList;

/**
 * The open activities in the order they were created; the last one receives
 * BaseActivity.sendMsg messages.
 */
public class ActivityList {

    /**
     * Shared by every caller and never checked for duplicates, so adding the same activity twice
     * leaves two entries.
     */
    private static final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

    public static void addActiviy(BaseActivity activity) {
        activities.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        // ArrayList.remove drops only the first equal entry and does nothing when the activity is
        // absent.
        activities.remove(activity);
    }

    /** The most recently added activity still listed, or null when none is. */
    public static BaseActivity getLastActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
