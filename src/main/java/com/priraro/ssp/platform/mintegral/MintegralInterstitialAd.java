/*
 * Loads and shows a full-screen MBridge interstitial, using one of two handler types picked by
 * whether the placement bids. loadAdUnit builds a single listener shared by both handlers and
 * starts the load. The base class calls it either directly or with bidToken set after a winning
 * bid. The ad counts as loaded when its resources finish loading. onRenderAd captures showCallback
 * and then shows the handler if it is ready, so later show, click and close events reach the
 * caller.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;

import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialAd extends MintegralBaseAd {
    /**
     * At most one of these two handlers is set by a given load: the bidding handler when the
     * placement bids, and the plain handler otherwise.
     */
    private MBNewInterstitialHandler interstitialHandler;
    private MBBidInterstitialVideoHandler bidInterstitialHandler;

    public MintegralInterstitialAd(AdGroupConfig adBean, AdSourceConfig info, MagnetRequest request) {
        super(adBean, info, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public String getAdUnitName() {
        // The handler read is chosen by the bidding flag, so a handler that was never created
        // yields null instead of a request id.
        return placement.isBidding()
                ? bidInterstitialHandler != null ? bidInterstitialHandler.getRequestId() : null
                : interstitialHandler != null ? interstitialHandler.getRequestId() : null;
    }

    @Override
    public void onDestroy() {
        // Only the references are dropped here; neither handler is released through the SDK.
        bidInterstitialHandler = null;
        interstitialHandler = null;
        showCallback = null;
        loadListener = null;
    }

    @Override
    public void loadAdUnit(String appId, String unitId) {
        NewInterstitialListener newInterstitialListener = new NewInterstitialListener() {
            @Override
            public void onShowFail(MBridgeIds ids, String msg) {
                // A failure during show is passed to the show callback with code 0 and the SDK's
                // message, and is not delivered as a load failure.
                if (getFailCheckHolder(MintegralInterstitialAd.this) != null) {
                    getFailCallHolder(MintegralInterstitialAd.this).onAdFailed(0, msg);
                }
            }

            @Override
            public void onAdClicked(MBridgeIds ids) {
                if (getClickCheckHolder(MintegralInterstitialAd.this) != null) {
                    getClickCallHolder(MintegralInterstitialAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {

            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                // Showing the end card flags the shared ad utilities so that ads reload
                // afterwards.
                AppAdUtils.getInstance().markNeedsReload();
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {

            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds ids) {

            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds ids) {
                // This is the single point that delivers a successful load, carrying the group
                // config and the placement.
                onAdResponse(MintegralInterstitialAd.this, AdResponse.createSuccess(getAdBean(MintegralInterstitialAd.this), getAdInfo(MintegralInterstitialAd.this), MintegralInterstitialAd.this));
            }

            @Override
            public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
                // Resource load failures use code -17 with retry allowed, as in the banner and
                // native formats.
                reportError(MintegralInterstitialAd.this, -17, errorMsg, true);
            }

            @Override
            public void onAdShow(MBridgeIds ids) {
                if (getShowCheckHolder(MintegralInterstitialAd.this) != null) {
                    getShowCallHolder(MintegralInterstitialAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                if (getCloseCheckHolder(MintegralInterstitialAd.this) != null) {
                    getCloseCallHolder(MintegralInterstitialAd.this).onAdClosed();
                }
            }
        };
        if (placement.isBidding()) {
            // Handlers are built on the main context, not an Activity, because no Activity is
            // available at load time.
            bidInterstitialHandler = new MBBidInterstitialVideoHandler(AppThread.getMainContext(), appId, unitId);
            bidInterstitialHandler.playVideoMute(1);
            bidInterstitialHandler.setInterstitialVideoListener(newInterstitialListener);
            // A bidding load must use the token stored by the base class's bid callback.
            bidInterstitialHandler.loadFromBid(bidToken);
        } else {
            interstitialHandler = new MBNewInterstitialHandler(AppThread.getMainContext(), appId, unitId);
            interstitialHandler.playVideoMute(1);
            interstitialHandler.setInterstitialVideoListener(newInterstitialListener);
            interstitialHandler.load();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String sourcePlacementId, int trackPlacementId) {
        super.onRenderAd(activity, sourcePlacementId, trackPlacementId);
        // The callback is captured before show is called, so the impression and close events that
        // show triggers find it set.
        showCallback = getShowCallback();
        // The bidding handler is checked first. A handler that is not ready reports a failed show
        // with -1 and retry, and a filled event is tracked only when show actually proceeds.
        if (bidInterstitialHandler != null) {
            if (bidInterstitialHandler.isBidReady()) {
                AdTracker.trackFilled(adConfig, placement, this);
                bidInterstitialHandler.showFromBid();
            } else {
                onShowFailed2(-1, "Mintegral interstitial ad is not ready when render", true);
            }
        } else {
            // When neither handler exists, as after onDestroy, rendering does nothing and reports
            // no failure.
            if (interstitialHandler != null) {
                if (interstitialHandler.isReady()) {
                    AdTracker.trackFilled(adConfig, placement, this);
                    interstitialHandler.show();
                } else {
                    onShowFailed2(-1, "Mintegral interstitial ad is not ready when render", true);
                }
            }
        }
    }

    private static void onAdResponse(MintegralInterstitialAd interstitialAd, AdResponse adResponse) {
        interstitialAd.deliverResponse(adResponse);
    }

    private static AdGroupConfig getAdBean(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.placementConfig;
    }

    private static AdSourceConfig getAdInfo(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.placement;
    }

    private static void reportError(MintegralInterstitialAd interstitialAd, int code, String msg, boolean retry) {
        interstitialAd.deliverFailure(code, msg, retry);
    }

    /**
     * Each of these holder getters returns the same showCallback field.
     */
    private static AdRequestListener getFailCheckHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getFailCallHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getShowCheckHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getShowCallHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getCloseCheckHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getCloseCallHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getClickCheckHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }

    private static AdRequestListener getClickCallHolder(MintegralInterstitialAd interstitialAd) {
        return interstitialAd.showCallback;
    }
}
