package com.priraro.ssp.platform.is;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows the app's resumed activity, the one the ironSource SDK is told about on resume and
 * pause. With the SDK absent from the build nothing else consumes it.
 */
public class IsLifecycleTracker {
    private static final IsLifecycleTracker INSTANCE = new IsLifecycleTracker();
    private WeakReference<Activity> resumed;

    public static IsLifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public void onPaused(Activity activity) {
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }
}
