/*
 * Stands in when UniformAd.create finds no class for a source and format pair, so callers always
 * get an object back. It loads nothing and every descriptive getter returns null; its only real
 * work is reporting a failure, on show, through the inherited load-listener path.
 */
package com.priraro.ssp.platform;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;

/**
 * placementId is invalid
 */
public class InvalidPlacementAd extends UniformAd {
    public InvalidPlacementAd(AdGroupConfig mConfig, AdSourceConfig mAdSource, MagnetRequest request) {
        super(mConfig, mAdSource, request);
    }

    @Override
    public String getAdNetwork() {
        return null;
    }

    @Override
    public String getAdFormat() {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getAdUnitName() {
        return null;
    }

    @Override
    public String getEVLAdSource() {
        return null;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getEVLAdFormat() {
        return null;
    }

    /**
     * Nothing is requested or delivered here, so the registered load listener stays waiting until
     * show is called.
     */
    @Override
    public void load(@Nullable Activity activity) {

    }

    @Override
    public void show(Activity activity) {
        // Uses deliverFailure, not showCallback, so the failure goes to the load listener if one
        // is still registered; once that listener has been consumed, nothing is reported.
        deliverFailure(-14, "Placement is invalid", false);
    }

    @Override
    public void onRenderAd(Activity activity, String placement, int layout) {
        super.onRenderAd(activity, placement, layout);
    }
}
