// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.foundation;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Shared by the stand-in's formats: the SDK's callbacks all run on the main looper. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
