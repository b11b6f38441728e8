/*
 * Caches ads for a space by trying placements one at a time in list order and stopping at the
 * first that returns an ad. nextIndex is the number of placements already requested. Each failure
 * records its error code and triggers a request to the next placement. After the last placement
 * fails, the process finishes as a failure.
 */
package com.priraro.ssp.process.caching;

import androidx.annotation.NonNull;

import com.priraro.ssp.AdCacheCallback;
import com.priraro.ssp.AdCacheManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;

public class SerialCacheProcess extends AdCachingProcess {

    private int nextIndex = 0;

    public SerialCacheProcess(AdGroupConfig adGroupConfig,
                              @NonNull MagnetRequest request,
                              boolean isAsync,
                              int cacheMode,
                              AdCacheCallback callback) {
        super(adGroupConfig, request, isAsync, cacheMode, callback);
    }

    @Override
    public void prepare() {
        // Requires at least one placement; List.get throws on an empty list.
        final AdSourceConfig source = placements.get(nextIndex++);
        cacheAd(adSpace, source);
    }

    @Override
    public void handleCacheResponse(AdResponse response) {
        final boolean gotAd = response != null && response.isUniformOnly();
        // Read before any next request, so it is true only when the placement that just answered
        // was the final one.
        final boolean isLast = nextIndex >= placements.size();
        if (gotAd) {
            // If got ad, mark cacheFinished.
            final UniformAd uniformAd = response.getUniformAd();
            AdCacheManager.getInstance().putInCache(adSpace.getAdType(response.getAdBean()), response.getAdBean(), uniformAd);
            // Finished before tracking and callbacks run, so they see a completed process.
            onCacheFinished(true, null);
            trackCache(uniformAd, true);
            notifyCallbacks(uniformAd, null);
        } else {
            if (response != null && !response.isAdSense()) {
                // AdSense responses are not recorded; a missing error object is stored as -1.
                placementAttempts.put(response.getAdBean(), response.getError() != null ? response.getError().getCode() : -1);
            }

            if (isLast) {
                onCacheFinished(false, response != null ? response.getError() : null);
            } else {
                // If last one is not ok, request next one.
                final AdSourceConfig source = placements.get(nextIndex++);
                cacheAd(adSpace, source);
            }
        }
    }
}
