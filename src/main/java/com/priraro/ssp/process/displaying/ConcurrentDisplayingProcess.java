/*
 * Shows an ad by requesting every placement at once and choosing among them by priority. Before
 * the fan-out wait time ends, an ad is chosen only when every higher-priority placement has
 * already responded without one. After the wait, the highest-priority ready ad is chosen. Each
 * response, and the timer firing, goes through onResponse. That method reports a cache miss if all
 * placements failed, otherwise tries to show an ad, and then checkAdvance decides whether to
 * complete. The stage values decide what each step may do.
 */
package com.priraro.ssp.process.displaying;

import android.app.Activity;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.process.AdDisplayingProcess;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

public class ConcurrentDisplayingProcess extends AdDisplayingProcess {

    /**
     * Set only by the fan-out timer; switches selection from strict priority to any ready ad.
     */
    private boolean timeOut = false;

    public ConcurrentDisplayingProcess(AdGroupConfig adGroupConfig, MagnetRequest request, AdCallback callback) {
        super(adGroupConfig, request, callback);
    }

    @Override
    public AdDisplayingProcess createFallbackProcess() {
        return new ConcurrentDisplayingProcess(adSpace, request, callback);
    }

    @Override
    public void loadNetAd() {
        // An empty list only broadcasts a status; the timer below is still posted.
        if(placements.isEmpty()){
            SystemUtils.sendAdStatusBroadcast(3, "loadFromNetwork ,mAdPlacements.size() = " + placements.size());
        }
        for (int i = 0; i < placements.size(); i++) {
            AdSourceConfig placement = placements.get(i);
            loadAd(adSpace, placement);
        }
        // The timer calls onResponse(null) so selection and completion are re-checked without a
        // new response.
        callbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the fan-out wait time is over, any ready response may be shown.
                ConcurrentDisplayingProcess.this.timeOut = true;
                ConcurrentDisplayingProcess.this.onResponse(null);
            }
        }, adSpace.getFanoutWaitTime());
    }

    @Override
    public void onResponse(AdResponse response) {
        // Stage 5 and above: destroyed.
        if (stage >= 5) {
            // After destruction, shown ads and collected responses are dropped and counters
            // zeroed.
            destroyDisplayedAds();
            responses.clear();
            successCount = 0;
            failCount = 0;
            SystemUtils.sendAdStatusBroadcast(3,"mStage is DESTROY");
            return;
        }
        // An activity is passed only while the weak reference still holds one; otherwise null is
        // passed.
        if(failCount == placements.size()){
            Activity activity = null;
            if (activityRef!=null){
                activity = activityRef.get();
            }
            onCacheMiss(activity);
        }else{
            tryShowResponse();
        }

        checkAdvance();
    }

    /**
     * Walks placements in priority order and stops at the first one that has not responded.
     * Example: with A failed, B pending and C ready, it returns null; once B fails, it returns C.
     */
    private AdResponse firstReadyResponse() {
        for (int i = 0; i < placements.size(); i++) {
            final AdSourceConfig placement = placements.get(i);
            final AdResponse response = responses.get(placement);
            if (response == null) {
                return null;
            } else if (response.isUniformOnly()) {
                return response;
            }
        }
        return null;
    }

    /**
     * Ignores pending placements and returns the highest-priority ready response.
     */
    private AdResponse anyReadyResponse() {
        if (successCount == 0) {
            return null;
        }
        for (int i = 0; i < this.placements.size(); i++) {
            final AdSourceConfig placement = this.placements.get(i);
            final AdResponse response = responses.get(placement);
            if (response != null && response.isUniformOnly()) {
                return response;
            }
        }
        return null;
    }

    private AdResponse selectResponse() {
        if (timeOut) {
            return anyReadyResponse();
        } else {
            return firstReadyResponse();
        }
    }

    private void tryShowResponse() {
        // Only notify while the process is still requesting (stage 1).
        if (stage == 1) {
            AdResponse response = selectResponse();
            if (response != null) {
                onAdReady(response);
            }
        }
    }

    private void checkAdvance() {
        if (stage >= 4) {
            return;
        }
        // Completes when every placement succeeded or every one failed, or when stage is 2 after
        // the timeout; a mix of results before the timeout waits.
        final boolean isAllSuccess = this.placements.size() == this.successCount;
        final boolean isAllFailed = this.placements.size() == this.failCount;
        final boolean isTimeoutWaiting = this.timeOut && stage == 2;
        if (isAllSuccess || isAllFailed || isTimeoutWaiting) {
            complete();
        }
    }
}
