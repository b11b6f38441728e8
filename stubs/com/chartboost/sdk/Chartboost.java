// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

/** SDK start-up, on the main looper: an empty app id or signature fails, any other starts. */
public final class Chartboost {
    private Chartboost() {
    }

    /** The stand-in collects and sends no user data, so a consent changes nothing. */
    public static void addDataUseConsent(Context context, DataUseConsent consent) {
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
                callback.onStartCompleted(new StartError(StartError.Code.INVALID_CREDENTIALS,
                        new IllegalArgumentException("app id or signature is empty")));
            } else {
                callback.onStartCompleted(null);
            }
        });
    }
}
