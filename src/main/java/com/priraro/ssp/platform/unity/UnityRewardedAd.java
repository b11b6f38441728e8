/*
 * Reuses the Unity interstitial load and show flow; returning "Rewarded" turns on reward delivery
 * and rewarded play-begin tracking in the shared listeners.
 */
package com.priraro.ssp.platform.unity;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;

public class UnityRewardedAd extends UnityInterstitialAd {

	public UnityRewardedAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getEVLAdFormat() {
		return "Rewarded";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
