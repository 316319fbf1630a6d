/*
 * Reads and writes strings in the private preferences file "Setting", looked up afresh from the
 * given context on each call. Writes use commit, so they are stored before the call returns.
 */
package com.norvotro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings (login, chosen place, update check), kept in one preferences file so that
 * any Context reads the same values.
 */
public class AppSettings {

    private static final String PREFS_NAME = "Setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        // defValue comes back when the key is absent.
        return prefs(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void removePreference(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
