/*
 * Forwards each paid event from a native ad to RevenueTracker, together with the GoNativeAd that
 * was fixed when the listener was created.
 */
package com.priraro.ssp.platform.go;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.priraro.ssp.taichi.RevenueTracker;

class GoNativePaidListener implements OnPaidEventListener {
    final GoNativeAd owner;

    public GoNativePaidListener(GoNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        RevenueTracker.reportGoRevenue(owner, adValue);
    }
}
