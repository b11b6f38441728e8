/*
 * Loads and shows a Unity full-screen ad through the static UnityAds API, keyed by the placement
 * id. load passes loadListener2, which reports the load result. onRenderAd fetches showCallback
 * and calls UnityAds.show with showListener, which forwards impression, click, reward and close.
 * Behaviour that depends on format is chosen at runtime by comparing getEVLAdFormat with
 * "Rewarded", which lets a subclass reuse the whole flow.
 */
package com.priraro.ssp.platform.unity;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class UnityInterstitialAd extends UnityBaseAd {

	/**
	 * Kept separate from the inherited loadListener field; onDestroy clears both.
	 */
	private IUnityAdsLoadListener loadListener2 = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			deliverResponse(AdResponse.createSuccess(placementConfig, placement, UnityInterstitialAd.this));
		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			// The failure code is the error enum's ordinal, not a fixed code.
			deliverFailure(error.ordinal(), message, true);
		}
	};

	private IUnityAdsShowListener showListener = new IUnityAdsShowListener(){
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
			if (showCallback != null) {
				// Show failures go straight to showCallback, using the ordinal or -1 when there is
				// no error, rather than through onShowFailed2.
				showCallback.onAdFailed(error != null ? error.ordinal() : -1, message);
			}
		}

		@Override
		public void onUnityAdsShowStart(String placementId) {
			if (showCallback != null) {
				showCallback.onAdImpression();
			}
			// An impression is reported for every format, but rewarded play-begin is tracked only
			// when the format is "Rewarded".
			if (!"Rewarded".equals(getEVLAdFormat())) {
				return;
			}
			AdTracker.trackRewardedPlayBegin(placementConfig, placement, UnityInterstitialAd.this);
		}

		@Override
		public void onUnityAdsShowClick(String placementId) {
			if (showCallback != null) {
				showCallback.onAdClicked();
			}
		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
			if (showCallback != null && "Rewarded".equals(getEVLAdFormat())) {
				// The reward is given only for the COMPLETED state, and before the close.
				// onAdClosed follows for every completion state.
				if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(state)) {
					showCallback.onAdRewarded();
				}
			}
			if (showCallback != null) {
				showCallback.onAdClosed();
			}
		}
	};

	public UnityInterstitialAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getEVLAdFormat() {
		return "Interstitial";
	}

	@Override
	public void onDestroy() {
		loadListener = null;
		loadListener2 = null;
		showListener = null;
		showCallback = null;
	}

	@Override
	public void load(@Nullable Activity activity) {
		UnityAds.load(placement.getPlacementId(), loadListener2);
		AdTracker.trackClientRequest(placementConfig, placement, this);
	}

	@Override
	public void onRenderAd(Activity activity, String placementId, int backupCs) {
		super.onRenderAd(activity, placementId, backupCs);
		showCallback = getShowCallback();
		// Filled is tracked right after the show call, without checking readiness first.
		UnityAds.show(activity, placement.getPlacementId(), new UnityAdsShowOptions(), showListener);
		AdTracker.trackFilled(placementConfig, placement, this);
	}
}
