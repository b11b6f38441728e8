/*
 * Reruns an ad caching process for a space and cache mode after a delay, up to the group's retry
 * count. scheduleRetry runs after a caching attempt with each placement's error code. It drops any
 * pending retry for that process key and reads the key's attempt counter. It then asks shouldRetry
 * whether to stop; if not, it posts a delayed main-looper message and bumps the counter. The
 * handler restarts caching through MagnetCore, and cancelRetry clears the pending message and can
 * reset the counter. Mode 1 is never scheduled or cancelled.
 */
package com.priraro.ssp.process.caching;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.request.AdError2;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.AppAdUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheRetryManager {

    /**
     * Scheduled retries per process key; a missing entry counts as 0, so removing a key resets its
     * count.
     */
    private final Map<String, Integer> retryTimes = new HashMap<>();
    /**
     * Messages carry the process key's hash in what, the space in obj and the cache mode in arg1,
     * so one key maps to one removable message id.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String space = (String) msg.obj;
            int cacheMode = msg.arg1;
            final String processKey = AdCachingProcess.buildProcessKey(space, cacheMode);
            new StringBuilder().append("---------Retry cache process has triggered, processKey = ").append(processKey).append("----------");

            // Cache mode 0 is retried with cache mode 2.
            if (cacheMode == 0) {
                // The key above is built before this remap, so for mode 0 it names the process
                // that scheduled the retry, not the mode-2 run started below.
                cacheMode = 2;
            }
            MagnetRequest request = new MagnetRequest.Builder(space).build();
            MagnetCore.getInstance().startAdCachingWithMode(request, cacheMode, true);
        }
    };

    private CacheRetryManager() {}

    public static CacheRetryManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void cancelRetry(String space, int cacheMode, boolean willMannualRetry) {
        // Mode 1 never gets a retry scheduled, so there is nothing to cancel or reset.
        if (cacheMode == 1) {
            return;
        }
        final String processKey = AdCachingProcess.buildProcessKey(space, cacheMode);
        // When a manual retry follows, the counter is kept so that run still counts toward the
        // retry cap.
        if (!willMannualRetry) {
            retryTimes.remove(processKey);
            new StringBuilder().append("Preload will start, we reset retryTimes (n) to 0, processKey = ").append(processKey);
        }
        // An empty space still has its counter reset above but no pending message removed.
        if (TextUtils.isEmpty(space)) {
            return;
        }

        retryHandler.removeMessages(processKey.hashCode());
    }

    public void scheduleRetry(String space, int cacheMode, Map<AdSourceConfig, Integer> placementAttempts) {
        final AdGroupConfig groupConfig = MediationManager.getInstance().getGroupConfig(space);
        if (cacheMode == 1) {
            return;
        }
        // Unknown groups and groups with an AdSense source never get automatic retries.
        if (groupConfig == null || groupConfig.hasAdSenseSource()) {
            return;
        }
        final String processKey = AdCachingProcess.buildProcessKey(space, cacheMode);
        final int whatId = processKey.hashCode();
        // Only one retry per key is pending at a time; a new schedule replaces the old one.
        retryHandler.removeMessages(whatId);
        // A run with no recorded errors restarts the count at 0.
        if (placementAttempts == null || placementAttempts.isEmpty()) {
            retryTimes.remove(processKey);
        }
        int n = retryTimes.get(processKey) == null ? 0 : retryTimes.get(processKey);
        // shouldRetry returns true when retrying must stop.
        if (shouldRetry(groupConfig, n, placementAttempts)) {
            new StringBuilder().append("Do not retry cache process, processKey = ").append(processKey).append(", errorCodes = ").append(placementAttempts == null ? null : placementAttempts.values()).append(", n = ").append(n);
            return;
        }
        // The interval is treated as seconds, e.g. 30 gives a 30000 ms delay.
        final long nextRetryTime = groupConfig.getCacheRetryInterval() * 1000L;
        new StringBuilder().append("Retry cache process will trigger after ").append(nextRetryTime).append("ms, processKey = ").append(processKey).append(", n = ").append(n);

        Message message = retryHandler.obtainMessage();
        message.what = whatId;
        message.obj = space;
        message.arg1 = cacheMode;
        retryHandler.sendMessageDelayed(message, nextRetryTime);
        // With a retry count of 3, n goes 0, 1, 2 across calls; the fourth call sees n = 3 and
        // stops.
        retryTimes.put(processKey, n + 1);
    }

    /**
     * Returns true when the cache process should not be retried.
     */
    private boolean shouldRetry(AdGroupConfig groupConfig, int n, Map<AdSourceConfig, Integer> placementAttempts) {
        if (groupConfig == null) {
            return true;
        }
        if (groupConfig.getCacheRetryCount() <= 0) {
            return true;
        }
        // n counts retries already scheduled, so equality means the cap is used up.
        if (n >= groupConfig.getCacheRetryCount()) {
            return true;
        }
        if (!AppAdUtils.getInstance().isAppForeground()) {
            return true;
        }
        // With no error codes the config limits alone decide, and a retry goes ahead.
        if (placementAttempts == null || placementAttempts.isEmpty()) {
            // No error codes recorded, so retry.
            return false;
        }

        // Only GO, GM and AL-MAX placements are checked; one known error code from them allows a
        // retry. Example: {GO: known code, other source: any} retries, while only unknown or
        // other-source codes stop.
        for (AdSourceConfig placement : placementAttempts.keySet()) {
            final String via = placement.getAdSource();
            if (!(TextUtils.equals("GO", via) || TextUtils.equals("GM", via) || TextUtils.equals("AL-MAX", via))) {
                continue;
            }
            final Integer errorCode = placementAttempts.get(placement);
            if (errorCode != null && AdError2.isKnownErrorCode(via, errorCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The holder creates the single instance the first time getInstance is called.
     */
    public static final class InstanceHolder {
        private static final CacheRetryManager INSTANCE = new CacheRetryManager();

        public static CacheRetryManager getInstance() {
            return INSTANCE;
        }
    }
}
