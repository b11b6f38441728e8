/*
 * Public static entry point to the ad SDK. It forwards to MagnetCore, AdCacheManager and the
 * full-screen managers. init must run before initializeAd, since init sets the app id and base
 * setup that initialization checks. Most load, show and destroy calls first go through
 * startInitialization. If the core flag is not yet set, that call queues initialization on the
 * background executor, and the request fails at once through its callback instead of waiting.
 */
package com.priraro.ssp;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.process.AdDisplayingProcess;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.InterstitialAdManager;
import com.priraro.ssp.util.OpenAdManager;
import com.priraro.ssp.util.RewardedAdController;

public class Magnet {
    public static boolean hasMagnetConfig() {
        return MediationManager.getInstance().isConfigLoaded();
    }

    public static void setMainActivity(Class<?> activity) {
        AppAdUtils.getInstance().setTargetClass(activity);
    }

    /**
     * ENV is applied only when exactly one value is passed; zero or several values are ignored.
     */
    public static void init(Application application, String appId, String appName, String channel, int... ENV) {
        MagnetCore.getInstance().init(application, appId, appName, channel, ENV);
    }

    public static void initializeAd(@Nullable OnInitializationListener callback) {
        MagnetCore.getInstance().initialize(callback);
    }

    public static boolean isAdInitialized() {
        return MagnetCore.getInstance().isInitialized();
    }

    public static void setOnThunderTrackListener(OnThunderTrackListener thunderTrackListener) {
        MagnetCore.getInstance().setThunderTrackListener(thunderTrackListener);
    }

    public static void startAdCachingProcess(@NonNull MagnetRequest magnetRequest) {
        startAdCachingProcess(magnetRequest, null);
    }

    public static void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, AdCacheCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                // The request is dropped, not queued: the callback gets failure, a null ad and
                // code -1, and nothing is cached on this call.
                callback.onCacheProcessFinished(false, null, -1, "Magnet SDK init not complete");
            }
            return;
        }
        MagnetCore.getInstance().startAdCachingWithCallback(magnetRequest, callback);
    }

    /**
     * 检查是否存在广告缓存.
     * spaceId 广告位ID
     */
    @NonNull
    public static AdCacheResult getAdCacheResult(String spaceId) {
        // Makes no initialization check and is never null; an unknown space or an empty cache
        // yields an empty result.
        return AdCacheManager.getInstance().getCacheResult(spaceId);
    }

    public static AdDisplayingProcess triggerNativeAd(Activity activity, @NonNull MagnetRequest magnetRequest, AdCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                callback.onFail();
            }
            return null;
        }
        // isSmartAd is false, so a space missing from the config fails through onFail and no
        // fallback space is used.
        return MagnetCore.getInstance().startAdDisplayingProcess(activity, magnetRequest, callback, false);
    }

    public static AdDisplayingProcess triggerBannerAd(Activity activity, @NonNull MagnetRequest magnetRequest, AdCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                callback.onFail();
            }
            return null;
        }
        // Goes through the same displaying path as native ads; the space config, not this method,
        // decides the format.
        return MagnetCore.getInstance().startAdDisplayingProcess(activity, magnetRequest, callback, false);
    }

    public static boolean triggerOpenAd(@NonNull MagnetRequest magnetRequest, OpenAdCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                callback.onFail();
            }
            return false;
        }
        // Returns false either when initialization was only just queued or when the open-ad
        // manager declines the load.
        return OpenAdManager.getInstance().load(magnetRequest, callback);
    }

    public static boolean triggerInterstitialAd(Activity activity, @NonNull MagnetRequest magnetRequest, InterstitialAdCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                callback.onFail();
            }
            return false;
        }
        return InterstitialAdManager.getInstance().load(activity, magnetRequest, callback);
    }

    public static boolean triggerRewardedAd(Activity activity, @NonNull MagnetRequest magnetRequest, RewardEarnedCallback callback) {
        if (startInitialization()) {
            if (callback != null) {
                callback.onFail();
            }
            return false;
        }
        return RewardedAdController.getInstance().showAd(activity, magnetRequest, callback);
    }

    /**
     * @param format 1=InterstitialAd 2=RewardedAd 3=AppOpenAd
     */
    public static boolean canTriggerFullScreenAd(@FullScreenAdFormat int format) {
        if (format == FullScreenAdFormat.INTERSTITIAL) {
            return InterstitialAdManager.getInstance().isAvailable();
        } else if (format == FullScreenAdFormat.REWARDED) {
            return RewardedAdController.getInstance().isAvailable();
        } else if (format == FullScreenAdFormat.APP_OPEN) {
            return OpenAdManager.getInstance().canShowAd();
        } else {
            return true;
        }
    }

    /**
     * Any format other than 1, 2 or 3 does nothing.
     */
    public static void stopTrigger(@FullScreenAdFormat int format) {
        if (format == FullScreenAdFormat.INTERSTITIAL) {
            InterstitialAdManager.getInstance().release();
        } else if (format == FullScreenAdFormat.REWARDED) {
            RewardedAdController.getInstance().release();
        } else if (format == FullScreenAdFormat.APP_OPEN) {
            OpenAdManager.getInstance().releaseProcess();
        }
    }

    @Deprecated
    public static void stopTriggerRewardedAd() {
        RewardedAdController.getInstance().dismiss();
    }

    public static void destroyUniformNativeAd(UniformAd ad) {
        if (startInitialization()) {
            // Before the core flag is set the ad is not destroyed, though a background
            // initialization is still queued as a side effect.
            return;
        }
        MagnetCore.getInstance().destroyUniformAd(ad);
    }

    public static void destroyAdDisplayingProcess(AdDisplayingProcess process) {
        if (startInitialization()) {
            return;
        }
        MagnetCore.getInstance().destroyDisplayingProcess(process);
    }

    // 未完成初始化时在后台线程发起初始化，并返回 true
    private static boolean startInitialization() {
        // The flag is the one MagnetCore.initialize sets before SDK setup, so a call made while
        // setup is still running already returns false.
        if (MagnetCore.getInstance().isInitStarted()) {
            return false;
        }
        // Several calls before the task runs can queue several initializations. The executor runs
        // them in turn, and each after the first finds the flag set and returns at once, unless
        // the earlier attempt failed and cleared it.
        LayoutRegistry.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MagnetCore.getInstance().isInitStarted();
                try {
                    initializeAd(null);
                } catch (Exception e) {
                }
            }
        });
        return true;
    }

    public static void jumpToOtherProcess() {
        AppAdUtils.getInstance().markNeedsReload();
    }

    public static boolean isCurrentActivityAd() {
        return AppAdUtils.getInstance().isBlockedActivity();
    }

    public static boolean finishCurrentAdActivity() {
        return AppAdUtils.getInstance().finishExcludedActivity();
    }
}
