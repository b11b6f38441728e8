/*
 * Native form of the Vungle ad: load() requests an SDK NativeAd, and onRenderAdWithParams() fills
 * a caller-supplied layout with its title, media and call-to-action, then registers those views
 * with the SDK for clicks. Load results go through the base class. Impression, end and click
 * events go to showCallback, which is assigned during rendering. onDestroy unregisters the views,
 * detaches the listener and removes the container from its parent.
 */
package com.priraro.ssp.platform.vungle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.priraro.ssp.util.AdLabelHelper;
import com.priraro.ssp.util.AppAdUtils;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

public class VungleNativeAd extends VungleAdBase {

    /**
     * Set by load() and read without a null check in onRenderAdWithParams, so rendering needs a
     * prior load().
     */
    private NativeAd nativeAd;

    public VungleNativeAd(AdGroupConfig adConfig, AdSourceConfig placement, MagnetRequest request) {
        super(adConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Built on the main application context because the Activity argument may be null.
        nativeAd = new NativeAd(AppThread.getMainContext(), placement.getPlacementId());
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                handleResponse(VungleNativeAd.this, AdResponse.createSuccess(getBean(VungleNativeAd.this), getExtraBean(VungleNativeAd.this), VungleNativeAd.this));
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                handleFailure(VungleNativeAd.this, adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                // A play error is reported through the show-failure path, not the load path used
                // above.
                onShowFailed2(adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                if (getImpressionRequestOrNull(VungleNativeAd.this) != null) {
                    // Impressions are dropped while showCallback is still unset.
                    getImpressionRequest(VungleNativeAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                if (getEndRequestOrNull(VungleNativeAd.this) != null) {
                    getEndRequest(VungleNativeAd.this).onAdClosed();
                }
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                if (getClickRequestOrNull(VungleNativeAd.this) != null) {
                    getClickRequest(VungleNativeAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                // Leaving the app only flags the shared AppAdUtils to reload.
                AppAdUtils.getInstance().markNeedsReload();
            }
        });
        nativeAd.load(null);
        // Counted at request time, whatever the SDK answers later.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    // Accessors used by the SDK listener callbacks.
    public static void handleFailure(VungleNativeAd ad, int code, String message, boolean triggerPlatformNoFill) {
        ad.deliverFailure(code, message, triggerPlatformNoFill);
    }

    public static void handleResponse(VungleNativeAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    public static AdRequestListener getImpressionRequest(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getImpressionRequestOrNull(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequest(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequestOrNull(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequest(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequestOrNull(VungleNativeAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getBean(VungleNativeAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getExtraBean(VungleNativeAd ad) {
        return ad.placement;
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String spaceId, int containerViewId, ViewGroup.LayoutParams containerLayoutParams) {
        super.onRenderAdWithParams(activity, spaceId, containerViewId, containerLayoutParams);
        // Set before the views are registered so the listener's null checks pass once the SDK
        // reports impressions or clicks.
        showCallback = getShowCallback();
        LayoutInflater inflater = LayoutInflater.from(activity);
        adView = (AdcView) inflater.inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("");
        adView.setSpaceId(spaceId);
        // containerViewId is used as a layout resource here, and its root must be a FrameLayout or
        // the cast throws.
        FrameLayout nativeAdView = (FrameLayout) inflater.inflate(containerViewId, null);
        // The layout must contain all three ids. Otherwise the setText calls below throw, or a
        // null enters the clickable list.
        TextView titleView = nativeAdView.findViewById(R.id.adc_tv_title);
        MediaView mediaView = nativeAdView.findViewById(R.id.adc_media_view);
        TextView ctaView = nativeAdView.findViewById(R.id.adc_btn_cta);
        // Title, media and call-to-action each act as click targets for the SDK.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleView);
        clickableViews.add(mediaView);
        clickableViews.add(ctaView);
        // The title goes through AdLabelHelper rather than being shown exactly as the SDK returns
        // it.
        titleView.setText(AdLabelHelper.createAdLabel(nativeAd.getAdTitle()));
        ctaView.setText(nativeAd.getAdCallToActionText());
        // The button stays in the clickable list even when it is hidden because the ad has no call
        // to action.
        ctaView.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
        // Registration hands the SDK the root layout, the media view and the click targets; the
        // third argument is passed as null.
        nativeAd.registerViewForInteraction(nativeAdView, mediaView, null, clickableViews);
        adView.addView(nativeAdView);
        adView.setVisibility(View.VISIBLE);
        AdTracker.trackFilled(adConfig, placement, this);
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            // Views are unregistered from the SDK before the listener and the reference are
            // dropped.
            nativeAd.unregisterView();
            nativeAd.setAdListener(null);
            nativeAd = null;
        }
        if (adView != null) {
            adView.release();
            // The container is removed from the host's parent before its children are cleared.
            // showCallback is then cleared so late events are skipped.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.removeAllViews();
            adView = null;
        }
        loadListener = null;
        showCallback = null;
    }

}
