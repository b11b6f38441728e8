/*
 * Loads an Audience Network native ad and binds it into a caller-supplied layout at render time.
 * load replaces the SDK ad and starts an asynchronous load. Its listener accepts a loaded ad only
 * if it is the one currently held, then delivers success, and routes clicks and impressions to
 * showCallback. onRenderAdWithParams inflates the container and the given layout, fills the title
 * and call-to-action text, adds the options view and registers the clickable views with the SDK.
 * onDestroy unregisters and destroys the SDK ad before releasing the container.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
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

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends FacebookBaseAd {
    /**
     * The current SDK ad; load replaces it, onAdLoaded compares callbacks against it, and
     * onDestroy nulls it.
     */
    private NativeAd nativeAd;

    public FacebookNativeAd(AdGroupConfig adSpec, AdSourceConfig requestBean, MagnetRequest magnetRequest) {
        super(adSpec, requestBean, magnetRequest);
    }

    @Override
    public boolean isVideoAd() {
        // False before a load and after onDestroy, since the creative type is read only from a
        // held ad.
        return this.nativeAd != null && this.nativeAd.getAdCreativeType() == NativeAd.AdCreativeType.VIDEO;
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public void load(@Nullable Activity activity) {
        this.nativeAd = new NativeAd(AppThread.getMainContext(), this.placement.getPlacementId());

        // If building or starting the load throws, trackClientRequest is skipped and a load
        // failure is delivered to the listener.
        try {
            this.nativeAd.loadAd(this.nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    if (FacebookNativeAd.getRequestOnClick(FacebookNativeAd.this) != null) {
                        FacebookNativeAd.getRequestOnClickAction(FacebookNativeAd.this).onAdClicked();
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Identity check: if load ran twice, the first SDK ad's late callback no
                    // longer matches the field, which now holds the second ad. That callback is
                    // reported as a -11 failure instead of a success.
                    if (FacebookNativeAd.getNativeAd(FacebookNativeAd.this) != null && FacebookNativeAd.getNativeAd(FacebookNativeAd.this) == ad) {
                        FacebookNativeAd.deliverResponse(FacebookNativeAd.this, AdResponse.createSuccess(FacebookNativeAd.getAdSpec(FacebookNativeAd.this), FacebookNativeAd.getRequestBean(FacebookNativeAd.this), FacebookNativeAd.this));
                    } else {
                        FacebookNativeAd.reportDisplayError(FacebookNativeAd.this, -11, "ad engine not match", true);
                    }

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    FacebookNativeAd.reportLoadError(FacebookNativeAd.this, adError.getErrorCode(), adError.getErrorMessage(), true);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (FacebookNativeAd.getRequestOnImpression(FacebookNativeAd.this) != null) {
                        FacebookNativeAd.getRequestOnImpressionAction(FacebookNativeAd.this).onAdImpression();
                    }

                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            }).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withPreloadedIconView(-1,-1).build());
            AdTracker.trackClientRequest(this.placementConfig, this.placement, this);
        } catch (Exception e) {
            // A thrown exception yields code -17 with fromCallback false, since it happens on the
            // calling thread rather than in an SDK callback.
            FacebookNativeAd.reportLoadError(this, -17, e.getMessage(), false);
        }


    }

    @Override
    public void onRenderAdWithParams(Activity activity, String spaceId, int layoutId, ViewGroup.LayoutParams layoutParams) {
        super.onRenderAdWithParams(activity, spaceId, layoutId, layoutParams);
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.adView = (AdcView)inflater.inflate(R.layout.magnet_ad_content_container, (ViewGroup)null);
        this.adView.setAdSource("FB");
        this.adView.setSpaceId(spaceId);
        // Any earlier view registration is dropped so the ad can be bound to the freshly inflated
        // layout.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
        }

        // layoutId must inflate to a NativeAdLayout holding the media, title, call-to-action and
        // choices views under these ids; otherwise the cast or a later lookup fails.
        NativeAdLayout adLayout = (NativeAdLayout)inflater.inflate(layoutId, (ViewGroup)null);
        this.adView.removeAllViews();
        // Given layout params size the native layout inside the container; with null, the layout's
        // own defaults apply.
        if (layoutParams != null) {
            this.adView.addView(adLayout, layoutParams);
        } else {
            this.adView.addView(adLayout);
        }

        MediaView mediaView = (MediaView)adLayout.findViewById(R.id.adc_media_view);
        TextView titleView = (TextView)adLayout.findViewById(R.id.adc_tv_title);
        if (this.nativeAd != null) {
            String bodyText = this.nativeAd.getAdBodyText();
            // For example, an empty or null body text sends the advertiser name to
            // AdLabelHelper.createAdLabel, while a non-empty body text is used even when an
            // advertiser name exists.
            titleView.setText(AdLabelHelper.createAdLabel(TextUtils.isEmpty(bodyText) ? this.nativeAd.getAdvertiserName() : bodyText));
        }

        TextView ctaView = (TextView)adLayout.findViewById(R.id.adc_btn_cta);
        if (this.nativeAd != null) {
            ctaView.setText(this.nativeAd.getAdCallToAction());
        }

        LinearLayout choicesContainer = (LinearLayout)adLayout.findViewById(R.id.adc_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, this.nativeAd, adLayout);
        // The choices container is cleared first, so a repeated render holds exactly one options
        // view, placed at index 0.
        choicesContainer.removeAllViews();
        choicesContainer.addView(adOptionsView, 0);
        // Only the call-to-action, media and title views are registered as clickable; the rest of
        // the layout is not registered.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(ctaView);
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        if (this.nativeAd != null) {
            this.nativeAd.registerViewForInteraction(adLayout, mediaView, clickableViews);
        }

        this.adView.setCtaButton(ctaView, false);
        this.adView.setTvNativeTitle(titleView);
        // The show callback is stored only now; while showCallback is still null, clicks and
        // impressions are ignored.
        this.showCallback = this.getShowCallback();
        if (this.adConfig != null) {
            AdTracker.trackFilled(this.adConfig, this.placement, this);
        }

    }

    @Override
    public void onDestroy() {
        if (this.nativeAd != null) {
            // The view is unregistered before destroy, and both happen before the container is
            // released.
            this.nativeAd.unregisterView();
            this.nativeAd.destroy();
            this.nativeAd = null;
        }

        if (this.adView != null) {
            this.adView.release();
            MediaView mediaView = (MediaView)this.adView.findViewById(R.id.adc_media_view);
            if (mediaView != null) {
                mediaView.destroy();
            }

            this.adView = null;
        }

        this.loadListener = null;
        this.showCallback = null;
    }

    @Override
    public String getAdNetwork() {
        // Reports the ad's headline text under this name; null before load and after onDestroy.
        return this.nativeAd != null ? this.nativeAd.getAdHeadline() : null;
    }

    @Override
    public String getAdFormat() {
        // Reports the ad's body text under this name; null before load and after onDestroy.
        return this.nativeAd != null ? this.nativeAd.getAdBodyText() : null;
    }

    public static void reportLoadError(FacebookNativeAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }

    public static void reportDisplayError(FacebookNativeAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }

    public static NativeAd getNativeAd(FacebookNativeAd ad) {
        return ad.nativeAd;
    }

    public static AdGroupConfig getAdSpec(FacebookNativeAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getRequestBean(FacebookNativeAd ad) {
        return ad.placement;
    }

    public static void deliverResponse(FacebookNativeAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    public static AdRequestListener getRequestOnClick(FacebookNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClickAction(FacebookNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnImpression(FacebookNativeAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnImpressionAction(FacebookNativeAd ad) {
        return ad.showCallback;
    }
}
