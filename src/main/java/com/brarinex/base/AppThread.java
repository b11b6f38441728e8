package com.brarinex.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context and a handler on the main looper for the whole process.
 */
public class AppThread {

    private static Context mainContext;
    private static Handler mainHandler;

    /**
     * Keeps the application context, so an Activity passed here is not held.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        mainContext = app != null ? app : context;
    }

    /**
     * The Application given to init; null before init.
     */
    public static Context getMainContext() {
        return mainContext;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
