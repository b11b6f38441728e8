/*
 * Loads an MBridge native advanced ad, then renders its view into the shared container with
 * optional caller layout params. loadAdUnit sets up the handler with a fixed size, playback
 * options and a listener, then loads either by bid token or plainly. renderNativeView checks
 * readiness for the matching load mode before inflating the container and capturing showCallback.
 * It then attaches the SDK's view. A show failure that allows retry also destroys the ad,
 * releasing the handler and the container.
 */
package com.priraro.ssp.platform.mintegral;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.NativeAdvancedAdListener;

import java.lang.ref.WeakReference;

public class MintegralNativeAd extends MintegralBaseAd {
    /**
     * Set by loadAdUnit and released in onDestroy. Every callback path null-checks it.
     */
    private MBNativeAdvancedHandler nativeHandler;

    public MintegralNativeAd(AdGroupConfig adGroupConfig, AdSourceConfig info, MagnetRequest request) {
        super(adGroupConfig, info, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public String getAdUnitName() {
        return nativeHandler != null ? nativeHandler.getRequestId() : null;
    }

    @Override
    public void onDestroy() {
        if (nativeHandler != null) {
            // Released through the SDK before the reference is cleared, unlike the interstitial
            // handler.
            nativeHandler.release();
        }

        if (adView != null) {
            adView.release();
            adView = null;
        }

        nativeHandler = null;
        showCallback = null;
        loadListener = null;
    }

    @Override
    public void onPause() {
        // super pauses the container view, and the handler's own playback state is then paused
        // too.
        super.onPause();
        if (nativeHandler != null) {
            nativeHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeHandler != null) {
            nativeHandler.onResume();
        }
    }

    @Override
    public void loadAdUnit(String appId, String unitId) {
        // The handler is built with no Activity. The SDK's dialog activity is supplied later, in
        // renderNativeView.
        nativeHandler = new MBNativeAdvancedHandler(null, appId, unitId);

        // The view size comes from the base class's 320x250 dp defaults, not from the placement's
        // width and height.
        int widthPx = SystemUtils.dpToPx(AppThread.getMainContext(), defaultWidth);
        int heightPx = SystemUtils.dpToPx(AppThread.getMainContext(), defaultHeight);
        nativeHandler.setNativeViewSize(widthPx, heightPx);

        nativeHandler.setPlayMuteState(1);

        nativeHandler.setCloseButtonState(MBMultiStateEnum.negative);

        nativeHandler.autoLoopPlay(2);

        NativeAdvancedAdListener nativeListener =  new NativeAdvancedAdListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds ids) {
                // A load success delivers the response with the group config and the placement.
                // Rendering still checks readiness again later.
                onAdResponse(MintegralNativeAd.this, AdResponse.createSuccess(getAdBean(MintegralNativeAd.this), getAdInfo(MintegralNativeAd.this), MintegralNativeAd.this));
            }

            @Override
            public void onLoadFailed(MBridgeIds ids, String msg) {
                reportError(MintegralNativeAd.this, -17, msg, true);
            }

            @Override
            public void onLogImpression(MBridgeIds ids) {
                // Impressions and clicks are forwarded only once renderNativeView has set
                // showCallback; each getter pair reads that same field.
                if (getClickCheckHolder(MintegralNativeAd.this) != null) {
                    getImpressionCallHolder(MintegralNativeAd.this).onAdImpression();
                }
            }

            @Override
            public void onClick(MBridgeIds ids) {
                if (getClickCallHolder(MintegralNativeAd.this) != null) {
                    getImpressionCheckHolder(MintegralNativeAd.this).onAdClicked();
                }
            }

            @Override
            public void onLeaveApp(MBridgeIds ids) {
                // Leaving the app through the ad flags the shared ad utilities so that ads reload
                // on return.
                AppAdUtils.getInstance().markNeedsReload();
            }

            @Override
            public void showFullScreen(MBridgeIds ids) {

            }

            @Override
            public void closeFullScreen(MBridgeIds ids) {

            }

            @Override
            public void onClose(MBridgeIds ids) {

            }
        };
        //set ad listener
        nativeHandler.setAdListener(nativeListener);

        if (placement.isBidding()) {
            // A bidding load uses the token stored after a winning bid in the base class.
            nativeHandler.loadByToken(bidToken);
        } else {
            nativeHandler.load();
        }
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String sourcePlacementId, int trackPlacementId, ViewGroup.LayoutParams adLayoutParams) {
        super.onRenderAdWithParams(activity, sourcePlacementId, trackPlacementId, adLayoutParams);
        // Rendering is done after the base class has handled the layout params.
        renderNativeView(activity, sourcePlacementId, trackPlacementId, adLayoutParams);
    }

