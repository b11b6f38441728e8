/*
 * Rewarded-ad callback whose load and event hooks do nothing by default. A subclass must implement
 * onRewardEarned, which is told whether the user earned the reward.
 */
package com.priraro.ssp;

import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.request.AdResponse;

import java.util.HashMap;

public abstract class RewardEarnedCallback implements AdCallback {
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

    public abstract void onRewardEarned(boolean isUserEarnedReward);
}
