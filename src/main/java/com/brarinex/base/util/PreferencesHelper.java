/*
 * Stores and reads the SDK's strings, longs and booleans in a private preferences file, looked up
 * on every call through AppThread's context; using it before AppThread.init throws
 * NullPointerException.
 */
package com.brarinex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarinex.base.AppThread;

/**
 * The SDK's own SharedPreferences file, reached through AppThread's context.
 */
public class PreferencesHelper {

    private static final String PREFS_NAME = "mag_base_sdk";

    private static SharedPreferences prefs() {
        return AppThread.getMainContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value but a process kill may lose it.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
