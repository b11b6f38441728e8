/*
 * Holds the steps that every ad format in this package shares: one-time SDK setup, parsing the
 * placement id, and optional header bidding, before handing off to a subclass's loadAdUnit.
 * initSdk sets the static flags. show checks them, then calls load, which splits the placement id
 * and calls loadWithBid. When bidding is on, loadWithBid runs a BidManager, compares the price
 * with the floor, and stores bidToken for the subclass to load from. Without bidding it calls
 * loadAdUnit directly. The pause and resume hooks forward to the shared container view.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.vw.MGOpenAdActivity;
import com.priraro.ssp.util.SystemUtils;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Map;

public abstract class MintegralBaseAd extends UniformAd {
    /**
     * Becomes true only after initSdk has found both manifest keys and called the SDK's init. show
     * refuses to load until then.
     */
    protected static volatile boolean sdkInitialized2 = false;

    /**
     * Records whether the SDK classes are present at runtime. It stays false if initSdk has not
     * run or the class lookup failed.
     */
    private static volatile boolean sdkAvailable = false;

    /**
     * Written by the bid success callback before loadAdUnit runs. Subclasses read it when the
     * placement is bidding.
     */
    protected String bidToken;

    private String bidPrice;

    private BidManager bidManager;

    /**
     * The width and height are in dp, 320x250. The native subclass uses them to size its view.
     */
    protected final int defaultWidth = 320;

    protected final int defaultHeight = 250;

    @Override
    public String getEVLAdSource() {
        return "Mintegral";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getAdNetwork() {
        return null;
    }

    @Override
    public String getAdFormat() {
        return null;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public MintegralBaseAd(AdGroupConfig adGroupConfig, AdSourceConfig info, MagnetRequest request) {
        super(adGroupConfig, info, request);
    }

    public static boolean isMgOpenAdActivity(Activity activity) {
        // With the SDK absent, false is returned without checking the activity's type.
        if (!sdkAvailable) {
            return false;
        }
        return activity instanceof MGOpenAdActivity;
    }

    public static void initSdk(Context context) {
        // Probes for the SDK class by name, so the app still starts when the library is not
        // bundled.
        sdkAvailable = SystemUtils.isClassAvailable("com.mbridge.msdk.MBridgeSDK");
        if (!sdkAvailable) {
            return;
        }
        String appId = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.MINTEGRAL_APP_ID");
        String appKey = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.MINTEGRAL_APP_KEY");
        // A missing or empty app id or app key leaves sdkInitialized2 false, so every later show
        // fails with code -15.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> sdkInitMap = mBridgeSDK.getMBConfigurationMap(appId, appKey);
        mBridgeSDK.init(sdkInitMap, context);
        sdkInitialized2 = true;
    }

    @Override
    public void load(@Nullable Activity activity) {
        try {
            // The placement id holds "appId,unitId". For example, "123,456" calls
            // loadWithBid("123", "456"). Parts after the second are ignored, and a value without a
            // comma fails with -14.
            String[] placementId = placement.getPlacementId().split(",");
            if (placementId.length >= 2) {
                loadWithBid(placementId[0], placementId[1]);
            } else {
                deliverFailure(-14, "Placement is invalid", false);
            }
        } catch (Exception e) {
            deliverFailure(-14, "Placement is invalid", false);
        }
    }

    @Override
    public void show(Activity activity) {
        // The request start time is stamped before the checks, so even an early failure carries a
        // start time.
        requestStartTime = SystemClock.elapsedRealtime();
        // A full-screen ad needs a live Activity; a destroyed one fails at once with -19 and no
        // retry.
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }

        if (!sdkInitialized2) {
            deliverFailure(-15, "SDK init not complete", false);
            return;
        }
        load(activity);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void loadWithBid(String appId, String unitId) {
        if (placement.isBidding()) {
            // ad format: 4 is banner, 5 is splash
            switch (placementConfig.getFormat()) {
                // Cases 1 to 3 build a BidManager from the ids and the floor only; the banner and
                // splash cases pass their own request params.
                case 1: {
                    String ecpmFloor = placement.getEcpmFloor();
                    bidManager = new BidManager(appId, unitId, ecpmFloor);
                } break;
                case 2: {
                    String ecpmFloor = placement.getEcpmFloor();
                    bidManager = new BidManager(appId, unitId, ecpmFloor);
                } break;
                case 3: {
                    String ecpmFloor = placement.getEcpmFloor();
                    bidManager = new BidManager(appId, unitId, ecpmFloor);
                } break;
                case 4:
                    // Banner bids take the configured size converted from dp to pixels.
                    int bannerWidth = SystemUtils.dpToPx(AppThread.getMainContext(), placement.getAdWidth());
                    int bannerHeight = SystemUtils.dpToPx(AppThread.getMainContext(), placement.getAdHeight());
                    BannerBidRequestParams bannerBidRequestParams = new BannerBidRequestParams(appId, unitId, bannerWidth, bannerHeight);
                    bannerBidRequestParams.setmFloorPrice(placement.getEcpmFloor());
                    bidManager = new BidManager(bannerBidRequestParams);
                    break;
                case 5:
                    String floorPrice2 = placement.getEcpmFloor();
                    int orientation = 1;
                    int allowSkip = 0;
                    int isExcitingAd = 0;
                    boolean isSupportNativeTemplate = true;

                    // The splash bid is built from fixed option values, and only the ids and the
                    // floor come from config.
                    SplashBidRequestParams splashBidRequestParams = new SplashBidRequestParams(appId, unitId, floorPrice2, isSupportNativeTemplate, orientation, allowSkip, isExcitingAd);
                    bidManager = new BidManager(splashBidRequestParams);
                    break;
                default:
                    // An unknown format fails with -18 and returns early, so trackClientRequest is
                    // not recorded for it.
                    deliverFailure(-18, "Ad bidding failed", true);
                    return;
            }
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String errorMsg) {
                    reportError(MintegralBaseAd.this, -18, errorMsg, true);
                }
                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    try {
                        // The bid wins only when its price is at or above the floor. A winning bid
                        // stores the price and token, sends the win notice, and only then loads
                        // the ad unit.
                        if (checkBidPrice(MintegralBaseAd.this, bidResponsed.getPrice())) {
                            setBidPrice(MintegralBaseAd.this, bidResponsed.getPrice());
                            bidToken = bidResponsed.getBidToken();
                            bidResponsed.sendWinNotice(AppThread.getMainContext());
                            loadAdUnit(appId, unitId);
                        } else {
                            // A price below the floor sends a loss notice with the not-highest
                            // code and fails with -18, marked for retry.
                            bidResponsed.sendLossNotice(AppThread.getMainContext(), BidLossCode.bidPriceNotHighest());
                            reportLoadError(MintegralBaseAd.this, -18, "Ad bidding failed", true);
                        }
                    } catch (Exception ignored) {}
                }
            });
            bidManager.bid();
        } else {
            loadAdUnit(appId, unitId);
        }
        // The bid itself is asynchronous, so this client request is tracked as soon as the bid
        // starts, before its result arrives.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }
    public abstract void loadAdUnit(String appId, String unitId);

    private static String setBidPrice(MintegralBaseAd bannerAd, String price) {
        return bannerAd.bidPrice = price;
    }

    private static void reportError(MintegralBaseAd bannerAd, int code, String msg, boolean retry) {
        bannerAd.deliverFailure(code, msg, retry);
    }

    private static void reportLoadError(MintegralBaseAd bannerAd, int code, String msg, boolean retry) {
        bannerAd.deliverFailure(code, msg, retry);
    }

    private static boolean checkBidPrice(MintegralBaseAd baseAd, String bidPrice) {
        return baseAd.isPriceAtLeastFloor(bidPrice);
    }

    private boolean isPriceAtLeastFloor(String price) {
        // An empty or unparsable price, or floor, counts as 0. For example, price "1.2" against
        // floor "0.8" passes. Price "abc" against floor "0.5" gives 0 >= 0.5 and fails. Two empty
        // strings give 0 >= 0 and pass.
        double p = 0;
        double floorPrice = 0;
        if (!TextUtils.isEmpty(price)) {
            try {
                p = Double.parseDouble(price);
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(placement.getEcpmFloor())) {
            try {
                floorPrice = Double.parseDouble(placement.getEcpmFloor());
            } catch (Exception ignored) {
            }
        }
        return p >= floorPrice;
    }
}
