/*
 * Callback for interstitial ads whose hooks all do nothing by default, so a subclass overrides
 * only the load result and the show, failed-show, close and click events it needs.
 */
package com.priraro.ssp;

import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.request.AdResponse;

import java.util.HashMap;

public class InterstitialAdCallback implements AdCallback {
    @Override
    public void onSuccess(AdResponse result) {
    }

    @Override
    public void onFail() {
    }

    public void onAdShow(HashMap<String, Object> eventInfo) {
    }

    public void onAdShowFailed(HashMap<String, Object> eventInfo) {
    }

    public void onAdClosed(HashMap<String, Object> eventInfo) {
    }

    public void onAdClicked(HashMap<String, Object> eventInfo) {
    }
}
