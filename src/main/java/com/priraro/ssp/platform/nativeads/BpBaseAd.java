/*
 * Shared loading pipeline for these ads. load requests the creative for the space and placement
 * and stores mediaType and layoutType. prepareMedia then either preloads an HTML creative in an
 * AdWebView (mediaType 4 or 5) under a 15-second timeout, or downloads a resource or cover image
 * into drawable. Results reach the base class through deliverResponse or deliverFailure, and the
 * preloadLoaded and preloadTimedOut flags let only the first preload outcome through. Subclasses
 * render from mediaData, drawable and webView, and call cancelPreload when destroyed. The static
 * helpers at the end give the anonymous callbacks access to fields and methods.
 */
package com.priraro.ssp.platform.nativeads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.brarinex.base.request.BPDataCallback;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.net.AdNetwork;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.WebViewJsBridge;
import com.priraro.ssp.ui.vw.BPInterstitialAdActivity;
import com.priraro.ssp.ui.vw.BPOpenAdActivity;
import com.priraro.ssp.util.AdNativeHelper;
import com.priraro.ssp.util.SystemUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BpBaseAd extends UniformAd {

    /**
     * -1 until a creative is parsed in load; getMediaTypeName shows 1 image, 2 video, 4 Jscode and
     * 5 rich media.
     */
    protected int mediaType = -1;
    protected int layoutType = -1;
    private String webUrl;
    protected AdDetail.Creative mediaData;
    /**
     * Assigned on the HTTP callback thread in prepareMedia, before the success result is posted to
     * the main thread.
     */
    protected Drawable drawable;
    protected AdWebView webView;
    /**
     * Once either flag is true, later preload callbacks and the timeout do nothing. The shown code
     * never resets them, so each instance settles its preload once.
     */
    private boolean preloadTimedOut;
    private boolean preloadLoaded;

    protected View.OnAttachStateChangeListener attachListener;

    /**
     * Runs on mainHandler 15 seconds after the preload starts. If neither onLoaded nor onError has
     * settled the preload, it marks it timed out, tears the web view down and reports -16.
     */
    private final Runnable preloadTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isPreloadLoaded(BpBaseAd.this) && !isPreloadTimedOut(BpBaseAd.this)) {
                setPreloadTimedOut(BpBaseAd.this, true);
                new StringBuilder().append("WebView ad H5 preload timeout").append("--->").append("AdSpaceName = ").append(getSpaceBeanForName(BpBaseAd.this).getSpaceName()).append(", adPlacementId = ").append(getPlacementForId(BpBaseAd.this).getPlacementId());
                cancelPreload();
                reportPreloadError(BpBaseAd.this, -16, "BpWebView preload failed", true);
            }
        }
    };

    public BpBaseAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    private void startPreloadTimeout() {
        initWebView();
        // The preload is started before the timer is posted; onLoaded, onError and cancelPreload
        // each remove this timer again.
        mainHandler.postDelayed(preloadTimeout, 15000);
    }

    @Override
    public String getAdNetwork() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when a video player exists and exitFullscreen returns
        // true.
        return adView != null && adView.getVideoPlayer() != null && adView.getVideoPlayer().exitFullscreen();
    }

    @Override
    public void onPause() {
        if (adView != null)  adView.pause();
        // 0 on pause and 1 on resume, the same values the attach listener sends to the page.
        if (webView != null) webView.onVisibilityChanged(0);
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        if (webView != null) webView.onVisibilityChanged(1);
    }

    private void initWebView() {
        // An existing web view is reused, but its background, material type and callbacks are set
        // again on each call.
        if (webView == null) {
            webView = new AdWebView(AppThread.getMainContext());
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setAdMaterialType(mediaType);
        webView.setOnAdOperationCallback(new AdWebView.AdOperationCallback() {
            @Override
            public void onRedirect() {
                // A redirect from inside the page counts as an ad click.
                onAdClicked();
            }
            @Override
            public void onFinish() {}
        });

        AdNativeHelper.preloadWebViewH5(webView, this, mediaType, new AdNativeHelper.NativeCallback() {
            @Override
            public void onLoaded() {
                // The flag check means at most one success is delivered, and never after a timeout
                // or error.
                if (!isPreloadLoaded(BpBaseAd.this) && !isPreloadTimedOut(BpBaseAd.this)) {
                    setPreloadLoaded(BpBaseAd.this, true);
                    new StringBuilder().append("WebView ad H5 preload onLoaded").append("--->").append("AdSpaceName = ").append(getSpaceBeanForPreload(BpBaseAd.this).getSpaceName()).append(", adPlacementId = ").append(getPlacementBean(BpBaseAd.this).getPlacementId());
                    deliverAdResponse(BpBaseAd.this, AdResponse.createSuccess(getSpaceBean(BpBaseAd.this), getPlacementForCallback(BpBaseAd.this), BpBaseAd.this));
                    getMainHandler(BpBaseAd.this).removeCallbacks(getPreloadTimeout(BpBaseAd.this));
                }
            }
            @Override
            public void onError(boolean flag, String message) {
                // The flag and message from the page are ignored; a fixed -16 failure is reported.
                if (!isPreloadTimedOut(BpBaseAd.this) && !isPreloadLoaded(BpBaseAd.this)) {
                    setPreloadTimedOut(BpBaseAd.this, true);
                    new StringBuilder().append("WebView ad H5 preload onError").append("--->").append("AdSpaceName = ").append(getSpaceBeanForError(BpBaseAd.this).getSpaceName()).append(", adPlacementId = ").append(getPlacementForError(BpBaseAd.this).getPlacementId());
                    cancelPreload();
                    reportErrorAsync(BpBaseAd.this,-16, "BpWebView preload failed", true);
                    getHandlerForError(BpBaseAd.this).removeCallbacks(getPreloadTimeout(BpBaseAd.this));
                }
            }
        });
    }

    private void releaseWebView() {
        if (webView == null) return;
        // The listener is removed and nulled so a later bindWebViewAttachListener starts fresh;
        // webView is nulled so cancelPreload and onPause/onResume treat the view as gone.
        if (attachListener != null) {
            webView.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        webView.destroyAd();
        webView = null;
    }

    /**
     * The timer is removed at once, but the web view is released through a post to the main
     * looper, so webView stays non-null until that runs. With no web view the call does nothing,
     * not even remove the timer.
     */
    public void cancelPreload() {
        if (webView == null) return;
        mainHandler.removeCallbacks(preloadTimeout);
        AppThread.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                hideWebView(BpBaseAd.this);
            }
        });
    }

    public String getWebUrl() {
        return webUrl;
    }

    public AdDetail.Creative getMediaData() {
        return mediaData;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getMediaTypeName() {
        // Any other value, including the unset -1, gives null.
        if (mediaType == 1) return "Image";
        if (mediaType == 2) return "Video";
        if (mediaType == 4) return "Jscode";
        if (mediaType == 5) return "Rich Media";
        return null;
    }

    public void bindWebViewAttachListener() {
        // Only web creatives with a live web view get the listener; any earlier listener is
        // removed first, so at most one stays registered.
        if (webView != null && (mediaType == 4 || mediaType == 5)) {
            if (attachListener != null) {
                webView.removeOnAttachStateChangeListener(attachListener);
            }

            webView.addOnAttachStateChangeListener(attachListener =
                new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    WebViewJsBridge.sendVisibleChange(webView, 1);
                }
                @Override
                public void onViewDetachedFromWindow(View v) {
                    WebViewJsBridge.sendVisibleChange(webView, 0);
                }
            });
        }
    }

    public void onAdClicked() {
        if(showCallback != null) showCallback.onAdClicked();
    }

    @Override
    public String getEVLAdSource() {
        return "Boomplay";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getAdFormat() {
        return null;
    }


    @Override
    public String getAdUnitName() {
        // The creative's track id serves as the unit name; it is null before data has loaded.
        String unitName = null;
        if (mediaData != null) {
            unitName = mediaData.getTrackId();
        }
        return unitName;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // 获取媒体数据
        AdNetwork.requestMedia(placementConfig.getSpaceId(), placement.getPlacementId(), placementConfig.getFormat(), new BPDataCallback() {
            @Override
            public void onDataSuccess(@NonNull String data) {
                AdDetail detail = AdDetail.parse(data);
                mediaData = detail != null ? detail.getAd() : null;
                if (mediaData == null) {
                    reportError(BpBaseAd.this, -12, "BP media data is empty", false);
                } else {
                    mediaType = mediaData.getMaterialType();
                    layoutType = mediaData.getAdCreativeType();

                    // 富媒体保存原始数据
                    if (mediaType == 4 || mediaType == 5) {
                        // For web creatives the raw JSON is stored as webUrl; detail is non-null
                        // here because mediaData was taken from it.
                        setWebUrl(BpBaseAd.this,detail.getRawJson());
                    }

                    // 准备媒体数据
                    prepareMedia(BpBaseAd.this, mediaData);
                }
            }

            @Override
            public void onDataError(int errorCode, String errorMessage) {
                reportDownloadError(BpBaseAd.this, -12,
                        errorMessage, true);
            }

            @Override
            public void onNetError(Throwable e) {
                reportMediaError(BpBaseAd.this,
                        -12, e.getMessage(),true);
            }
        });

        // The client request is tracked right after the request is issued, before any response.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void show(Activity activity) {
        // show itself starts loading; a full-screen ad whose activity is already destroyed fails
        // with -19 before any request is made.
        requestStartTime = SystemClock.elapsedRealtime();
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        load(activity);
    }

    private void prepareMedia(@NonNull AdDetail.Creative mediaData) {
        // 富媒体不需要下载数据
        if (mediaType == 4 || mediaType == 5) {
            startPreloadTimeout();
            return;
        }

        // 开始下载数据
        String url = null;
        // mediaType 1 downloads the resource URL, while 2 and 3 download the cover URL. Any other
        // type leaves url null and fails with -12.
        if (mediaType == 1) {
            url = SystemUtils.buildSourceUrl(mediaData.getResourceUrl());
        } else if (mediaType == 2 || mediaType == 3) {
            url = SystemUtils.buildSourceUrl(mediaData.getMaterialCoverUrl());
        }
        if (TextUtils.isEmpty(url)) {
            deliverFailure(-12, "BP media data is empty", true);
            return;
        }
        // The check runs on the lowercased URL, so ".../a.GIF" is decoded as a GifDrawable and
        // ".../a.jpg" as a bitmap.
        final boolean isGif = url.toLowerCase().endsWith("gif");

        SystemUtils.enqueueRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reportDataError(BpBaseAd.this,
                        -13, e.getMessage(), true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean flag = false;

                // Only HTTP 200 counts. A null bitmap from decodeStream or an exception while
                // decoding the GIF turns the result into failure -13.
                if (response != null && response.code() == 200) {
                    flag = true;
                    ResponseBody body = response.body();
                    if (!isGif) {
                        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                        flag = bitmap != null;
                        drawable = new BitmapDrawable(null, bitmap);
                    } else {
                        try {
                            drawable = new pl.droidsonroids.gif.GifDrawable(body.bytes());
                        } catch (Exception e) {
                            flag = false;
                        }
                    }
                }
                // The response is closed on every path where one exists, whether or not decoding
                // succeeded.
                if (response != null) response.close();

                final boolean ok = flag;
                // The outcome is posted to the main thread, so delivery never happens on the HTTP
                // callback thread.
                AppThread.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            deliverResponse(BpBaseAd.this, AdResponse.createSuccess(getSpaceBeanForMedia(BpBaseAd.this), getPlacementForMedia(BpBaseAd.this), BpBaseAd.this));
                        } else {
                            reportNetworkError(BpBaseAd.this,
                                    -13, "BP media download failed", true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each static helper from here on reads or writes one field, or forwards to one instance
     * method; helpers with different names but the same signature behave identically.
     */
    public static AdSourceConfig getPlacementBean(BpBaseAd ad) {
        return ad.placement;
    }

    public static void reportDataError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }

    public static AdGroupConfig getSpaceBean(BpBaseAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getPlacementForCallback(BpBaseAd ad) {
        return ad.placement;
    }
    public static Runnable getPreloadTimeout(BpBaseAd ad) {
        return ad.preloadTimeout;
    }
    public static Handler getMainHandler(BpBaseAd ad) {
        return ad.mainHandler;
    }
    public static AdGroupConfig getSpaceBeanForError(BpBaseAd ad) {
        return ad.placementConfig;
    }
    public static AdSourceConfig getPlacementForError(BpBaseAd ad) {
        return ad.placement;
    }
    public static Handler getHandlerForError(BpBaseAd ad) {
        return ad.mainHandler;
    }
    public static AdGroupConfig getSpaceBeanForName(BpBaseAd ad) {
        return ad.placementConfig;
    }
    public static AdSourceConfig getPlacementForId(BpBaseAd ad) {
        return ad.placement;
    }
    public static void hideWebView(BpBaseAd ad) {
        ad.releaseWebView();
    }
    public static AdGroupConfig getSpaceBeanForMedia(BpBaseAd ad) {
        return ad.placementConfig;
    }
    public static AdSourceConfig getPlacementForMedia(BpBaseAd ad) {
        return ad.placement;
    }
    public static void reportError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static boolean isPreloadTimedOut(BpBaseAd ad) {
        return ad.preloadTimedOut;
    }
    public static AdGroupConfig getSpaceBeanForPreload(BpBaseAd ad) {
        return ad.placementConfig;
    }
    public static void reportDownloadError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static void reportMediaError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static void reportNetworkError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static boolean setPreloadLoaded(BpBaseAd ad, boolean b) {
        return ad.preloadLoaded = b;
    }
    public static boolean setPreloadTimedOut(BpBaseAd ad, boolean b) {
        return ad.preloadTimedOut = b;
    }
    public static void reportPreloadError(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static void reportErrorAsync(BpBaseAd ad, int i, String s, boolean b) {
        ad.deliverFailure(i, s, b);
    }
    public static boolean isPreloadLoaded(BpBaseAd ad) {
        return ad.preloadLoaded;
    }
    public static boolean isBpAdActivity(Activity activity) {
        // True only for the two activity types this SDK uses to show open and interstitial ads.
        return activity instanceof BPOpenAdActivity || activity instanceof BPInterstitialAdActivity;
    }
    public static String setWebUrl(BpBaseAd ad, String s) {
        return ad.webUrl = s;
    }
    public static void deliverResponse(BpBaseAd ad, AdResponse adResponse) {
        ad.deliverResponse(adResponse);
    }
    public static void deliverAdResponse(BpBaseAd ad, AdResponse adResponse) {
        ad.deliverResponse(adResponse);
    }
    public static void prepareMedia(BpBaseAd ad, AdDetail.Creative creative) {
        ad.prepareMedia(creative);
    }
}
