package com.brarinex.base;

import android.content.Context;

/**
 * Tracks whether MagBase has been initialised: 0 not yet, 1 running, 2 done.
 */
public class MagCoreChecker {

    private static int state;

    /**
     * Throws when no initialisation has been started.
     */
    public static synchronized void assertInit() {
        if (state == 0) {
            throw new IllegalStateException("MagBase is not initialized, call MagBase.ims or MagBase.initialize first");
        }
    }

    /**
     * Returns true when an initialisation already started; otherwise marks this one as running
     * and returns false.
     */
    public static synchronized boolean assertFirstInit(Context context, String channel, String token) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (state != 0) {
            return true;
        }
        state = 1;
        return false;
    }

    public static synchronized void initEnd() {
        state = 2;
    }
}
