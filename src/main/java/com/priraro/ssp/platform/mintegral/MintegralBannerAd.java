/*
 * Wraps an MBridge banner view as one ad slot. loadAdUnit builds and sizes the view and wires its
 * callbacks. The base class calls it either directly or after a winning bid, which it records in
 * bidToken. A load success or failure reaches the request through deliverResponse or
 * deliverFailure. onRenderAd must run before impressions and clicks can be forwarded, because it
 * is the step that captures showCallback. onDestroy releases the banner and the container and
 * detaches both from their parents.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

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
import com.priraro.ssp.util.SystemUtils;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAd extends MintegralBaseAd {

    /**
     * Created anew by each loadAdUnit call, and set back to null by onDestroy. It stays null until
     * a load starts, so every method that uses it checks for null first.
     */
    private MBBannerView bannerView;

    public MintegralBannerAd(AdGroupConfig adGroupConfig, AdSourceConfig info, MagnetRequest request) {
        super(adGroupConfig, info, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public String getAdUnitName() {
        // Reports the SDK request id of the current banner, or null before loading or after
        // destroy.
        return bannerView != null ? bannerView.getRequestId() : null;
    }

    @Override
    public void onDestroy() {
        // The banner is released and then detached from its parent, so that a later onRenderAd
        // never finds it attached to a stale container.
        if (bannerView != null) {
            bannerView.release();
            ViewGroup adViewParent = (ViewGroup) bannerView.getParent();
            if (adViewParent != null) {
                adViewParent.removeView(bannerView);
            }
            bannerView = null;
        }

        if (adView != null) {
            adView.release();
            // Clears the outline provider as well, so the container drops its outline setup before
            // being detached and dropped.
            adView.setOutlineProvider(null);
            ViewGroup adContainerParent = (ViewGroup) adView.getParent();
            if (adContainerParent != null) {
                adContainerParent.removeView(adView);
            }
            adView = null;
        }
        // Dropping both listeners means late SDK callbacks find showCallback null and forward
        // nothing.
        loadListener = null;
        showCallback = null;
    }

    @Override
    public void onPause() {
        // super pauses the shared container view first, then the banner itself is paused.
        super.onPause();
        if (bannerView != null) {
            bannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.onResume();
        }
    }

    @Override
    public void loadAdUnit(String appId, String unitId) {
        bannerView = new MBBannerView(AppThread.getMainContext());

        // set ad width and height
        int adWidth = placement.getAdWidth();
        int adHeight = placement.getAdHeight();
        BannerSize bannerSize;
        // A 320x50 request, or any request with a non-positive width or height, takes the first
        // size type; every other size, such as 300x250, takes the second. Both pass the configured
        // dimensions through.
        if ((adWidth == 320 && adHeight == 50) || adWidth <= 0 || adHeight <= 0) {
            bannerSize = new BannerSize(4, adWidth, adHeight);
        } else {
            bannerSize = new BannerSize(5, adWidth, adHeight);
        }
        // The size is kept in dp and converted to pixels only for the layout params, so the
        // FrameLayout slot matches the size handed to init.
        int ww = SystemUtils.dpToPx(AppThread.getMainContext(), bannerSize.getWidth());
        int hh = SystemUtils.dpToPx(AppThread.getMainContext(), bannerSize.getHeight());
        ((View) bannerView).setLayoutParams(new FrameLayout.LayoutParams(ww, hh));

        bannerView.init(bannerSize, appId, unitId);

        // set banner refresh time
        bannerView.setRefreshTime(0);

        bannerView.setAllowShowCloseBtn(false);
        bannerView.setBannerAdListener(new BannerAdListener() {

            @Override
            public void onLoadFailed(MBridgeIds ids, String msg) {
                // Load failures are reported with code -17 and retry set to true, so the request
                // layer may move on to try again.
                reportError(MintegralBannerAd.this, -17, msg, true);
            }

            @Override
            public void onLoadSuccessed(MBridgeIds ids) {
                notifyLoaded(MintegralBannerAd.this, AdResponse.createSuccess(setLoadListener(MintegralBannerAd.this), getAdInfo(MintegralBannerAd.this), MintegralBannerAd.this));
            }

            @Override
            public void onLogImpression(MBridgeIds ids) {
                // showCallback is only set in onRenderAd. An impression that arrives before
                // rendering, or after destroy, is therefore dropped.
                if (getImpressionHolder(MintegralBannerAd.this) != null) {
                    getImpressionCallHolder(MintegralBannerAd.this).onAdImpression();
                }
            }

            @Override
            public void onClick(MBridgeIds unitId) {
                if (getClickCheckHolder(MintegralBannerAd.this) != null) {
                    getClickCallHolder(MintegralBannerAd.this).onAdClicked();
                }
            }

            @Override
            public void onLeaveApp(MBridgeIds unitId) {
                // Leaving the app through the ad flags the shared ad utilities so that ads reload
                // on return.
                AppAdUtils.getInstance().markNeedsReload();
            }

            @Override
            public void showFullScreen(MBridgeIds unitId) {

            }

            @Override
            public void closeFullScreen(MBridgeIds unitId) {

            }

            @Override
            public void onCloseBanner(MBridgeIds unitId) {

            }
        });

        // load ad
        if (placement.isBidding()) {
            bannerView.loadFromBid(bidToken);
        } else {
            bannerView.load();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String sourcePlacementId, int trackPlacementId) {
        super.onRenderAd(activity, sourcePlacementId, trackPlacementId);
        this.adView = (AdcView) LayoutInflater.from(activity).inflate(
                R.layout.magnet_ad_content_container, null);
        this.adView.setAdSource("MG");
        this.adView.setSpaceId(sourcePlacementId);
        // Clears the freshly inflated container so that it holds only the banner.
        this.adView.removeAllViews();
        if (this.bannerView != null) {
            ViewParent parent = this.bannerView.getParent();
            // Android refuses to add a view that already has a parent. Any previous container is
            // therefore emptied first, which also removes that container's other children.
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) this.bannerView.getParent();
                viewGroup.removeAllViews();
            }
        }
        this.adView.addView(this.bannerView);
        // Captured only now, so impression and click callbacks begin reaching the caller once the
        // banner is on screen.
        showCallback = getShowCallback();

        AdTracker.trackFilled(adConfig, placement, this);
    }

    private static void notifyLoaded(MintegralBannerAd bannerAd, AdResponse adResponse) {
        bannerAd.deliverResponse(adResponse);
    }

    /**
     * Despite its name, this only returns the group config, which is used as the first argument to
     * AdResponse.createSuccess.
     */
    private static AdGroupConfig setLoadListener(MintegralBannerAd bannerAd) {
        return bannerAd.placementConfig;
    }

    private static AdSourceConfig getAdInfo(MintegralBannerAd bannerAd) {
        return bannerAd.placement;
    }

    private static void reportError(MintegralBannerAd bannerAd, int code, String msg, boolean retry) {
        bannerAd.deliverFailure(code, msg, retry);
    }

    /**
     * All four holder getters return the same showCallback field. The check and the call in each
     * listener method therefore read one value.
     */
    private static AdRequestListener getImpressionHolder(MintegralBannerAd bannerAd) {
        return bannerAd.showCallback;
    }

    private static AdRequestListener getImpressionCallHolder(MintegralBannerAd bannerAd) {
        return bannerAd.showCallback;
    }

    private static AdRequestListener getClickCheckHolder(MintegralBannerAd bannerAd) {
        return bannerAd.showCallback;
    }

    private static AdRequestListener getClickCallHolder(MintegralBannerAd bannerAd) {
        return bannerAd.showCallback;
    }
}
