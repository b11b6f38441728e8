/*
 * Starts app-open and interstitial ads for the "vt-startup" space. loadStartupAd counts its calls
 * in startupCount and skips any call whose count is not among the configured startup ranks.
 * Depending on cacheOnly, it then either requests every comma-separated unit id at once
 * (tryOpenAdIds) or shows the first unit that has a cached ad (showCachedOpenAd). triggerAd
 * chooses the open or the interstitial path from the unit's type label. Both paths forward success
 * and failure to an AdLoadCallback and log close and show-failure events.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.priraro.ssp.InterstitialAdCallback;
import com.priraro.ssp.Magnet;
import com.priraro.ssp.OpenAdCallback;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.drasavik.vidtubeapp.adc.AdSpace;
import com.drasavik.vidtubeapp.adc.AdTypeLabels;
import com.drasavik.vidtubeapp.adc.AdcManager;
import app.imageload.ImageLoader;
import stats.AdEvents;

import java.util.HashMap;
import java.util.List;

public class StartupAdManager {

    /**
     * onTriggered reports whether a request was started; onSuccess2 receives the response and the
     * type label, either "APP Open" or "Interstitial".
     */
    public interface AdLoadCallback {

        void onTriggered(boolean triggered);

        void onSuccess2(AdResponse response, String type);

        void onFail();
    }

    public StartupAdManager() {

    }

    public static final class SingletonHolder {

        public static final StartupAdManager INSTANCE = new StartupAdManager();

        public static StartupAdManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static StartupAdManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * A unit whose type label is neither "APP Open" nor "Interstitial" returns false and makes no
     * request.
     */
    public final boolean triggerAd(Activity activity, String adUnitId, boolean cacheOnly, AdLoadCallback listener) {
        String type = AdTypeLabels.getAdTypeName(adUnitId);
        if (TextUtils.equals(type, "APP Open")) {
            return triggerOpenAd(activity, adUnitId, cacheOnly, listener);
        } else if (TextUtils.equals(type, "Interstitial")) {
            return triggerInterstitial(activity, adUnitId, cacheOnly, listener);
        }
        return false;
    }

    /**
     * 1-based after the increment in loadStartupAd; reset sets it back to 0, so the rank check
     * starts again from call 1.
     */
    public int startupCount;

    public void reset() {
        this.startupCount = 0;

        Magnet.stopTrigger(3);
    }

    public final boolean triggerInterstitial(Activity activity, String adUnitId, boolean cacheOnly, AdLoadCallback listener) {
        MagnetRequest request = new MagnetRequest.Builder(adUnitId).cacheOnly(cacheOnly).build();
        return Magnet.triggerInterstitialAd(activity, request, new InterstitialAdCallback() {

            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);

                if (listener != null) {
                    listener.onSuccess2(adResponse, "Interstitial");
                }
            }

            @Override
            public void onFail() {
                super.onFail();

                if (listener != null) {
                    listener.onFail();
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
    }

    public final boolean triggerOpenAd(Activity activity, String adUnitId, boolean cacheOnly, AdLoadCallback listener) {
        MagnetRequest request = new MagnetRequest.Builder(adUnitId).cacheOnly(cacheOnly).build();
        return Magnet.triggerOpenAd(request, new OpenAdCallback() {

            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);

                if (listener != null) {
                    listener.onSuccess2(adResponse, "APP Open");
                }
            }

            @Override
            public void onFail() {
                super.onFail();

                if (listener != null) {
                    listener.onFail();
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
    }

    public void loadStartupAd(Activity activity, boolean cacheOnly, AdLoadCallback listener) {
        AdSpace adSpace = AdcManager.getInstance().getSpace("vt-startup");
        // Without the space, the listener hears onTriggered(false) and the counter is not
        // advanced.
        if (adSpace == null) {
            if (listener != null) {
                listener.onTriggered(false);
            }
            return;
        }

        this.startupCount += 1;
        List<Integer> ranks = AdcManager.getInstance().getStartupRanks();
        // A null or empty rank list allows every call. Example: with ranks [1, 3], calls 1 and 3
        // go on and call 2 gets onTriggered(false).
        if (ranks != null && !ranks.isEmpty() && !ranks.contains(this.startupCount)) {
            if (listener != null) {
                listener.onTriggered(false);
            }
            return;
        }

        AdEvents.logAppOpenRequest(cacheOnly);

        boolean triggered = false;
        if (cacheOnly) {
            triggered = tryOpenAdIds(activity, adSpace.getAdUnitId(), listener);
        } else {
            triggered = showCachedOpenAd(activity, adSpace.getAdUnitId());
        }

        if (listener != null) {
            listener.onTriggered(triggered);
        }
    }

    public final boolean tryOpenAdIds(Activity activity, String adUnitIds, AdLoadCallback listener) {
        // cold start open multi-ads without cache
        boolean triggered = false;
        // A single id is passed straight to triggerAd, and the listener receives its callbacks
        // directly.
        if (!adUnitIds.contains(",")) {
            triggered = triggerAd(activity, adUnitIds, false, listener);
        } else {
            // 起码要遍历全部广告位，并统计失败数量
            String[] singleIds = null;
            try {
                singleIds = adUnitIds.split(",");
            } catch (Exception e) {
                // ignore
            }
            // total is the number of non-empty entries split returns. The shared failure count is
            // compared against it.
            int nonEmpty = 0;
            // String.split drops trailing empty entries, and empty entries in the middle are
            // skipped here. Example: "a,,b," splits into ["a", "", "b"], which gives total 2.
            if (singleIds != null) {
                for (String s : singleIds) {
                    if (!TextUtils.isEmpty(s)) {
                        nonEmpty++;
                    }
                }
            }
            final int total = nonEmpty;
            if (total == 0) {
                return false;
            }
            // A one-element array, so the anonymous callbacks can share and update one failure
            // count.
            final int[] failCount = {0};

            String[] spaces = adUnitIds.split(",");

            // 补充无缓存open数据
            AdCacheResult cacheResult = new AdCacheResult();
            cacheResult.setCode(1);
            AdEvents.logAdCache("appopen", cacheResult);
            AdEvents.logNoCacheRequest("appopen");
            final long startTime = System.currentTimeMillis();

            for (String sp : spaces) {
                if (!TextUtils.isEmpty(sp)) {
                    boolean sub =  triggerAd(activity, sp, false, new AdLoadCallback() {

                        @Override
                        public void onTriggered(boolean triggered) {

                        }

                        @Override
                        public void onSuccess2(AdResponse response, String type) {
                            // Callbacks that arrive after the activity is destroyed are ignored;
                            // such failures are not counted, so the final onFail then does not
                            // fire.
                            if (ImageLoader.isContextDestroyed(activity)) {
                                return;
                            }

                            AdEvents.logNoCacheRequestSuccess("appopen", response.getUniformAd(), System.currentTimeMillis() - startTime);

                            if (listener != null) {
                                listener.onSuccess2(response, type);
                            }

                            // 只取第一个成功的广告位展示，展示成功后停止后面的trigger process
                            if (TextUtils.equals(type, "APP Open")) {
                                Magnet.stopTrigger(1);
                            } else if (TextUtils.equals(type, "Interstitial")) {
                                Magnet.stopTrigger(3);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (ImageLoader.isContextDestroyed(activity)) {
                                return;
                            }
                            failCount[0]++;
                            // The listener hears onFail only after every id has failed. Example:
                            // with total 3, the first two failures do nothing and the third fires
                            // it. The fail latency is logged only when a listener is present.
                            if (failCount[0] == total) {
                                if (listener != null) {
                                    AdEvents.logNoCacheRequestFail("appopen", System.currentTimeMillis() - startTime);
                                    listener.onFail();
                                }
                            }
                        }

                    });
                    // The result is true if any of the triggers started.
                    if (!triggered) {
                        triggered = sub;
                    }
                }
            }
        }
        return triggered;
    }

    /**
     * With several ids, they are checked in order, and the first one with a cached ad is triggered
     * with cacheOnly true. Each id before it without a cache gets a caching process started.
     * Example: for "a,b,c" with only b cached, a starts caching, b is shown, and c is never
     * checked.
     */
    public final boolean showCachedOpenAd(Activity activity, String adUnitIds) {
        AdCacheResult cacheResult;
        boolean triggered = false;
        if (!adUnitIds.contains(",")) {
            cacheResult = Magnet.getAdCacheResult(adUnitIds);
            AdEvents.logAdCache("appopen", cacheResult);
            triggered = triggerAd(activity, adUnitIds, true, null);
        } else {
            // 优先顺序展示
            String[] selectIds = null;
            try {
                selectIds = adUnitIds.split(",");
            } catch (Exception e) {
                // ignore
            }

            // Example: "," splits into an empty array, so false is returned with nothing logged.
            if (selectIds == null || selectIds.length == 0) {
                return false;
            }

            cacheResult = null;
            for (String sp : selectIds) {
                cacheResult = Magnet.getAdCacheResult(sp);
                if (cacheResult.hasAdCache()) {
                    AdEvents.logAdCache("appopen", cacheResult);
                    triggered = triggerAd(activity, sp, true, null);
                    break;
                } else {
                    int logLevel = AdcManager.logLevel;
                    new StringBuilder()
                            .append("WarmStart openAd display but no cache, now start a cache process only, adSpace = vt-startup, spaceId = ")
                            .append(sp);
                    MagnetRequest request = new MagnetRequest.Builder(sp).build();
                    Magnet.startAdCachingProcess(request);
                }
            }

            // When no id had a cache, only the last checked result is logged.
            if (!triggered) {
                AdEvents.logAdCache("appopen", cacheResult);
            }
        }
        return triggered;
    }
}
