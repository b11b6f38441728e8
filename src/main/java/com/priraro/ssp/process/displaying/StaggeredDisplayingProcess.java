/*
 * Shows an ad by requesting placements in priority order, one waterfall step at a time. Each
 * placement except the last starts a timer for its waterfall wait time, and the timer requests the
 * next placement. A response for the most recently requested placement that gives no ready ad
 * requests the next one right away. requestAt only accepts the index equal to nextIndex, so a
 * timer and a response cannot both request the same placement. The first ready response found is
 * shown while the stage is 1.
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

public class StaggeredDisplayingProcess extends AdDisplayingProcess {

    /**
     * The number of request slots used so far; it can reach placements.size() + 1 after the last
     * slot is passed.
     */
    private int nextIndex = 0;

    public StaggeredDisplayingProcess(AdGroupConfig adGroupConfig, MagnetRequest request, AdCallback callback) {
        super(adGroupConfig, request, callback);
    }

    @Override
    public AdDisplayingProcess createFallbackProcess() {
        return new StaggeredDisplayingProcess(adSpace, request, callback);
    }

    @Override
    public void loadNetAd() {
        requestAt(0);
    }

    @Override
    public void onResponse(AdResponse response) {
        // Stage 5 and above: destroyed.
        if (stage >= 5) {
            destroyDisplayedAds();
            responses.clear();
            successCount = 0;
            failCount = 0;
            SystemUtils.sendAdStatusBroadcast(3,"mStage is DESTROY");
            return;
        }
        // A response from an earlier placement keeps the running wait timer; any other response
        // removes the callbacks. The logic below relates to requestAt().
        final int respondedIndex = indexOfResponse(response);
        // Example: with nextIndex 3, a response at index 0 keeps the timer for index 2 running,
        // while a response at index 2 (2 + 1 >= 3) or a null one clears all pending callbacks.
        if (respondedIndex < 0 || respondedIndex + 1 >= nextIndex) {
            callbackHandler.removeCallbacksAndMessages(null);
        }
        if(failCount == placements.size()){
            SystemUtils.sendAdStatusBroadcast(3,"全部广告位请求失败 --> 本次展示位请求失败");
            Activity activity = null;
            if (activityRef!=null){
                activity = activityRef.get();
            }
            onCacheMiss(activity);
        }else{
            // Returns true only if an ad was shown; otherwise the placement after the responding
            // one is tried.
            boolean stateChanged = tryNotifySuccess();
            if (stateChanged) {
                SystemUtils.sendAdStatusBroadcast(3,"stateChanged,tryNotifySuccess() = true");
            } else {
                int index = indexOfResponse(response);
                if (index >= 0) {
                    index = index + 1;
                    // requestAt ignores this unless index equals nextIndex, so late answers from
                    // earlier placements start nothing new.
                    requestAt(index);
                }
            }
        }
        checkAdvance();
    }

    private void requestAt(int index) {
        // Stage 1: requesting.
        if (stage != 1) {
            SystemUtils.sendAdStatusBroadcast(3,"mStage != ProcessState.REQUEST");
            return;
        }
        final int expectIndex = nextIndex;
        if (index != expectIndex) {
            SystemUtils.sendAdStatusBroadcast(3,"expectIndex != index,已经被触发过了");
            return;
        }
        // Moved past even the end of the list, so repeated triggers for the end index are ignored.
        nextIndex++;
        if (index >= placements.size()) {
            SystemUtils.sendAdStatusBroadcast(3,"最后一个优先级的广告超时或者失败了，但还有其他广告处于请求当中");
            return;
        }
        loadAd(adSpace, placements.get(index));
        //最后一个刷新位不会有时间等待
        if (index < placements.size() - 1) {
            // The timer reads nextIndex when it fires, so a response that already advanced the
            // waterfall makes this call a no-op.
            callbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAt(nextIndex);
                }
            }, placements.get(index).getWaterfallWaitTime());
        }
    }

    private int indexOfResponse(AdResponse response) {
        if (response == null) {
            return -1;
        }
        for (int i = 0; i < placements.size(); i++) {
            AdSourceConfig placement = this.placements.get(i);
            // Matches by reference to the placement object carried in the response.
            if (placement == response.getAdBean()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Notifies the first ready response while the process is still requesting.
     */
    private boolean tryNotifySuccess() {
        if (stage != 1) {
            return false;
        }
        AdResponse ready = findReadyResponse();
        if (ready != null) {
            onAdReady(ready);
            return true;
        }
        return false;
    }

    private AdResponse findReadyResponse() {
        if (responses.isEmpty()) {
            return null;
        }
        // Returns the first ready response the map's iteration yields.
        for (AdResponse res : responses.values()) {
            if (res.isUniformOnly()) {
                return res;
            }
        }
        return null;
    }

    private void checkAdvance() {
        if (stage >= 4) {
            return;
        }
        // Completes once every placement has a stored response, or when stage is 2.
        final boolean isAllIn = this.placements.size() == this.responses.size();
        final boolean inTimeoutWaiting = stage == 2;
        if (isAllIn || inTimeoutWaiting) {
            complete();
        }
    }
}
