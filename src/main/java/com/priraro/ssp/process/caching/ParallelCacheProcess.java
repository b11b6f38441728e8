/*
 * Caches ads for a space by requesting every placement at once and tallying their responses. Each
 * response with an ad is stored in AdCacheManager, tracked and reported to callbacks. A failed
 * non-AdSense response records its error code in placementAttempts. Once as many responses as
 * placements have arrived, the process finishes, counting as a success if at least one ad was
 * cached.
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

public class ParallelCacheProcess extends AdCachingProcess {

    /**
     * Counts every response, including null and failed ones, so the last arrival can be detected.
     */
    private int responseCount = 0;
    private int successCount = 0;

    public ParallelCacheProcess(AdGroupConfig adGroupConfig,
                                @NonNull MagnetRequest request,
                                boolean isAsync,
                                int cacheMode,
                                AdCacheCallback callback) {
        super(adGroupConfig, request, isAsync, cacheMode, callback);
    }

    @Override
    public void prepare() {
        for (int i = 0; i < this.placements.size(); i++) {
            AdSourceConfig placement = this.placements.get(i);
            cacheAd(adSpace, placement);
        }
    }

    @Override
    public void handleCacheResponse(AdResponse response) {
        responseCount++;

        final boolean gotAd = response != null && response.isUniformOnly();
        // Assumes exactly one response per placement; with 3 placements the third response
        // finishes the process.
        final boolean isLast = responseCount >= placements.size();
        if (gotAd) {
            successCount++;
            final UniformAd uniformAd = response.getUniformAd();
            AdCacheManager.getInstance().putInCache(adSpace.getAdType(response.getAdBean()), response.getAdBean(), uniformAd);
            trackCache(uniformAd, true);
            notifyCallbacks(uniformAd, null);
        } else {
            if (response != null && !response.isAdSense()) {
                // Failures with no error object are recorded as -1.
                placementAttempts.put(response.getAdBean(), response.getError() != null ? response.getError().getCode() : -1);
            }
        }

        if (isLast) {
            // Only the last response's error is passed on, even when earlier placements failed
            // differently.
            onCacheFinished(successCount > 0, response != null ? response.getError() : null);
        }
    }
}
