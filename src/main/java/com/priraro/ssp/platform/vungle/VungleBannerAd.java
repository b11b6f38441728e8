/*
 * Banner form of the Vungle ad: load() asks the SDK for a fixed BANNER-size ad and reports load
 * success or failure through the base class, and onRenderAd() later wraps the SDK's banner view in
 * an inflated container view. SDK callbacks reach this object through static accessors. The
 * impression, click and end callbacks all read showCallback, which this class sets in onRenderAd,
 * and any such event that arrives while it is null is dropped. onDestroy tears down the SDK ad,
 * the container and both listeners.
 */
package com.priraro.ssp.platform.vungle;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AppAdUtils;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BannerView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleError;

public class VungleBannerAd extends VungleAdBase {

    /**
     * Created anew on each load() and read by onRenderAd(); null before the first load and after
     * onDestroy().
     */
    private BannerAd bannerAd;

    public VungleBannerAd(AdGroupConfig adConfig, AdSourceConfig placement, MagnetRequest request) {
        super(adConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Uses the application-wide main context rather than the passed Activity, which may be
        // null here.
        bannerAd = new BannerAd(AppThread.getMainContext(), placement.getPlacementId(), BannerAdSize.BANNER);
        bannerAd.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                notifyLoaded(VungleBannerAd.this, AdResponse.createSuccess(getBean(VungleBannerAd.this), getExtraBean(VungleBannerAd.this), VungleBannerAd.this));
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                handleFailure(VungleBannerAd.this, adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                onShowFailed2(adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                // The OrNull and plain accessors return the same showCallback field, so this check
                // only skips the call while no show callback is set.
                if (getImpressionRequestOrNull(VungleBannerAd.this) != null) {
                    getImpressionRequest(VungleBannerAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                if (getEndRequestOrNull(VungleBannerAd.this) != null) {
                    getEndRequest(VungleBannerAd.this).onAdClosed();
                }
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                if (getClickRequestOrNull(VungleBannerAd.this) != null) {
                    getClickRequest(VungleBannerAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                // Leaving the app for an ad only flags the shared AppAdUtils instance; no callback
                // is forwarded to the host.
                AppAdUtils.getInstance().markNeedsReload();
            }
        });
        bannerAd.load(null);
        // Tracking runs as soon as load() is issued, not when the ad arrives, so it also counts
        // requests that later fail.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    // Accessors used by the SDK listener callbacks.
    public static void handleFailure(VungleBannerAd ad, int code, String message, boolean triggerPlatformNoFill) {
        ad.deliverFailure(code, message, triggerPlatformNoFill);
    }

    public static void notifyLoaded(VungleBannerAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    public static AdRequestListener getImpressionRequest(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getImpressionRequestOrNull(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequest(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequestOrNull(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequest(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequestOrNull(VungleBannerAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getBean(VungleBannerAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getExtraBean(VungleBannerAd ad) {
        return ad.placement;
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int containerViewId) {
        super.onRenderAd(activity, spaceId, containerViewId);
        // Must be assigned here, because every listener path that reaches the host reads this
        // field.
        showCallback = getShowCallback();
        // If load() never ran or the SDK gives no banner view, the host gets show failure -1
        // instead of an exception.
        BannerView bannerView = bannerAd != null ? bannerAd.getBannerView() : null;
        if (bannerView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(activity);
            adView = (AdcView) inflater.inflate(R.layout.magnet_ad_content_container, null);
            adView.setAdSource("");
            adView.setSpaceId(spaceId);
            adView.addView(bannerView, layoutParams);
            // Filled is tracked only once the banner view is attached to the container.
            AdTracker.trackFilled(adConfig, placement, this);
        } else
            onShowFailed2(-1, "Vungle Banner ad is not ready", true);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // finishAd and listener removal come before the reference is dropped, so the SDK has
            // no listener left to report into this destroyed object.
            bannerAd.finishAd();
            bannerAd.setAdListener(null);
            bannerAd = null;
        }
        if (adView != null) {
            adView.release();
            // The container is detached from whatever parent the host put it in before its
            // children are cleared, so no view hierarchy keeps the banner.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.removeAllViews();
            adView = null;
        }
        loadListener = null;
        // With showCallback cleared, the listener's null checks skip any event that still arrives.
        showCallback = null;
    }

}
