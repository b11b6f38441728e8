/*
 * Drives one user request to show an ad for a space: it takes a cached ad first, otherwise loads
 * from the network through subclass code, and hands over to a fallback process over the fallback
 * sources when nothing is found. stage goes from 0 to 1 in start, then to 2 when an ad is ready, 3
 * on a miss, 4 in complete() and 5 in destroy. onAdReady and onCacheMiss act only in stage 1, and
 * the callback is cleared after use, so it gets at most one result. Load results arrive through
 * onLoadSuccess and onLoadFailed, are stored with success and fail counts, and are passed to the
 * subclass's onResponse. Callback calls are posted to the main thread.
 */
package com.priraro.ssp.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.priraro.ssp.AdCacheManager;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.max.MaxAppOpenController;
import com.priraro.ssp.platform.max.MaxInterstitialAd;
import com.priraro.ssp.platform.max.MaxRewardedController;
import com.priraro.ssp.platform.is.IronSourceBannerAd;
import com.priraro.ssp.platform.is.IronSourceInterstitialAd;
import com.priraro.ssp.request.AdLoadListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdDisplayingProcess implements AdLoadListener {

    /**
     * Sorted copy of the sources for this fallback type, refilled by each loadPlacements.
     */
    protected List<AdSourceConfig> placements = new ArrayList<>();
    /**
     * Responses per placement in arrival order; a later response for the same placement replaces
     * the earlier one. complete() walks it to cache loaded ads that were not shown.
     */
    protected Map<AdSourceConfig, AdResponse> responses = new LinkedHashMap<>();
    protected int failCount;
    protected int successCount;
    protected WeakReference<Activity> activityRef;
    protected int stage = 0;
    /**
     * Defaults to 2, the origin sources; a fallback process is switched to 1 before its start.
     */
    private int fallbackType = 2;
    // Set after a MAX or ironSource ad was delivered; then no new caching is started
    protected boolean notCacheable;
    protected AdCallback callback;
    @NonNull
    protected MagnetRequest request;
    protected AdGroupConfig adSpace;
    private long requestStartTime;
    protected AdDisplayingProcess fallbackProcess;
    protected Handler mainHandler;
    // Ads that need an Activity context; they cannot be cached
    private Map<AdSourceConfig, UniformAd> displayedAds;
    protected Handler callbackHandler;

    public AdDisplayingProcess(AdGroupConfig adSpace, @NonNull MagnetRequest request, AdCallback callback) {
        this.adSpace = adSpace;
        this.request = request;
        this.callback = callback;
        // Both handlers post to the main looper, so posted callbacks run on the main thread
        // whichever thread a load result arrives on.
        mainHandler = new Handler(Looper.getMainLooper());
        callbackHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Without a fallback process from the subclass, the callback gets onFail once and is dropped.
     * Otherwise the new process is switched to type 1 before start, so it reads the fallback
     * sources and skips user-request tracking.
     */
    private void startFallback(Activity activity) {
        fallbackProcess = null;
        new StringBuilder().append("Start fallback adDisplayingProcess, spaceId = ").append(adSpace.getSpaceId());
        fallbackProcess = createFallbackProcess();
        if (fallbackProcess != null) {
            fallbackProcess.setFallbackType(1);
            fallbackProcess.start(activity);
        } else {
            if (callback != null) {
                callback.onFail();
                callback = null;
            }
        }
    }

    public void start(Activity activity) {
        // A process starts once; any later call only broadcasts a status message.
        if (stage != 0) {
            SystemUtils.sendAdStatusBroadcast(3, "mStage != ProcessState.INITIALIZE");
            return;
        }
        stage = 1;
        requestStartTime = SystemClock.elapsedRealtime();
        if (fallbackType != 1) {
            AdTracker.trackUserRequest(adSpace, request);
        }
        loadPlacements(adSpace);
        // Only the first activity is kept, and only weakly; loadAd reads it later.
        if (activity != null && activityRef == null) {
            activityRef = new WeakReference<>(activity);
        }
        // With no placements the request is a miss at once, without checking the cache.
        if (placements != null && !placements.isEmpty()) {
            startLoading(activity);
        } else {
            onCacheMiss(activity);
        }
    }

    /**
     * Removes and destroys the Activity-bound ad of a failed placement; the response's ad bean is
     * the same placement object that loadAd used as the map key.
     */
    private void destroyUncachedAd(AdResponse response) {
        if (displayedAds != null && response != null) {
            UniformAd ad = displayedAds.remove(response.getAdBean());
            if (ad != null) {
                new StringBuilder().append("销毁需要Activity context的广告，它也无法缓存, AdSpaceID = ").append(adSpace.getSpaceId())
                        .append(", adSource = ").append(ad.getPlacement().getAdSource())
                        .append(", adSpaceName = ").append(adSpace.getSpaceName())
                        .append(", adPlacementId = ").append(response.getAdBean().getPlacementId());
                ad.onDestroy();
            }
        }
    }

    public void setFallbackType(int fallbackType) {
        this.fallbackType = fallbackType;
    }

    /**
     * Destroys each Activity-bound ad through MagnetCore and empties the map; destroy calls it.
     */
    public void destroyDisplayedAds() {
        if (displayedAds != null && !displayedAds.isEmpty()) {
            new StringBuilder().append("展示流程销毁了，同时也要销毁需要Activity context的所有广告（")
                    .append(displayedAds.size()).append(")个，它们无法缓存");
            for (UniformAd ad : displayedAds.values()) {
                MagnetCore.getInstance().destroyUniformAd(ad);
            }
            displayedAds.clear();
        }
    }

    public void onCacheMiss(Activity activity) {
        // The miss is tracked before the stage check, so a call after the request has ended still
        // records an event. Only a miss in stage 1 moves to stage 3 and posts handleNoAd.
        if (fallbackType != 1) {
            AdTracker.trackNoCacheRequestFail(adSpace, SystemClock.elapsedRealtime() - requestStartTime);
        }
        if (stage != 1) {
            return;
        }
        stage = 3;
        if (callback != null) {
            mainHandler.post(() -> handleNoAd(activity));
        }
    }

    /**
     * Stage 5 makes start, onAdReady and onCacheMiss return early; pending posts on both handlers
     * are dropped and the fallback process is destroyed too.
     */
    public void destroy() {
        stage = 5;
        callback = null;
        activityRef = null;
        destroyDisplayedAds();
        failCount = 0;
        successCount = 0;
        responses.clear();
        mainHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);
        if (fallbackProcess != null) {
            fallbackProcess.destroy();
        }
    }

    @Override
    public void onLoadFailed(AdResponse response) {
        new StringBuilder().append("Load net ad failed! AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", adSource = ").append(response.getAdBean().getAdSource())
                .append(", adPlacementId = ").append(response.getAdBean().getPlacementId())
                .append(", errorCode = ").append(response.getError().getCode())
                .append(", errorMsg = ").append(response.getError().getMessage());
        // The failure is stored and counted before onResponse, so the subclass sees the updated
        // counts.
        responses.put(response.getAdBean(), response);
        failCount++;
        destroyUncachedAd(response);
        onResponse(response);
    }

    /**
     * Takes the first cached ad, ties it to this request and wraps it as a successful response
     * marked loading.
     */
    private AdResponse tryLoadFromCache(Activity activity) {
        AdCacheResult result = AdCacheManager.getInstance().getCacheResultByCount(adSpace.getSpaceId(), fallbackType);
        List<UniformAd> cacheAds = result.getUniformAdList();
        UniformAd ad = null;
        AdSourceConfig placementBean = null;
        AdResponse response = null;
        if (cacheAds != null && !cacheAds.isEmpty()) {
            ad = cacheAds.get(0);
            ad.setRequest(request);
            ad.setClosed(true);
            placementBean = ad.getPlacement();
            response = AdResponse.createSuccess(adSpace, placementBean, ad);
            response.setLoading(true);
            new StringBuilder().append("-------2. Load cached ad success! AdSpaceID = ").append(adSpace.getSpaceId())
                    .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                    .append(", adPlacementId = ").append(placementBean.getPlacementId())
                    .append(", adSource = ").append(placementBean.getAdSource())
                    .append(("GM".equals(placementBean.getAdSource()) || "AL-MAX".equals(placementBean.getAdSource()))
                            ? (", adMediationSource = " + ad.getEVLAdMediationSource()) : "")
                    .append(", fallbackType =").append(fallbackType).append("-------");
        } else {
            new StringBuilder().append("-------2. Load cached ad fail. AdSpaceID = ").append(adSpace.getSpaceId())
                    .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                    .append(", fallbackType =").append(fallbackType);
        }
        // removeFromCache is called even on a miss, with a null ad, and the lookup status (none,
        // expired or cached) is tracked either way.
        AdCacheManager.getInstance().removeFromCache(adSpace, ad);
        AdTracker.trackCacheExist(adSpace, placementBean, ad, result.getEVLCacheStatus());
        return response;
    }

    /**
     * Clearing the callback turns any later success or failure notice into a no-op.
     */
    private void notifySuccess(AdResponse response) {
        if (callback != null) {
            callback.onSuccess(response);
            callback = null;
        }
    }

    /**
     * Ends the request. Each stored response that reports isUniformOnly and was not marked ready
     * is put in the cache, so a loaded ad that was not shown is kept. If nothing was cached and
     * the shown ad is not of a no-cache class, one ad is requested for the cache on the main
     * thread. Counts, responses, Activity-bound ads and the activity are then reset; those ads
     * leave the map without being destroyed.
     */
    public void complete() {
        stage = 4;
        boolean needCache = false;
        for (Map.Entry<AdSourceConfig, AdResponse> entry : responses.entrySet()) {
            AdResponse response = entry.getValue();
            if (response.isUniformOnly() && !response.isReady()) {
                UniformAd ad = response.getUniformAd();
                AdCacheManager.getInstance().putInCache(adSpace.getAdType(response.getAdBean()), entry.getKey(), ad);
                needCache = true;
            }
        }
        if (!needCache && !notCacheable) {
            request.setCacheCount(1);
            mainHandler.post(this::requestCache);
        }
        failCount = 0;
        successCount = 0;
        responses.clear();
        if (displayedAds != null) {
            displayedAds.clear();
        }
        activityRef = null;
    }

    private void requestCache() {
        MagnetCore.getInstance().startAdCaching(request, fallbackType);
    }

    /**
     * Tracks the ready ad before the stage check. Only in stage 1 does it move to stage 2; marking
     * the response ready keeps complete() from caching it, and notCacheable records whether the ad
     * is one of the five listed classes.
     */
    public void onAdReady(AdResponse response) {
        if (fallbackType != 1) {
            AdTracker.trackNoCacheRequestSuccess(adSpace, response.getAdBean(), response.getUniformAd());
        }
        if (stage != 1) {
            return;
        }
        stage = 2;
        if (callback != null) {
            response.setReady(true);
            UniformAd ad = response.getUniformAd();
            notCacheable = ad instanceof MaxInterstitialAd;
            notCacheable = notCacheable || ad instanceof MaxRewardedController;
            notCacheable = notCacheable || ad instanceof MaxAppOpenController;
            notCacheable = notCacheable || ad instanceof IronSourceBannerAd;
            notCacheable = notCacheable || ad instanceof IronSourceInterstitialAd;
            mainHandler.post(() -> notifySuccess(response));
        }
    }

    @Override
    public void onLoadSuccess(AdResponse response) {
        String adSource = response.getAdBean().getAdSource();
        new StringBuilder().append("Load net ad success! AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", adPlacementId = ").append(response.getAdBean().getPlacementId())
                .append(", adSource = ").append(adSource)
                .append(("GM".equals(adSource) || "AL-MAX".equals(adSource))
                        ? (", adMediationSource = " + response.getUniformAd().getEVLAdMediationSource()) : "");
        // After complete() a late success goes straight into the cache, not into responses; a
        // placement that finishes after another was shown is kept for a later request.
        if (stage >= 4) {
            AdCacheManager.getInstance().putInCache(adSpace.getAdType(response.getAdBean()), response.getAdBean(), response.getUniformAd());
        } else {
            responses.put(response.getAdBean(), response);
            successCount++;
        }

        onResponse(response);
    }

    private void startLoading(Activity activity) {
        new StringBuilder().append("-------1. Start load cached ad. AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", fallbackType =").append(fallbackType).append("-------");
        AdResponse response = tryLoadFromCache(activity);
        // A cache hit is delivered and the request completed at once. A cache-only request misses
        // without a network load unless AdCacheManager allows the banner for these placements.
        if (response != null) {
            SystemUtils.sendAdStatusBroadcast(2, "从缓存获取到广告");
            onAdReady(response);
            complete();
        } else if (request.isCacheOnly() && !AdCacheManager.getInstance().canShowAdsenseBanner(adSpace, placements)) {
            onCacheMiss(activity);
            complete();
        } else {
            if (fallbackType != 1) {
                AdTracker.trackNoCacheRequest(adSpace, request);
            }
            // onCacheMiss measures its duration from this time, which start() sets first and
            // which is reset here when a network load starts.
            requestStartTime = SystemClock.elapsedRealtime();
            new StringBuilder().append("-------3. Start load Net ad. AdSpaceID = ").append(adSpace.getSpaceId())
                    .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                    .append(", fallbackType =").append(fallbackType).append("-------");
            loadNetAd();
        }
    }

    /**
     * Returns on a null space but reads the sources from the adSpace field, then sorts them by
     * ascending priority; priorities 3, 1, 2 become 1, 2, 3.
     */
    public void loadPlacements(AdGroupConfig space) {
        if (space == null) {
            return;
        }
        placements.clear();
        List<AdSourceConfig> list = AdCachingProcess.getPlacements(adSpace, fallbackType);
        if (list != null && !list.isEmpty()) {
            placements.addAll(list);
            Collections.sort(placements, (o1, o2) -> {
                return o1.getPriority() - o2.getPriority();
            });
        }
    }

    /**
     * Every ad is muted and reports to this process. A "GO-AdSense" placement is loaded full
     * screen with the stored activity, which may be null, and kept in displayedAds so it can be
     * destroyed later.
     */
    public void loadAd(AdGroupConfig space, AdSourceConfig placement) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        SystemUtils.sendAdStatusBroadcast(-1, "Try to load Ad! AdSpaceID = " + space.getSpaceId() + ", AdSpaceName = " + space.getSpaceName() + ", fallbackType =" + fallbackType + ", adSource = " + placement.getAdSource() + ", adPlacementId = " + placement.getPlacementId() + ", waterfallWaitTime = " + placement.getWaterfallWaitTime() + ", activity = " + (activity != null ? activity.getClass().getSimpleName() : null));
        UniformAd ad = UniformAd.create(space, placement, request);
        boolean needUseActivityContext = "GO-AdSense".equals(placement.getAdSource());
        ad.setFullScreen(needUseActivityContext).setMuted(true).setLoadListener(this).show(activity);
        if (needUseActivityContext) {
            // The map is created on the first Activity-bound load.
            if (displayedAds == null) {
                displayedAds = new ConcurrentHashMap<>();
            }
            displayedAds.put(placement, ad);
        }
    }

    private void handleNoAd(Activity activity) {
        // Falls back only for the origin process (type 2) when the space has fallback sources;
        // type 1, or a null or empty fallback list, ends in onFail.
        boolean noFallback = fallbackType != 2 || adSpace.getAdFallbackSources() == null || adSpace.getAdFallbackSources().isEmpty();
        if (callback != null && noFallback) {
            callback.onFail();
            callback = null;
        } else {
            startFallback(activity);
        }
    }

    public abstract void loadNetAd();

    public abstract AdDisplayingProcess createFallbackProcess();

    public abstract void onResponse(AdResponse response);
}
