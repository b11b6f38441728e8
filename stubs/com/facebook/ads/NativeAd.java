// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A plain native ad with fixed assets. Its media is reported downloaded just before it is loaded.
 * Once registered, the impression is logged when the view is attached, and the clickable views
 * report clicks.
 */
public class NativeAd extends NativeAdBase {
    private View registeredView;
    private List<View> clickableViews;
    private boolean impressed;
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            logImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        startLoad(config.listener);
    }

    @Override
    void onLoadSucceeded(AdListener adListener) {
        ((NativeAdListener) adListener).onMediaDownloaded(this);
        super.onLoadSucceeded(adListener);
    }

    public AdCreativeType getAdCreativeType() {
        return AdCreativeType.IMAGE;
    }

    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "A plain stand-in ad";
    }

    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickables) {
        unregisterView();
        registeredView = view;
        clickableViews = clickables;
        if (mediaView != null) {
            mediaView.showPlaceholder();
        }
        for (View clickable : clickables) {
            if (clickable != null) {
                clickable.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(this);
                    }
                });
            }
        }
        view.addOnAttachStateChangeListener(attachListener);
        if (view.isAttachedToWindow()) {
            logImpression();
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(attachListener);
            for (View clickable : clickableViews) {
                if (clickable != null) {
                    clickable.setOnClickListener(null);
                }
            }
        }
        registeredView = null;
        clickableViews = null;
    }

    private void logImpression() {
        if (impressed || listener == null) {
            return;
        }
        impressed = true;
        post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public enum AdCreativeType {
        IMAGE,
        VIDEO
    }

    /** The load settings; it is its own builder. */
    public static final class NativeLoadAdConfig {
        NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener adListener) {
            listener = adListener;
            return this;
        }

        /** The stand-in's media is local, so there is nothing to cache. */
        public NativeLoadAdConfig withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        /** The stand-in shows no icon, so there is nothing to preload. */
        public NativeLoadAdConfig withPreloadedIconView(int width, int height) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
