/*
 * Wraps one private SharedPreferences file named BPDownloaderPrefs, reached through the
 * application context of AppThread's main context. Every write opens a fresh editor and commits it
 * synchronously, returning whether the write succeeded, so writes block the calling thread. Reads
 * return the given default when the key is absent.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarinex.base.AppThread;

import java.util.Set;

public class PrefsUtils {

    /**
     * Fetched on each call. The application context keeps the file independent of any single
     * activity.
     */
    public static SharedPreferences getPrefs() {
        return AppThread.getMainContext().getApplicationContext().getSharedPreferences("BPDownloaderPrefs", Context.MODE_PRIVATE);
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        // commit, unlike apply, finishes the write before returning and reports success.
        return editor.commit();
    }

    public static boolean getBoolean2(String key, boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }

    public static String getString2(String key, String defVal) {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(key, defVal);
    }

    public static boolean remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt2(String key, int defVal) {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(key, defVal);
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong2(String key, long defVal) {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(key, defVal);
    }

    public static boolean putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Once stored, the set should not be changed by the caller.
        editor.putStringSet(key, value);
        return editor.commit();
    }

    public static Set<String> getStringSet2(String key, Set<String> defVal) {
        SharedPreferences prefs = getPrefs();
        // The returned set must not be edited in place; copy it before changing it and storing it
        // again.
        return prefs.getStringSet(key, defVal);
    }
}