    @Override
    public void onShowFailed2(int code, String msg, boolean retry) {
        super.onShowFailed2(code, msg, retry);
        // A failure that allows retry tears the ad down through onDestroy. A retried render
        // therefore finds nativeHandler null and fails again, so this instance cannot show
        // afterwards.
        if (retry) {
            onDestroy();
        }
    }

    private void renderNativeView(Activity activity, final String sourcePlacementId, final int ecpmLevel, ViewGroup.LayoutParams adLayoutParams) {
        // Readiness is checked against the token in bidding mode and plainly otherwise, matching
        // how loadAdUnit loaded the ad.
        if (nativeHandler == null || (placement.isBidding() ? !nativeHandler.isReady(bidToken) : !nativeHandler.isReady())) {
            onShowFailed2(-1, "Mintegral native ad is not ready when render", true);
            return;
        }
        this.adView = (AdcView) LayoutInflater.from(activity).inflate(
                R.layout.magnet_ad_content_container, null);
        this.adView.setAdSource("MG");
        this.adView.setSpaceId(sourcePlacementId);

        showCallback = getShowCallback();

        // Passes the current activity to the SDK as a weak reference, so the SDK's dialogs can
        // attach to it without keeping it alive.
        MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));

        View nativeViewGroup = nativeHandler.getAdViewGroup();
        if (nativeViewGroup != null) {
            // parent of nativeView must be null when added into container.
            ViewGroup adViewGroupParent = (ViewGroup) nativeViewGroup.getParent();
            if (adViewGroupParent != null) {
                adViewGroupParent.removeView(nativeViewGroup);
            }
            // Caller params are used only when both sizes are positive. MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) in either dimension falls back to a plain addView.
            if (adLayoutParams == null || adLayoutParams.width <= 0 || adLayoutParams.height <= 0) {
                this.adView.addView(nativeViewGroup);
            } else {
                this.adView.addView(nativeViewGroup, adLayoutParams);
            }
            // The handler is resumed once its view is attached to the container.
            nativeHandler.onResume();
        } else {
            // A missing ad view returns without tracking a fill and without reporting a failed
            // show.
            return;
        }
        AdTracker.trackFilled(adConfig, placement, this);
    }

    private static void onAdResponse(MintegralNativeAd nativeAd, AdResponse adResponse) {
        nativeAd.deliverResponse(adResponse);
    }

    private static AdGroupConfig getAdBean(MintegralNativeAd nativeAd) {
        return nativeAd.placementConfig;
    }

    private static AdSourceConfig getAdInfo(MintegralNativeAd nativeAd) {
        return nativeAd.placement;
    }

    private static void reportError(MintegralNativeAd nativeAd, int code, String msg, boolean retry) {
        nativeAd.deliverFailure(code, msg, retry);
    }

    private static AdRequestListener getImpressionCheckHolder(MintegralNativeAd nativeAd) {
        return nativeAd.showCallback;
    }

    private static AdRequestListener getClickCallHolder(MintegralNativeAd nativeAd) {
        return nativeAd.showCallback;
    }

    private static AdRequestListener getImpressionCallHolder(MintegralNativeAd nativeAd) {
        return nativeAd.showCallback;
    }

    private static AdRequestListener getClickCheckHolder(MintegralNativeAd nativeAd) {
        return nativeAd.showCallback;
    }

}
