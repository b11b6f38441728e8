/*
 * Runs one background caching pass for an ad space, keyed by space id and fallback type, and
 * answers callbacks queued under that key. The constructor queues a callback in the static
 * callbacks map. start() checks the cache first; if it holds too few ads and state is 0, it moves
 * to state 1, sorts the placements, marks the key running and calls the subclass's prepare().
 * Subclasses load through cacheAd, and both listener methods route each response to
 * handleCacheResponse. The pass ends in onCacheFinished, which clears the running key, sets state
 * 2 or 3 and schedules a retry. The static set and maps are shared across all instances.
 */
package com.priraro.ssp.process;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.priraro.ssp.AdCacheCallback;
import com.priraro.ssp.AdCacheManager;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.caching.CacheRetryManager;
import com.priraro.ssp.request.AdError2;
import com.priraro.ssp.request.AdLoadListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AdCachingProcess implements AdLoadListener {
    /**
     * When false, start hands an existing cached ad to the queued callbacks at once, even if a
     * pass then runs to add more; when true, this early answer is skipped.
     */
    private final boolean forceCache;
    @NonNull
    protected MagnetRequest request;
    @NonNull
    protected AdGroupConfig adSpace;
    private long startTime;
    protected final String processKey;
    private final int fallbackType;
    /**
     * Handed to CacheRetryManager when a running pass finishes; nothing in this class writes to
     * it.
     */
    protected Map<AdSourceConfig, Integer> placementAttempts = new HashMap<>();
    protected List<AdSourceConfig> placements = new ArrayList<>();
    protected boolean trackingEnabled;
    /**
     * 0 = not started, 1 = running, 2 = finished with success, 3 = finished with failure; start
     * proceeds only from 0, so an instance runs at most one pass.
     */
    protected int state = 0;
    /**
     * Keys of passes between start and onCacheFinished, read by isRunning.
     */
    protected static Set<String> runningKeys = new HashSet<>();
    /**
     * Per space id count of started passes, raised in start and lowered, never below 0, in
     * onCacheFinished.
     */
    private static final Map<String, Integer> processCounts = new HashMap<>();
    /**
     * Callbacks waiting per process key; notifyCallbacks removes the whole list, so each queued
     * callback fires at most once, and callbacks queued by several instances with the same key are
     * all answered by whichever instance notifies first.
     */
    protected static Map<String, List<AdCacheCallback>> callbacks = new HashMap<>();

    public AdCachingProcess(@NonNull AdGroupConfig adSpace, @NonNull MagnetRequest request, boolean forceCache, int fallbackType, AdCacheCallback cacheCallback) {
        this.adSpace = adSpace;
        this.request = request;
        this.forceCache = forceCache;
        this.fallbackType = fallbackType;
        this.processKey = buildProcessKey(adSpace.getSpaceId(), fallbackType);

        // Queuing happens before start, so a callback added under a key whose pass is already
        // running is answered when that pass notifies.
        if (cacheCallback != null) {
            List<AdCacheCallback> cacheCallbacks = callbacks.get(processKey);
            if (cacheCallbacks == null) {
                cacheCallbacks = new ArrayList<>();
                callbacks.put(processKey, cacheCallbacks);
            }
            cacheCallbacks.add(cacheCallback);
        }
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        List<AdSourceConfig> list = getPlacements(adSpace, fallbackType);
        // An empty placement list fails the queued callbacks at once and leaves state at 0 and the
        // key not marked running.
        if (list == null || list.isEmpty()) {
            notifyCallbacks(null, new AdError2(-1, "placements are empty!"));
            if (fallbackType != 1) {
                new StringBuilder().append("AdCachingProcess::start::Placements are empty, AdSpaceID = ").append(adSpace.getSpaceId())
                        .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                        .append(", processKey = ").append(processKey);
            }
            return;
        }
        // With enough cache nothing more happens here; hasEnoughCache may already have answered
        // the callbacks.
        if (!hasEnoughCache()) {
            // A second start on the same instance lands here and fails the queued callbacks
            // instead of running again.
            if (state != 0) {
                notifyCallbacks(null, new AdError2(-1, "AdCachingProcess state error"));
                new StringBuilder().append("AdCachingProcess::start::Process state error! AdSpaceID = ").append(adSpace.getSpaceId())
                        .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                        .append(", state = ").append(state);
                return;
            }
            Integer processNum = processCounts.get(adSpace.getSpaceId());
            processNum = processNum != null ? processNum + 1 : 1;
            processCounts.put(adSpace.getSpaceId(), processNum);
            new StringBuilder().append("-------Start ad caching process. AdSpaceID = ").append(adSpace.getSpaceId())
                    .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                    .append(", processKey = ").append(processKey)
                    .append(", processCount = ").append(processNum).append("-------");
            state = 1;
            setPlacements(list);
            // The key is marked running before prepare, so isRunning is already true while the
            // subclass issues its first loads.
            runningKeys.add(processKey);
            prepare();
            if (trackingEnabled) {
                if (fallbackType != 1) {
                    AdTracker.trackRetryRequest(adSpace, request);
                }
            }
            // For type 0, MagnetCore.startAdCaching is also called with 1, the value getPlacements
            // maps to the fallback sources.
            if (fallbackType == 0) {
                MagnetCore.getInstance().startAdCaching(request, 1);
            }
        }
    }

    /**
     * Builds spaceId, then 1, then the fallback type with 0 replaced by 2: space "A" with type 0
     * or 2 gives "A_1_2", and type 1 gives "A_1_1", so types 0 and 2 share callbacks and running
     * state.
     */
    public static String buildProcessKey(String spaceId, int fallbackType) {
        return spaceId + "_" + 1 + "_" + (fallbackType == 0 ? 2 : fallbackType);
    }

    @Override
    public void onLoadFailed(AdResponse response) {
        new StringBuilder().append("Cache ad failed! AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", adSource = ").append(response.getAdBean().getAdSource())
                .append(", adPlacementId = ").append(response.getAdBean().getPlacementId())
                .append(", errorCode = ").append(response.getError().getCode())
                .append(", errorMsg = ").append(response.getError().getMessage())
                .append(", fallbackType = ").append(response.getAdBean().getFallback());
        // Failure and success both go to handleCacheResponse, which the subclass implements.
        handleCacheResponse(response);
    }

    /**
     * Creates the ad for one placement with this process as its load listener and starts it not
     * full screen and with no Activity; the result arrives later in onLoadSuccess or onLoadFailed.
     */
    public void cacheAd(AdGroupConfig adSpace, AdSourceConfig placement) {
        new StringBuilder().append("Try to cache Ad! AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", adSource = ").append(placement.getAdSource())
                .append(", adPlacementId = ").append(placement.getPlacementId())
                .append(", fallbackType = ").append(placement.getFallback());
        UniformAd ad = UniformAd.create(adSpace, placement, request);
        // The cast picks the show overload that takes an Activity.
        ad.setFullScreen(false).setLoadListener(this).show((Activity) null);
    }

    /**
     * Type 1 selects fallback sources, 2 the origin sources, and any other value, including 0, the
     * full source list.
     */
    public static List<AdSourceConfig> getPlacements(@NonNull AdGroupConfig adSpace, int fallbackType) {
        if (fallbackType == 1) {
            return adSpace.getAdFallbackSources();
        } else if (fallbackType == 2) {
            return adSpace.getAdOriginSources();
        } else {
            return adSpace.getAdSources();
        }
    }

    public static boolean isRunning(String processKey) {
        return runningKeys.contains(processKey);
    }

    /**
     * For type 1 any cache is enough; otherwise the cached count must reach the space's configured
     * count. Example: 1 cached ad with a configured count of 2 is not enough, so a pass starts,
     * but with forceCache false the callbacks still get that one ad here first.
     */
    private boolean hasEnoughCache() {
        AdGroupConfig adGroupConfig = MediationManager.getInstance().getGroupConfig(request.getSpaceId());
        AdCacheResult result = AdCacheManager.getInstance().getCacheResultByCount(request.getSpaceId(), fallbackType);
        boolean hasEnough = fallbackType == 1 ? result.hasAdCache() : result.getCacheCount() >= adGroupConfig.getCacheCount();
        if (!forceCache && fallbackType != 1 && result.getCacheCount() >= 1) {
            List<UniformAd> uniformAds = result.getUniformAdList();
            UniformAd uniformAd = uniformAds.isEmpty() ? null : uniformAds.get(0);
            notifyCallbacks(uniformAd, null);
        }
        if (hasEnough && forceCache) {
            new StringBuilder().append("AdCachingProcess::start::The space already has ").append(result.getCacheCount())
                    .append(" cache(s), processKey = ").append(processKey)
                    .append(", AdSpaceName = ").append(adSpace.getSpaceName());
        }
        return hasEnough;
    }

    @Override
    public void onLoadSuccess(AdResponse response) {
        String adSource = response.getAdBean().getAdSource();
        new StringBuilder().append("Cache ad success! AdSpaceID= ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", adPlacementId = ").append(response.getAdBean().getPlacementId())
                .append(", adSource = ").append(adSource)
                .append(("GM".equals(adSource) || "AL-MAX".equals(adSource))
                        ? (", adMediationSource = " + response.getUniformAd().getEVLAdMediationSource()) : "")
                .append(", fallbackType = ").append(response.getAdBean().getFallback());
        handleCacheResponse(response);
    }

    public void onCacheFinished(boolean success, AdError2 error) {
        // The count is lowered when this pass ran, or for any type other than 1 even if start
        // never raised it; the running key is removed in every case.
        if (state == 1 || fallbackType != 1) {
            Integer processNum = processCounts.get(adSpace.getSpaceId());
            processNum = processNum != null ? Math.max(0, processNum - 1) : 0;
            processCounts.put(adSpace.getSpaceId(), processNum);
        }

        runningKeys.remove(processKey);
        new StringBuilder().append("Cache process complete! AdSpaceID = ").append(adSpace.getSpaceId())
                .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                .append(", processKey = ").append(processKey);
        // Only a running pass changes state and schedules a retry. Success notifies no callback
        // here; failure gives the waiting callbacks the passed error or a generic -1 error.
        if (state == 1) {
            if (success) {
                state = 2;
            } else {
                state = 3;
                trackCache(null, false);
                notifyCallbacks(null, error != null ? error : new AdError2(-1, "Common cache failed"));
            }
            CacheRetryManager.getInstance().scheduleRetry(adSpace.getSpaceId(), fallbackType, placementAttempts);
        }
    }

    /**
     * Success means error is null; errorCode is then 0 and errorMsg null.
     */
    public void notifyCallbacks(UniformAd ad, AdError2 error) {
        List<AdCacheCallback> cacheCallbacks = callbacks.remove(processKey);
        if (cacheCallbacks == null || cacheCallbacks.isEmpty()) return;
        for (AdCacheCallback callback : cacheCallbacks) {
            if (callback != null) {
                boolean success = error == null;
                int errorCode = success ? 0 : error.getCode();
                String errorMsg = success ? null : error.getMessage();
                callback.onCacheProcessFinished(success, ad, errorCode, errorMsg);
                new StringBuilder().append("Cache process finished! AdSpaceID = ").append(adSpace.getSpaceId())
                        .append(", AdSpaceName = ").append(adSpace.getSpaceName())
                        .append(", success = ").append(success)
                        .append(", errorCode = ").append(errorCode)
                        .append(", errorMessage = ").append(errorMsg)
                        .append(", processKey = ").append(processKey)
                        .append(", cacheCallback = ").append(callback.hashCode());
            }
        }
    }

    /**
     * Tracks only with tracking on and a type other than 1; a failure reports the elapsedRealtime
     * milliseconds since start.
     */
    public void trackCache(UniformAd ad, boolean success) {
        if (!trackingEnabled) return;
        if (fallbackType == 1) return;
        if (success && ad != null) {
            AdTracker.trackRetryRequestSuccess(adSpace, ad.getPlacement(), ad);
        } else {
            AdTracker.trackRetryRequestFail(adSpace, SystemClock.elapsedRealtime() - startTime);
        }
    }

    public abstract void prepare();

    /**
     * Copies into the owned list and sorts by ascending priority, so lower values come first; null
     * or empty input leaves the list empty.
     */
    public void setPlacements(List<AdSourceConfig> placements) {
        this.placements.clear();
        if (placements != null && !placements.isEmpty()) {
            this.placements.addAll(placements);
            Collections.sort(this.placements, (o1, o2) -> {
                return o1.getPriority() - o2.getPriority();
            });
        }
    }

    public abstract void handleCacheResponse(AdResponse response);
}
