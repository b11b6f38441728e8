/*
 * Adapts an Ad Manager native ad to the platform's base ad type. load builds an AdLoader whose
 * native callback stores the ad, reports success and registers a NativePaidEventListener. The
 * loader's ad listener reports failures and forwards clicks and impressions to the show callback.
 * onRenderAdWithParams inflates the caller's native layout, binds its headline, media and
 * call-to-action views to the stored ad, and places the layout inside an AdcView container.
 * onDestroy releases the ad, the container and the views under it, then clears the callbacks.
 */
package com.priraro.ssp.platform.goam;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AdLabelHelper;

public class GoAmNative extends AdmobBaseAd {

    /**
     * Latest loaded ad; set by onNativeAdLoaded, and null before that and after onDestroy.
     */
    private NativeAd nativeAd;
    /**
     * Loader of the most recent request; replaced on each load and cleared by onDestroy.
     */
    private AdLoader adLoader;

    public GoAmNative(AdGroupConfig spaceId2, AdSourceConfig placement, MagnetRequest request) {
        super(spaceId2, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public String getAdUnitName() {
        if (nativeAd != null
                && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        adLoader = null;
        // Errors during teardown are swallowed, so the field and callback resets after the block
        // still run.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.release();
                // The render path clears the container and then adds a single NativeAdView, so the
                // loop stops at the first match.
                for (int i = 0; i < adView.getChildCount(); i++) {
                    View child = adView.getChildAt(i);
                    if (child instanceof NativeAdView) {
                        NativeAdView nativeAdView = (NativeAdView) child;
                        nativeAdView.destroy();
                        nativeAdView.removeAllViews();
                        break;
                    }
                }
                // The container is detached from its host and emptied only when it has a parent.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                    adView.removeAllViews();
                }
            }
        } catch (Exception e) {
        }
        adView = null;
        nativeAd = null;
        loadListener = null;
        showCallback = null;
    }

    @Override
    public boolean isVideoAd() {
        // Returns false when there is no ad or the ad carries no media content.
        if (nativeAd != null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            if (mediaContent != null) {
                return mediaContent.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public String getAdNetwork() {
        // Returns the loaded ad's headline text, or null before a load.
        if (nativeAd != null) {
            return nativeAd.getHeadline();
        }
        return null;
    }

    @Override
    public String getAdFormat() {
        // Returns the loaded ad's body text, or null before a load.
        if (nativeAd != null) {
            return nativeAd.getBody();
        }
        return null;
    }

    @Override
    public String getAdapterClassName() {
        if (nativeAd != null
                && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Each load builds a new loader. The ad arrives through onNativeAdLoaded, and a failure
        // goes to deliverFailure.
        adLoader = new AdLoader.Builder(AppThread.getMainContext(), placement.getPlacementId())
                .forNativeAd(nativeAd -> GoAmNative.this.onNativeAdLoaded(nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (showCallback != null) {
                            showCallback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        deliverFailure(adError.getCode(), adError.getMessage(), true);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (showCallback != null) {
                            showCallback.onAdImpression();
                        }
                    }

                }).build();
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());

        AdTracker.trackClientRequest(placementConfig, placement, GoAmNative.this);
    }

    /**
     * Called from the loader's native callback. Success is delivered first, and then the paid
     * listener is bound so revenue is attributed to this adapter.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        deliverResponse(AdResponse.createSuccess(placementConfig, placement, GoAmNative.this));
        // A separate listener class holds the reference to this adapter.
        this.nativeAd.setOnPaidEventListener(new NativePaidEventListener(this));
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String spaceId, int resId, ViewGroup.LayoutParams params) {
        super.onRenderAdWithParams(activity, spaceId, resId, params);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The outer container is inflated with a null root; the caller attaches it.
        adView = (AdcView) inflater.inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("GO-AM-App");
        adView.setSpaceId(spaceId);
        // This local adView is the caller's native layout and shadows the field; this.adView below
        // refers to the AdcView container.
        NativeAdView adView = (NativeAdView) inflater.inflate(resId, null);
        final TextView tvNativeTitle = adView.findViewById(R.id.adc_tv_title);
        MediaView mediaView = adView.findViewById(R.id.adc_media_view);
        TextView nativeCTA = adView.findViewById(R.id.adc_btn_cta);

        // Registering the asset views lets the SDK attribute clicks on the title, media and
        // call-to-action views to the ad.
        adView.setHeadlineView((View) tvNativeTitle);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(nativeCTA);

        // Without a loaded ad, the layout is still inserted but left unbound and empty.
        if (nativeAd != null) {
            // The title shows the headline after AdLabelHelper formats it.
            tvNativeTitle.setText(AdLabelHelper.createAdLabel(nativeAd.getHeadline()));
            nativeCTA.setText(nativeAd.getCallToAction());

            if (nativeAd.getMediaContent() != null) {
                mediaView.setMediaContent(nativeAd.getMediaContent());
            }
            // setNativeAd comes last, after the asset views are registered and filled.
            adView.setNativeAd(nativeAd);
        }
        this.adView.removeAllViews();
        // When params is null, the layout is added with the container's default layout params.
        if (params != null) {
            this.adView.addView(adView, params);
        } else {
            this.adView.addView(adView);
        }

        // The container keeps references to the call-to-action and title views.
        this.adView.setCtaButton(nativeCTA, false);
        this.adView.setTvNativeTitle(tvNativeTitle);

        adjustNativeAdView(activity, adView);

        showCallback = getShowCallback();

        // Fill is tracked only when adConfig is set.
        if (adConfig != null) {
            AdTracker.trackFilled(adConfig, placement, GoAmNative.this);
        }
    }


}
