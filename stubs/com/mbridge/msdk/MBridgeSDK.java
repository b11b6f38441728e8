// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** SDK set-up. Start-up completes at once; views the ads build later use the application context. */
public class MBridgeSDK {
    private static volatile Context appContext;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        appContext = context.getApplicationContext();
    }

    /** The stand-in opens no dialogs, so it needs no activity for them. */
    public void updateDialogWeakActivity(WeakReference<Activity> activity) {
    }

    /** The application context init was given; null before init. */
    public static Context getAppContext() {
        return appContext;
    }
}
