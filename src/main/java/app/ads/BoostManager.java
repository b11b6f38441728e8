/*
 * Decides for each boost request whether to share the app or show an ad, then reports the result
 * through a stored BoostCallback. onBoostRequest checks AdcManager against the per-type count in
 * showCounts. It then either runs the share flow or loads an ad space, showing a cached unit first
 * or else triggering all units. The result arrives through boostSpeed, which can be reached from
 * an ad show, an earned reward, the RewardTimer finishing, a failed or untriggered load, or a
 * share. boostSpeed clears the callback, so later signals do nothing, and the class is used as a
 * process-wide singleton.
 */
package app.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.priraro.ssp.InterstitialAdCallback;
import com.priraro.ssp.Magnet;
import com.priraro.ssp.RewardEarnedCallback;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdSpace;
import com.drasavik.vidtubeapp.adc.AdTypeLabels;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.util.MiscUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import java.util.HashMap;

import app.ads.StartupAdManager.AdLoadCallback;
import reward.RewardTimer;
import stats.AdEvents;

/**
 * 加速管理器：通过分享应用或展示插屏/激励广告来触发下载加速。
 */
public class BoostManager {

    /** 每种类型已触发的加速次数 */
    private final HashMap<String, Integer> showCounts = new HashMap<>();
    /**
     * Timer started when an ad is triggered; when it finishes it forces a boost, and boostSpeed or
     * reset stops it and clears this field.
     */
    private RewardTimer rewardTimer;
    /**
     * Held only until the first boostSpeed call, which nulls it; each onBoostRequest replaces it.
     */
    private BoostCallback callback; // callback when boost finishes

    /** 按下一次的次数查询 AdcManager 的配置 */
    public boolean isAllowed(String type) {
        // With no entry yet the next request number is 1, and after two counted boosts it is 3;
        // this only reads showCounts and never changes it.
        Integer count = showCounts.get(type);
        int next = count == null ? 1 : count + 1;
        return AdcManager.getInstance().isOutsideRequestRank(type, next);
    }

    /** 对外入口：尝试加速 */
    public void onBoostRequest(final Activity act, final String type, BoostCallback cb) {
        // A new request overwrites any pending callback, so an unfinished earlier request will not
        // get its result.
        callback = cb;
        Integer cnt = showCounts.get(type);
        if (cnt == null) {
            cnt = 0;
        }
        // True sends the request to the share path, where the count is bumped at once; false shows
        // an ad, where the count is bumped only when a unit was actually triggered.
        boolean notRank = AdcManager.getInstance().isOutsideRequestRank(type, cnt + 1);
        if (notRank) {
            showCounts.put(type, cnt + 1);
            shareApp(act);
        } else {
            logAdEvent(type);
            AdSpace space = AdcManager.getInstance().getSpace(type);
            // try show ad
            final int[] cnt2 = {cnt};
            loadAd(act, space, new AdLoadCallback() {

                @Override
                public void onTriggered(boolean isTriggered) {
                    // Triggered: start the fallback timer and count the request. Not triggered (no
                    // space, or no unit started): boost straight away without an ad.
                    if (isTriggered) {
                        setRewardTimer(act, true);
                        cnt2[0]++;
                        showCounts.put(type, cnt2[0]);
                    } else {
                        boostSpeed("rewarded");
                    }
                }

                // After a load succeeds, stops triggering of the matching ad kind; tryAdUnits has
                // already done this when more than one unit was tried.
                @Override
                public void onSuccess2(AdResponse adResponse, String spaceName) {
                    // 1 = 激励广告，2 = 插屏广告
                    if (TextUtils.equals(spaceName, "Rewarded")) {
                        Magnet.stopTrigger(1);
                    } else if (TextUtils.equals(spaceName, "Interstitial")) {
                        Magnet.stopTrigger(2);
                    }
                }

                @Override
                public void onFail() {
                    // Reached from tryAdUnits only after every non-empty unit has failed, and the
                    // boost is then granted anyway.
                    boostSpeed("rewarded");
                }
            });
        }
    }

