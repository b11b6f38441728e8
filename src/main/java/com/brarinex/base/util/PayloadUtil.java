/*
 * Assembles the JSON text of an event upload. The result of createDefault is kept in
 * SdkConfig.payload, and wrapPayload copies it into each body before adding the current config,
 * network type and user values.
 */
package com.brarinex.base.util;

import android.content.Context;
import android.os.Build;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.SdkConfig;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Builds the body of an event upload: the fixed fields of SdkConfig.payload, the values that may
 * change while the app runs, and the encoded events under "data".
 */
public class PayloadUtil {

    /**
     * The fields that stay the same for the whole process.
     */
    public static JSONObject createDefault() {
        JSONObject payload = new JSONObject();
        try {
            Context context = AppThread.getMainContext();
            payload.put("platform", "android");
            payload.put("osVersion", Build.VERSION.RELEASE);
            payload.put("sdkInt", Build.VERSION.SDK_INT);
            payload.put("brand", Build.BRAND);
            payload.put("model", Build.MODEL);
            payload.put("language", Locale.getDefault().toString());
            // A null context, before AppThread.init, throws here; the catch keeps the fields put
            // so far, so the object then lacks packageName, appId and both SDK versions.
            payload.put("packageName", context.getPackageName());
            payload.put("appId", MagCoreConfig.appID);
            payload.put("sdkVersionCode", SdkConfig.versionCode);
            payload.put("sdkVersionName", SdkConfig.versionName);
        } catch (Exception ignored) {
        }
        return payload;
    }

    public static String wrapPayload(String data) {
        JSONObject body = new JSONObject();
        try {
            // Fixed fields go in first, so any key also set below takes the live value.
            if (SdkConfig.payload != null) {
                Iterator<String> keys = SdkConfig.payload.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, SdkConfig.payload.get(key));
                }
            }
            // org.json's put drops the key when the value is null, so config fields not set yet
            // are left out of the body rather than sent as null.
            body.put("appName", MagCoreConfig.appName);
            body.put("channel", MagCoreConfig.channel);
            body.put("token", MagCoreConfig.token);
            body.put("deviceId", MagCoreConfig.deviceId);
            body.put("gaid", MagCoreConfig.gaid);
            body.put("netType", NetworkUtil.getNetworkType());
            body.put("envCode", SdkConfig.envCode);
            body.put("trackerType", SdkConfig.trackerType);
            body.put("trackExtend", SdkConfig.trackExtend);
            body.put("userId", SdkConfig.userId);
            body.put("userToken", SdkConfig.userToken);
            body.put("ts", System.currentTimeMillis());
            // Stored as a string, not a nested object, so the server receives the events exactly
            // as the channel encoded them.
            body.put("data", data);
        } catch (Exception ignored) {
        }
        return body.toString();
    }
}
