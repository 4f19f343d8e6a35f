/*
 * Reads a string from the app's default SharedPreferences and returns defValue when the key is
 * absent.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Plain reads from the default SharedPreferences.
 */
public class PrefUtils {

    public static String get(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
