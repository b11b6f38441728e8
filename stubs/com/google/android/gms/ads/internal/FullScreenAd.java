// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.UUID;

/**
 * Shared by the stand-in's formats. Everything runs on the main looper, as the SDK's callbacks do.
 * A full-screen ad shows nothing: show() runs its callbacks in the SDK's order.
 */
public abstract class FullScreenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ResponseInfo responseInfo = newResponseInfo();
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static ResponseInfo newResponseInfo() {
        return new ResponseInfo(UUID.randomUUID().toString());
    }

    /** A small fixed estimated revenue (0.001 USD) for each impression. */
    public static AdValue paidValue() {
        return new AdValue(1, "USD", 1000L);
    }

    public static LoadAdError invalidUnitError() {
        return new LoadAdError(1, "Invalid request: the ad unit id is empty");
    }

    /** An empty ad unit id fails; any other loads the given ad. */
    protected static <T> void deliver(String adUnitId, AdLoadCallback<T> callback, T ad) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(invalidUnitError());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** Shown, impression (with its paid event), the reward if any, then dismissed. */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        post(() -> {
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
            }
            if (contentCallback != null) {
                contentCallback.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(paidValue());
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
            if (contentCallback != null) {
                contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
