/*
 * Shows interstitial ads, either on demand for a named ad space through triggerInterstitial or as
 * a repeating "vt-interval" chain run by a main-looper handler. scheduleIntervalAd reads the
 * space's strategy, posts a trigger message carrying the ad unit id, and stores the next rank in
 * rankCounts. When that message runs, the ad is requested if the app is in the foreground, and a
 * failed request or a closed ad schedules the next one. If the interval space is missing,
 * checkIntervalAdSpace observes an event-bus event that re-runs the check, and in load state 3 it
 * also posts a delayed warm-up that loads ad spaces. reset clears the counters, the last show time
 * and every pending message.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.priraro.ssp.InterstitialAdCallback;
import com.priraro.ssp.Magnet;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.adc.AdSpace;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.adc.bean.AdStrategy;
import com.drasavik.vidtubeapp.base.AppLifecycleUtils;
import app.imageload.ImageLoader;
import stats.AdEvents;
import stats.AppEvents;
import tracker.ActivityTracker;

import java.util.HashMap;

public class AdTriggerManager {

    /**
     * Carries all three message kinds. Because it is the one shared instance, reset and
     * restartIntervalTimer can cancel pending trigger, retry and warm-up messages through it.
     */
    public final IntervalHandler handler = new IntervalHandler();

    /**
     * Counters keyed by ad space name. For on-demand spaces this is how many triggers were
     * counted. For "vt-interval" it holds the rank for the next schedule, and a stored -1 ends the
     * chain.
     */
    public final HashMap<String, Integer> rankCounts = new HashMap<>();

    /**
     * Wall-clock millis of the last trigger attempt; reset puts it back to 0, so the next call
     * sees a large delta and passes the 1 s check.
     */
    public long lastShowTime;

    /**
     * checkIntervalAdSpace starts the chain only while this is false; it is set in
     * scheduleIntervalAd once a space and a strategy exist, and volatile makes that write visible
     * to readers on other threads.
     */
    public volatile boolean requesting;

    /**
     * Makes the config-miss event log only once for the singleton, even though a warm-up message
     * is posted on every call in load state 3.
     */
    public boolean warmUpStarted;

    public AdTriggerManager() {

    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, and class initialization
     * makes that creation thread-safe.
     */
    public static final class SingletonHolder {

        public static final AdTriggerManager INSTANCE = new AdTriggerManager();

        public static AdTriggerManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static AdTriggerManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The observer is detached first and reattached only in load states 1 and 3, so once the
     * interval space exists, the config event no longer re-runs this check.
     */
    public void checkIntervalAdSpace() {
        LiveEventBus.get("ad_space_config_requested", Boolean.class).removeObserver(this.configObserver);

        AdSpace intervalAdSpace = AdcManager.getInstance().getSpace("vt-interval");
        if (intervalAdSpace != null) {
            // The chain is started here only if it is not already running and at least one
            // activity is tracked.
            if (!this.requesting && ActivityTracker.getInstance().getActivityCount() > 0) {
                int logLevel = AdcManager.logLevel;
                scheduleIntervalAd();
            }
            return;
        }

        int loadState = AppStartupManager.getInstance().getAdSpaceStatus();
        // Any load state other than 1 or 3 returns without observing the event or posting a
        // warm-up.
        if (loadState != 1 && loadState != 3) {
            return;
        }

        int logLevel = AdcManager.logLevel;
        new StringBuilder()
                .append("checkIntervalAdSpaceAndTrigger()---observe event: space config, because loadState now = ")
                .append(loadState);
        LiveEventBus.get("ad_space_config_requested", Boolean.class).observeForever(this.configObserver);

        // In state 3, a warm-up message is posted for 1000 * 20 = 20000 ms later; its handler case
        // calls loadAdSpaces.
        if (loadState == 3) {
            if (!this.warmUpStarted) {
                this.warmUpStarted = true;
                AppEvents.logAdConfigMiss();
            }

            Message msg = this.handler.obtainMessage();
            msg.what = MSG_INTERVAL_WARM_UP;
            this.handler.sendMessageDelayed(msg, 1000 * 20);

            int warmUpLogLevel = AdcManager.logLevel;
        }
    }

    /**
     * Re-runs the whole check each time the config event fires, so a space that has just loaded
     * can start the interval chain.
     */
    public final Observer<Boolean> configObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            checkIntervalAdSpace();
        }
    };

    /**
     * Only in load state 3, drops any pending 20 s warm-up and sends one at once, so ad spaces
     * load now instead of waiting.
     */
    public void restartIntervalTimer() {
        int loadState = AppStartupManager.getInstance().getAdSpaceStatus();
        if (loadState == 3) {
            int logLevel = AdcManager.logLevel;
            this.handler.removeMessages(MSG_INTERVAL_WARM_UP);
            this.handler.sendEmptyMessage(MSG_INTERVAL_WARM_UP);
        }
    }

    public void reset() {
        this.rankCounts.clear();
        this.lastShowTime = 0L;
        // A null token removes every pending message and callback, which stops the interval chain
        // until it is scheduled again.
        this.handler.removeCallbacksAndMessages(null);

        Magnet.stopTrigger(1);
    }

    /**
     * Each refusal sends an "ad_status" broadcast with type 3 and a reason string in "ad_info",
     * and does not request an ad.
     */
    public void triggerInterstitial(Activity activity, String adSpace) {
        if (activity == null) {
            return;
        }

        // 1. check adSpace id
        AdSpace space = AdcManager.getInstance().getSpace(adSpace);
        if (space == null) {
            Intent intent = new Intent();
            intent.setAction("ad_status");
            intent.putExtra("type", 3);
            intent.putExtra("ad_info", "没广告位");
            AppThread.getMainContext().sendBroadcast(intent);
            return;
        }

        // 2. check interval
        long current = System.currentTimeMillis();
        long delta = current - this.lastShowTime;
        // Only a positive delta under one second is refused. Example: last show at 10000 and now
        // 10400 gives 400, which is refused; now 11000 gives 1000, which passes. A negative delta,
        // from a clock set back, is not throttled.
        if (delta > 0 && delta < 1000) {
            Intent intent = new Intent();
            intent.setAction("ad_status");
            intent.putExtra("type", 3);
            intent.putExtra("ad_info", "interval < 1000");
            AppThread.getMainContext().sendBroadcast(intent);
            return;
        }

        // 3. trigger ad
        int logLevel = AdcManager.logLevel;
        new StringBuilder().append("inters trigger debug ").append(adSpace);
        // Updated before the rank check, so a call refused by rank still restarts the one-second
        // window.
        this.lastShowTime = System.currentTimeMillis();
        Integer rankCount = this.rankCounts.get(adSpace);
        if (rankCount == null) {
            rankCount = 0;
        }

        // Ranks are 1-based: the first call for a space asks about rank 1. A refused rank still
        // advances the counter, so the next call asks about rank 2.
        if (AdcManager.getInstance().isOutsideRequestRank(adSpace, rankCount + 1)) {
            this.rankCounts.put(adSpace, rankCount + 1);

            int failLogLevel = AdcManager.logLevel;
            new StringBuilder().append("App interstitial ad triggered failed, not request rank = ").append(rankCount + 1);
            Intent intent = new Intent();
            intent.setAction("ad_status");
            intent.putExtra("type", 3);
            intent.putExtra("ad_info", "App interstitial ad triggered failed, not request rank = " + (rankCount + 1));
            AppThread.getMainContext().sendBroadcast(intent);
            return;
        }

        // log ad request events
        String adScene = AdEvents.mapAdSpaceToScene(adSpace);
        AdEvents.logAdRequest(adScene);

        // 记录cache和无缓存请求数据
        AdCacheResult cacheResult;
        cacheResult = Magnet.getAdCacheResult(space.getAdUnitId());
        AdEvents.logAdCache(adScene, cacheResult);
        // Captured as final for the callbacks; only requests without a cached ad log success or
        // failure latency.
        final boolean hasCache = cacheResult.hasAdCache();
        final boolean hasNoCache = !hasCache;
        if (!hasCache) {
            AdEvents.logNoCacheRequest(adScene);
        }

        // Copied into a final local because a later call can overwrite lastShowTime before this
        // request's callbacks run.
        final long requestTime = this.lastShowTime;
        MagnetRequest request = new MagnetRequest.Builder(space.getAdUnitId()).cacheOnly(false).build();
        boolean triggered = Magnet.triggerInterstitialAd(activity, request, new InterstitialAdCallback() {

            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);

                if (hasNoCache) {
                    // Measured from the start time captured when this request was triggered.
                    AdEvents.logNoCacheRequestSuccess(adScene, adResponse.getUniformAd(), System.currentTimeMillis() - requestTime);
                }
            }

            @Override
            public void onFail() {
                super.onFail();

                if (hasNoCache) {
                    AdEvents.logNoCacheRequestFail(adScene, System.currentTimeMillis() - requestTime);
                }
            }

            @Override
            public void onAdClosed(HashMap<String, Object> extra) {
                super.onAdClosed(extra);

                AdEvents.logAdEvent("ad_close", extra);
            }

            @Override
            public void onAdShowFailed(HashMap<String, Object> extra) {
                super.onAdShowFailed(extra);

                AdEvents.logAdEvent("ad_impression_fail", extra);
            }
        });
        // The counter advances only when Magnet reports that the trigger started.
        if (triggered) {
            this.rankCounts.put(adSpace, rankCount + 1);
        }
    }

    /**
     * Bound to the main looper, so the trigger code and the rankCounts updates made from it run on
     * the main thread. Being static, it reaches the manager through getInstance.
     */
    public static class IntervalHandler extends Handler {

        public IntervalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // app was not in foreground, schedule again
                case MSG_INTERVAL_EXC:
                    AdTriggerManager.getInstance().scheduleIntervalAd();
                    break;
                // ad trigger process
                case MSG_INTERVAL_TRIGGER:
                    // Set by scheduleIntervalAd to the space's ad unit id.
                    String cacheAdUnitId = (String) msg.obj;
                    Activity triggerActivity = AppLifecycleUtils.getInstance().getCurrentActivity();
                    // The ad is requested only in the foreground, outside an external activity,
                    // and with a live current activity; otherwise the else branch schedules again.
                    if (AppLifecycleUtils.getInstance().isForeground() && !AppLifecycleUtils.getInstance().isExternalActivity()
                            && !ImageLoader.isContextDestroyed(triggerActivity)) {
                        // 触发并请求广告
                        AdEvents.logAdRequest("interval_interstitial");

                        AdCacheResult cacheResult = Magnet.getAdCacheResult(cacheAdUnitId);
                        AdEvents.logAdCache("interval_interstitial", cacheResult);
                        final boolean hasCache = cacheResult.hasAdCache();
                        final boolean hasNoCache = !hasCache;
                        if (!hasCache) {
                            AdEvents.logNoCacheRequest("interval_interstitial");
                        }
                        final long triggerTime = System.currentTimeMillis();

                        MagnetRequest request = new MagnetRequest.Builder(cacheAdUnitId).cacheOnly(false).build();
                        Magnet.triggerInterstitialAd(triggerActivity, request, new InterstitialAdCallback() {

                            @Override
                            public void onSuccess(AdResponse adResponse) {
                                super.onSuccess(adResponse);

                                if (hasNoCache) {
                                    AdEvents.logNoCacheRequestSuccess("interval_interstitial", adResponse.getUniformAd(), System.currentTimeMillis() - triggerTime);
                                }
                            }

                            @Override
                            public void onFail() {
                                super.onFail();

                                if (hasNoCache) {
                                    AdEvents.logNoCacheRequestFail("interval_interstitial", System.currentTimeMillis() - triggerTime);
                                }

                                // A failed request moves the chain on. A success does not, so the
                                // next ad waits for onAdClosed below.
                                AdTriggerManager.getInstance().scheduleIntervalAd();
                            }

                            @Override
                            public void onAdClosed(HashMap<String, Object> extra) {
                                super.onAdClosed(extra);

                                AdEvents.logAdEvent("ad_close", extra);

                                // 当前广告关闭后，尝试触发下一条广告
                                AdTriggerManager.getInstance().scheduleIntervalAd();
                            }

                            @Override
                            public void onAdShowFailed(HashMap<String, Object> extra) {
                                super.onAdShowFailed(extra);

                                AdEvents.logAdEvent("ad_impression_fail", extra);
                            }

                        });
                    } else {
                        // 触发开关关闭，Activity外显
                        AdTriggerManager.getInstance().scheduleIntervalAd();
                    }
                    break;
                // Posted by checkIntervalAdSpace after 20 s or sent at once by
                // restartIntervalTimer.
                case MSG_INTERVAL_WARM_UP:
                    // 主动获取
                    AppStartupManager.getInstance().loadAdSpaces();
                    break;
            }
        }
    }

    public void scheduleIntervalAd() {
        if (AdcManager.isAdEnabled()) {
            return;
        }

        // 1. space
        AdSpace adSpace = AdcManager.getInstance().getSpace("vt-interval");
        // A missing space or strategy hands off to checkIntervalAdSpace, which may wait for the
        // config event and re-enter here through scheduleIntervalAd.
        if (adSpace == null) {
            int logLevel = AdcManager.logLevel;
            checkIntervalAdSpace();
            return;
        }
        // 2. strategy
        AdStrategy strategy = adSpace.getStrategy();
        if (strategy == null) {
            int logLevel = AdcManager.logLevel;
            checkIntervalAdSpace();
            return;
        }

        this.requesting = true;
        Message msg = this.handler.obtainMessage();
        msg.obj = adSpace.getAdUnitId();

        // 3. rank
        Integer rankCount = this.rankCounts.get("vt-interval");
        // A space with no counter yet starts at rank 0.
        int rank = rankCount != null ? rankCount : 0;

        // A stored -1, or a rank the strategy has no future section for, ends the chain and logs
        // "ad_rank_complete" without posting a message.
        if (rank != -1 && strategy.hasFutureRank(rank)) {
            long delay = strategy.getSectionTime(rank);
            // In the background or in an external activity, the whole schedule is retried after
            // 30000 ms through MSG_INTERVAL_EXC, and the rank is left unchanged.
            if (!AppLifecycleUtils.getInstance().isForeground() || AppLifecycleUtils.getInstance().isExternalActivity()) {
                // 触发开关关闭，Activity外显，延迟执行
                msg.what = MSG_INTERVAL_EXC;
                this.handler.sendMessageDelayed(msg, 30000);

                int logLevel = AdcManager.logLevel;
                return;
            }

            int logLevel = AdcManager.logLevel;
            new StringBuilder().append("App Interstitial ad: vt-interval will triggered after ")
                    .append(delay).append("s, now rank = ").append(rank);
            msg.what = MSG_INTERVAL_TRIGGER;
            // The section time is in seconds. Example: 45 becomes a 45000 ms delay, and 0 or less
            // is posted at once.
            if (delay <= 0) {
                this.handler.sendMessage(msg);
            } else {
                this.handler.sendMessageDelayed(msg, delay * 1000);
            }

            // The rank advances when the ad is scheduled, not when it is shown, so the next
            // schedule uses nextRank whether or not this ad appears.
            int nextRank = strategy.nextRank(rank);
            this.rankCounts.put("vt-interval", nextRank);

        } else {
            int logLevel = AdcManager.logLevel;
            new StringBuilder().append("App Interstitial ad: vt-interval is over, rank = ").append(rank);
            AppEvents.logEvent("ad_rank_complete");
        }
    }

    /**
     * Values for Message.what, matched in IntervalHandler.handleMessage.
     */
    private static final int MSG_INTERVAL_TRIGGER = 1;
    private static final int MSG_INTERVAL_EXC = 2;
    private static final int MSG_INTERVAL_WARM_UP = 3;
}
