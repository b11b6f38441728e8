/*
 * Forwards each paid event of a native ad to RevenueTracker together with the GoAmNative adapter
 * that owns the ad, so revenue is attributed to that adapter.
 */
package com.priraro.ssp.platform.goam;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.priraro.ssp.taichi.RevenueTracker;

class NativePaidEventListener implements OnPaidEventListener {
    final GoAmNative nativeAdapter;
    public NativePaidEventListener(GoAmNative nativeAdapter) {
        this.nativeAdapter = nativeAdapter;
    }

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        RevenueTracker.reportGoRevenue(nativeAdapter, adValue);
    }
}