    /** 触发加速（回调 Boost 结果），并关闭广告计时器 */
    private void boostSpeed(String type) {
        // The callback is copied and cleared before it is invoked, so repeated signals (timer,
        // reward, share event) deliver at most one result, and a callback that starts a new
        // request keeps its new callback.
        setRewardTimer(null, false);
        BoostCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onBoostResult(true, type);
        }
    }

    /** 上报广告事件 */
    private void logAdEvent(String type) {
        String mappedScene = AdEvents.mapAdSpaceToScene(type);
        AdEvents.logAdRequest(mappedScene);
    }

    /** 加载广告：有缓存的广告位直接展示，否则逐个触发 */
    private void loadAd(final Activity act, AdSpace selectedSpace, final AdLoadCallback callback) {
        // No space configured: report not triggered, which onBoostRequest turns into an immediate
        // boost.
        if (selectedSpace == null) {
            if (callback != null) {
                callback.onTriggered(false);
            }
            return;
        }
        String mainAdUnitIds = selectedSpace.getAdUnitId();
        String[] _units = null;
        // Comma-separated ids, e.g. "a,b,c", give three units; a single id "a" becomes a
        // one-element array.
        if (mainAdUnitIds.contains(",")) {
            try {
                _units = mainAdUnitIds.split(",");
            } catch (Exception ignored) {
            }
        } else {
            _units = new String[]{mainAdUnitIds};
        }
        String scene = AdEvents.mapAdSpaceToScene(selectedSpace.getSpaceName());
        AdCacheResult hasCacheResult = null;

        // 优先展示已有缓存的广告位
        if (_units != null && _units.length > 1) {
            // The cache scan only runs with two or more units; with "a,b,c" where only b is
            // cached, b is shown, onTriggered reports whether it started, and tryAdUnits is
            // skipped.
            for (String unit : _units) {
                hasCacheResult = Magnet.getAdCacheResult(unit);
                if (hasCacheResult.hasAdCache()) {
                    AdEvents.logAdCache(scene, hasCacheResult);
                    boolean trigger = showAdByType(act, selectedSpace, unit, callback);
                    if (callback != null) {
                        callback.onTriggered(trigger);
                    }
                    return;
                }
            }
        }

        // Logs the last unit's cache result from the scan, or null when the scan was skipped for a
        // single unit.
        AdEvents.logAdCache(scene, hasCacheResult);
        tryAdUnits(act, selectedSpace, _units, callback);
    }

    /**
     * Triggers every unit through one shared callback that forwards each success and reports
     * failure only after all non-empty units fail; onTriggered is then sent once with whether any
     * unit started, and as false for a null or empty list.
     */
    private void tryAdUnits(final Activity act, final AdSpace adSpace, @Nullable String[] adUnits, final AdLoadCallback callback) {
        boolean startTrigger = false;
        // try adUnits list
        if (adUnits != null && adUnits.length > 0) {
            final String scene = AdEvents.mapAdSpaceToScene(adSpace.getSpaceName());
            AdEvents.logNoCacheRequest(scene);
            // Counts failures across units; it is an array so the anonymous callback can update
            // it.
            final int[] trigLength = {0};
            // Empty entries are never triggered, so they are not counted.
            int units = 0;
            for (String adUnit : adUnits) {
                if (!TextUtils.isEmpty(adUnit)) {
                    units++;
                }
            }
            final int total = units;
            final long startTime = System.currentTimeMillis();
            AdLoadCallback triggerCallback = new AdLoadCallback() {

                @Override
                public void onTriggered(boolean isTriggered) {

                }

                @Override
                public void onSuccess2(AdResponse adResponse, String spaceName) {
                    AdEvents.logNoCacheRequestSuccess(scene, adResponse.getUniformAd(), System.currentTimeMillis() - startTime);
                    if (callback != null) {
                        callback.onSuccess2(adResponse, spaceName);
                    }
                    // With a single unit there is nothing else to stop.
                    if (total > 1) {
                        // stop trigger
                        if (TextUtils.equals(spaceName, "Rewarded")) {
                            Magnet.stopTrigger(1);
                        } else if (TextUtils.equals(spaceName, "Interstitial")) {
                            Magnet.stopTrigger(2);
                        }
                    }

                }

                @Override
                public void onFail() {
                    trigLength[0]++;
                    // Failure is reported only when the count reaches total: "a,,b" gives total 2,
                    // so the second failure calls onFail. With a null callback nothing is logged.
                    if (trigLength[0] == total) {
                        if (callback != null) {
                            AdEvents.logNoCacheRequestFail(scene, System.currentTimeMillis() - startTime);
                            callback.onFail();
                        }
                    }
                }
            };
            // Every unit is triggered in turn, even after one has started; startTrigger becomes
            // true once any trigger call returns true.
            for (String adUnit : adUnits) {
                boolean trigger = showAdByType(act, adSpace, adUnit, triggerCallback);
                if (!startTrigger) {
                    startTrigger = trigger;
                }
            }
        }
        if (callback != null) {
            callback.onTriggered(startTrigger);
        }
    }

    private boolean showAdByType(final Activity act, AdSpace adSpace, String adUnitId, final AdLoadCallback callback) {
        // The ad kind is looked up from the unit id; ids that are neither Rewarded nor
        // Interstitial return false and get no callbacks.
        String adTypeName = AdTypeLabels.getAdTypeName(adUnitId);
        if (TextUtils.equals(adTypeName, "Rewarded")) {
            return showRewarded(act, adSpace, adUnitId, callback);
        }
        if (TextUtils.equals(adTypeName, "Interstitial")) {
            return showInterstitial(act, adSpace, adUnitId, callback);
        }
        return false;
    }

    private boolean showInterstitial(final Activity act, AdSpace adSpace, String adUnitId, final AdLoadCallback callback) {
        MagnetRequest request = new MagnetRequest.Builder(adUnitId).build();
        // Returns whether the trigger was accepted; success and failure are passed to the caller's
        // callback, with success tagged "Interstitial".
        return Magnet.triggerInterstitialAd(act, request, new InterstitialAdCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);
                if (callback != null) {
                    callback.onSuccess2(adResponse, "Interstitial");
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onAdShow(HashMap<String, Object> mapV) {
                super.onAdShow(mapV);
                // For interstitials the boost is granted as soon as the ad is shown.
                boostSpeed("rewarded");
            }

            @Override
            public void onAdShowFailed(HashMap<String, Object> mapV) {
                super.onAdShowFailed(mapV);
                AdEvents.logAdEvent("ad_impression_fail", mapV);
            }

            @Override
            public void onAdClosed(HashMap<String, Object> mapV) {
                super.onAdClosed(mapV);
                AdEvents.logAdEvent("ad_close", mapV);
            }
        });
    }

    private boolean showRewarded(final Activity act, AdSpace adSpace, String adUnitId, final AdLoadCallback callback) {
        MagnetRequest request = new MagnetRequest.Builder(adUnitId).build();
        // Same pattern as showInterstitial, but success is tagged "Rewarded".
        return Magnet.triggerRewardedAd(act, request, new RewardEarnedCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);
                if (callback != null) {
                    callback.onSuccess2(adResponse, "Rewarded");
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onRewardEarned(boolean isRewarded) {
                // For rewarded ads the boost waits for the reward callback rather than the show.
                boostSpeed("rewarded");
            }

            @Override
            public void onAdShowFailed(HashMap<String, Object> mapV) {
                super.onAdShowFailed(mapV);
                AdEvents.logAdEvent("ad_impression_fail", mapV);
            }

            @Override
            public void onAdClosed(HashMap<String, Object> mapV) {
                super.onAdClosed(mapV);
                AdEvents.logAdEvent("ad_close", mapV);
            }
        });
    }

    /**
     * start=true builds and starts a timer whose finish stops both ad kinds and grants the boost;
     * exceptions while creating it are swallowed. start=false stops and clears any running timer.
     */
    private void setRewardTimer(Activity act, boolean start) {
        if (start) {
            try {
                rewardTimer = new RewardTimer(act).setOnFinish(new Runnable() {
                    @Override
                    public void run() {
                        Magnet.stopTrigger(2);
                        Magnet.stopTrigger(1);
                        boostSpeed("rewarded");
                    }
                });
                rewardTimer.start();
            } catch (Exception e) {

            }

        } else {
            if (rewardTimer != null) {
                rewardTimer.stop();
                rewardTimer = null;
            }
        }
    }

    // region Share

    public void shareApp(Activity act) {
        // The message is copied to the clipboard before the chooser opens, and the toast is shown
        // whether or not the chooser opened.
        String shareMsg = AppThread.getMainContext().getString(R.string.download_share_content)
                + "https://play.google.com/store/apps/details?id=com.drasavik.vidtubeapp";
        ClipboardManager myClipboard = (ClipboardManager) AppThread.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setPrimaryClip(ClipData.newPlainText("VortexAI share", shareMsg));
        boolean startedShare = shareViaChooser(act, shareMsg);
        // When the chooser was started with a completion sender (API 22+), the boost is left to
        // the boost_share_app event observed in the constructor; otherwise it is granted now.
        if (!startedShare) {
            boostSpeed("share");
        }
        ToastUtils.showToastRes(R.string.download_share_copied);
    }

    private boolean shareViaChooser(Activity act, String shareMsg) {
        Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        // 只有带回调的选择器（API 22+）才返回 true
        boolean startedShare = false;
        // On API 22+ the chooser takes an IntentSender that broadcasts the
        // "notification.vidtube.shared" action when a target is picked; FLAG_UPDATE_CURRENT reuses
        // the PendingIntent for request code 123.
        if (Build.VERSION.SDK_INT >= 22) {
            Intent callbackIntent = new Intent("notification.vidtube.shared");
            PendingIntent p = MiscUtils.getBroadcastPendingIntent(AppThread.getMainContext(), 123, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = Intent.createChooser(shareIntent, null, p.getIntentSender());
            try {
                act.startActivity(intent);
                startedShare = true;
            } catch (Exception e) {
                // If the chooser cannot start, WhatsApp is tried and false is returned, so
                // shareApp boosts immediately.
                shareViaWhatsApp(act, shareMsg);
            }
        } else {
            // Older versions cannot report the pick, so startedShare stays false even when the
            // chooser opens.
            Intent intent = Intent.createChooser(shareIntent, null);
            try {
                act.startActivity(intent);
            } catch (Exception e) {
                shareViaWhatsApp(act, shareMsg);
            }
        }
        return startedShare;
    }

    private void shareViaWhatsApp(Activity act, String shareMsg) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "VortexAI");
        try {
            // If WhatsApp cannot be started the exception is dropped; shareApp still grants the
            // boost because false was returned.
            act.startActivity(shareIntent);
        } catch (Exception e) {
        }

    }

    public void reset() {
        // Clears all counts, the timer and the pending callback, and stops interstitial
        // triggering, so a result arriving later reaches no callback.
        showCounts.clear();
        setRewardTimer(null, false);
        callback = null;
        Magnet.stopTrigger(2);
    }

    // endregion

    public static final class InstanceHolder {

        /**
         * Created when InstanceHolder is first loaded, which the JVM does once and thread-safely.
         */
        public static final BoostManager INSTANCE = new BoostManager();

        public static BoostManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static BoostManager getInstance() {
        return BoostManager.InstanceHolder.getInstance();
    }

    private BoostManager() {
        // Registered once for the singleton's lifetime; each boost_share_app event grants a
        // "share" boost to the pending callback, if there is one.
        LiveEventBus.get("boost_share_app").observeForever(new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                boostSpeed("share");
            }
        });
    }
}
