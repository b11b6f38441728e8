/*
 * Loads a Unity banner into a BannerView at the placement's size, then wraps it at render time in
 * an inflated AdcView container. load replaces the base load entry and takes its activity from
 * AppAdUtils. Its listener reports the load result, forwards clicks and marks a reload when the
 * user leaves the app. onDestroy tears down both views and detaches each from its parent.
 */
package com.priraro.ssp.platform.unity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.SystemUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAd extends UnityBaseAd {

	private BannerView bannerView;

	public UnityBannerAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
		super(config, placement, request);
	}

	@Override
	public String getEVLAdFormat() {
		return "Banner";
	}

	@Override
	public void onDestroy() {
		if (bannerView != null) {
			// Each view is destroyed or released, then removed from its parent, then nulled.
			// adView below is handled the same way.
			bannerView.destroy();
			ViewGroup parent = (ViewGroup) bannerView.getParent();
			if (parent != null) {
				parent.removeView(bannerView);
			}
			bannerView = null;
		}
		if (adView != null) {
			adView.release();
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
			adView = null;
		}
		showCallback = null;
		loadListener = null;
	}

	@Override
	public void load(@Nullable Activity activity) {
		// The activity argument is overwritten, so the ad activity from AppAdUtils is always used.
		// A destroyed activity fails with -19 and release set to false.
		activity = AppAdUtils.getInstance().getAdActivity();
		if (SystemUtils.isActivityDestroyed(activity)) {
			deliverFailure(-19, "requires an Activity context", false);
			return;
		}

		int width = placement.getAdWidth();
		int height = placement.getAdHeight();

		UnityBannerSize size;
		// Since && binds tighter than ||, an exact 320x50 or any non-positive side gives the
		// standard size. For example, 300x0 is standard and 300x250 is custom.
		if (width == 320 && height == 50 || width <= 0 || height <= 0) {
			size = UnityBannerSize.Companion.getStandard();
		} else {
			size = new UnityBannerSize(width, height);
		}
		bannerView = new BannerView(activity, placement.getPlacementId(), size);
		bannerView.setListener(new BannerView.Listener() {
			@Override
			public void onBannerLoaded(BannerView bannerView) {
				deliverResponse(AdResponse.createSuccess(placementConfig, placement, UnityBannerAd.this));
			}

			@Override
			public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
				// The failure message joins the SDK error code and message, as in "code, message",
				// under the fixed -17 code.
				deliverFailure(-17, bannerErrorInfo.errorCode + ", " + bannerErrorInfo.errorMessage, true);
			}

			@Override
			public void onBannerClick(BannerView bannerView) {
				if (showCallback != null) {
					showCallback.onAdClicked();
				}
			}

			@Override
			public void onBannerLeftApplication(BannerView bannerView) {
				AppAdUtils.getInstance().markNeedsReload();
			}
		});
		bannerView.load();
		// The client request is tracked after the load has been issued.
		AdTracker.trackClientRequest(placementConfig, placement, this);
	}

	@Override
	public void onRenderAd(Activity activity, String placementId, int backupCs) {
		super.onRenderAd(activity, placementId, backupCs);
		showCallback = getShowCallback();
		// The container is inflated with no parent, so the caller must attach adView. bannerView
		// must already exist from load when this runs.
		adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
		adView.setAdSource("");
		adView.setSpaceId(placementId);
		adView.addView(bannerView);
		adView.bindAd(this, true);
		AdTracker.trackFilled(placementConfig, placement, this);
	}
}
