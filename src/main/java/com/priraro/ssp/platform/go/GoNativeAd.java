/*
 * Wraps a Google Mobile Ads native ad that is drawn into the app's own layout. load() builds an
 * AdLoader whose native-ad handler stores the NativeAd, reports success and attaches a
 * GoNativePaidListener. The loader's AdListener reports load failures and forwards clicks and
 * impressions to showCallback. onRenderAdWithParams() inflates a container AdcView and a
 * NativeAdView layout, binds the headline, media and call-to-action views to the stored ad, and
 * adds the result to the container. onDestroy() undoes this: it destroys the ad and the native
 * view, detaches the container from its parent and clears all state.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AdLabelHelper;

public class GoNativeAd extends AdmobBaseAd {
    /**
     * Holds the loader built in load(); onDestroy drops it.
     */
    private AdLoader adLoader;
    private NativeAd nativeAd;

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    public GoNativeAd(AdGroupConfig adGroupConfig, AdSourceConfig placementConfig, MagnetRequest magnetRequest) {
        super(adGroupConfig, placementConfig, magnetRequest);
    }

    @Override
    public void onDestroy() {
        adLoader = null;
        // Teardown is best effort: any exception from the SDK or view calls is swallowed, and the
        // fields below are cleared regardless.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.release();
                // Only the first NativeAdView child is destroyed and emptied; the loop stops
                // there.
                for (int i = 0; i < adView.getChildCount(); i++) {
                    if (adView.getChildAt(i) instanceof NativeAdView) {
                        NativeAdView view = (NativeAdView) adView.getChildAt(i);
                        view.destroy();
                        view.removeAllViews();
                        break;
                    }
                }

                // The container is detached and emptied only if it has a parent; a container that
                // was never attached keeps its children.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                    adView.removeAllViews();
                }
            }

        } catch (Exception ignored) {
        }
        adView = null;
        nativeAd = null;
        loadListener = null;
        showCallback = null;
    }

    @Override
    public boolean isVideoAd() {
        // No ad, or an ad with no media content, counts as not a video.
        if (nativeAd != null) {
            MediaContent mc = nativeAd.getMediaContent();
            if (mc != null) {
                return mc.hasVideoContent();
            }
        }
        return false;
    }

    @Nullable
    @Override
    public String getAdapterClassName() {
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // The main application context is used, so the activity argument is not needed for
        // loading.
        adLoader = new AdLoader.Builder(AppThread.getMainContext(), placement.getPlacementId())
                .forNativeAd(AdNative -> GoNativeAd.this.onNativeAdLoaded(AdNative))
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // Clicks and impressions arrive on the loader's listener, so they
                                // reach whatever showCallback holds at that moment and are dropped
                                // while it is null.
                                if (showCallback != null) {
                                    showCallback.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                            }


                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                if (showCallback != null) {
                                    showCallback.onAdImpression();
                                }
                            }
                        })
                .build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    /**
     * Stores the ad, reports success, and then attaches a paid listener that reports revenue
     * against this instance.
     */
    private void onNativeAdLoaded(NativeAd NativeAd) {
        this.nativeAd = NativeAd;
        deliverResponse(AdResponse.createSuccess(placementConfig, placement, this));
        nativeAd.setOnPaidEventListener(new GoNativePaidListener(this));
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String spaceId, int position, @Nullable ViewGroup.LayoutParams params) {
        super.onRenderAdWithParams(activity, spaceId, position, params);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The container is inflated without a parent, so its root layout attributes are not
        // applied at inflation time.
        adView = (AdcView) inflater.inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("GO");
        adView.setSpaceId(spaceId);
        // The position argument is used as the layout resource id for the native view, and that
        // layout is expected to contain the three adc_ ids looked up below.
        NativeAdView nativeAdView = (NativeAdView) inflater.inflate(position, null);

        TextView headlineView = (TextView) nativeAdView.findViewById(R.id.adc_tv_title);
        MediaView mediaView = (MediaView) nativeAdView.findViewById(R.id.adc_media_view);
        TextView ctaView = (TextView) nativeAdView.findViewById(R.id.adc_btn_cta);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(ctaView);

        // Without a loaded ad, the views are still assembled and added, but left unbound.
        if (nativeAd != null) {
            // The headline is passed through AdLabelHelper before it is displayed.
            headlineView.setText(AdLabelHelper.createAdLabel(nativeAd.getHeadline()));
            ctaView.setText(nativeAd.getCallToAction());
            if (nativeAd.getMediaContent() != null) {
                mediaView.setMediaContent(nativeAd.getMediaContent());
            }
            nativeAdView.setNativeAd(nativeAd);
        }

        // Clearing the container first leaves the new NativeAdView as its only child.
        adView.removeAllViews();

        // Caller-supplied params take precedence; otherwise the container's default layout params
        // apply.
        if (params != null) {
            adView.addView(nativeAdView, params);
        } else {
            adView.addView(nativeAdView);
        }

        adView.setCtaButton(ctaView, false);
        adView.setTvNativeTitle(headlineView);
        adjustNativeAdView(activity, nativeAdView);
        // The show callback is set only after the view is built; listener events before this point
        // see its earlier value.
        showCallback = getShowCallback();

        // adConfig may be null here, in which case the fill is not tracked.
        if (adConfig != null) {
            AdTracker.trackFilled(adConfig, placement, this);
        }

    }

    @Nullable
    @Override
    public String getAdNetwork() {
        if (nativeAd != null) {
            return nativeAd.getHeadline();
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdFormat() {
        if (nativeAd != null) {
            return nativeAd.getBody();
        }
        return null;
    }
}
