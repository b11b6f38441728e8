// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.applovin.impl.mediation.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * Loads plain native ads on the main looper: an empty ad unit id fails, any other loads an ad
 * with fixed assets. render() fills the view; the revenue is paid when the view is attached.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        StandInMaxAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxAdapterError(-5001, "Ad unit id is empty"));
                return;
            }
            listener.onNativeAdLoaded(null, new StandInMaxAd(new MaxNativeAd()));
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        View title = view.findViewById(view.binder.titleTextViewId);
        if (title instanceof TextView) {
            ((TextView) title).setText("Ad");
        }
        View cta = view.findViewById(view.binder.callToActionButtonId);
        if (cta instanceof TextView) {
            ((TextView) cta).setText("Open");
        }
        if (cta != null) {
            cta.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNativeAdClicked(ad);
                }
            });
        }
        view.setOnImpression(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        return true;
    }

    /** A destroyed ad is expired: it can no longer be rendered. */
    public void destroy(MaxAd ad) {
        if (ad != null && ad.getNativeAd() != null) {
            ad.getNativeAd().expire();
        }
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
