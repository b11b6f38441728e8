/*
 * Tracks the process's activities for the ad layer by registering for activity callbacks and
 * process lifecycle events on first use. It remembers the foreground activity and the one that
 * hosts ad slots, and flags activities that belong to ad SDKs. Resume and pause of activities that
 * IronSourceAd does not treat as its own are forwarded to IsLifecycleTracker. Destroying an
 * activity releases its interstitial and rewarded resources, and destroying the ad-slot activity
 * also tears down its web ad views and banner cache.
 */
package com.priraro.ssp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brarinex.base.AppThread;
import com.priraro.ssp.AdCacheManager;
import com.priraro.ssp.platform.adcolony.AdColonyAd;
import com.priraro.ssp.platform.al.PlatformActivityChecker;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.platform.chartboost.ChartboostAd;
import com.priraro.ssp.platform.fb.FacebookBaseAd;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.platform.go.adsense.AdSenseAd;
import com.priraro.ssp.platform.is.IronSourceAd;
import com.priraro.ssp.platform.is.IsLifecycleTracker;
import com.priraro.ssp.platform.mintegral.MintegralBaseAd;
import com.priraro.ssp.platform.unity.UnityBaseAd;
import com.priraro.ssp.platform.vungle.VungleAdBase;
import com.priraro.ssp.ui.AdWebView;

import java.lang.ref.WeakReference;

/**
 * The foreground activity is held weakly so it can be collected, while adActivity is held strongly
 * until onActivityDestroyed clears it.
 */
public class AppAdUtils implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * 当前前台的Activity
     */
    private WeakReference<Activity> activityRef;
    /**
     * 有广告位的Activity
     */
    private Activity adActivity;
    /**
     * 当前Activity是否为广告SDK的Activity
     */
    private boolean blockedActivity;
    /**
     * 前后台切换标记
     */
    private boolean needsReload;
    /**
     * 是否第一次启动标记
     */
    private boolean firstStart = true;


    public void reset() {
    }

    private Class<?> targetClass;

    /**
     * Registration happens once, when InstanceHolder is first loaded; the main context must be the
     * Application, and activities created earlier never reach onActivityCreated.
     */
    private AppAdUtils() {
        ((Application) AppThread.getMainContext()).registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * onActivityCreated matches with exact class equality, so a subclass of the target class is
     * not recorded as the ad-slot activity.
     */
    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public Activity getActivity() {
        return null != activityRef ? activityRef.get() : null;
    }

    public Activity getAdActivity() {
        return adActivity;
    }

    /**
     * True only while the process lifecycle is RESUMED; a started but paused app counts as
     * background here.
     */
    public boolean isAppForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isBlockedActivity() {
        return blockedActivity;
    }

    public void markNeedsReload() {
        needsReload = true;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        trackActivity(activity);
        if (activity.getClass() == targetClass) {
            adActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        trackActivity(activity);
        // A pending reload stays set while an ad SDK activity is in front, and is cleared once a
        // regular activity resumes.
        if (!blockedActivity) {
            needsReload = false;
        }
        // IronSourceAd's own ad activities are kept out of IsLifecycleTracker, matching the same
        // check in onActivityPaused.
        if (!IronSourceAd.isAdActivity(activity))
            IsLifecycleTracker.getInstance().onResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (!IronSourceAd.isAdActivity(activity))
            IsLifecycleTracker.getInstance().onPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only if the destroyed activity is the tracked one, so destroying a background
        // activity keeps the foreground reference.
        if (null != activityRef && activityRef.get() == activity) {
            activityRef = null;
        }
        InterstitialAdManager.getInstance().releaseForActivity(activity);
        RewardedAdController.getInstance().releaseForActivity(activity);
        if (activity == adActivity) {
            // getAdContainer adds an empty container when none exists, in which case childCount is
            // zero and nothing is destroyed.
            ViewGroup adcAdsContainer = SystemUtils.getAdContainer(activity);
            if (adcAdsContainer != null) {
                int childCount = adcAdsContainer.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        AdWebView flAds = (AdWebView) adcAdsContainer.getChildAt(0);
                        flAds.destroyAd();
                    }
                }
            }
            AdCacheManager.getInstance().clearBannerCache();
            adActivity = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The first ON_START is the cold launch and is skipped; each later return to the
        // foreground forces preloadAll(true) after 500 ms, bypassing its run-once guard.
        if (!firstStart) {
            AppThread.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreloadManager.preloadAll(true);
                }
            }, 500);
        }
        needsReload = false;
        firstStart = false;
    }

    private void trackActivity(Activity activity) {
        if (null == activityRef || activityRef.get() != activity) {
            activityRef = new WeakReference<>(activity);
        }
        blockedActivity = isExcludedActivity(activity);
    }

    /**
     * Any single SDK check matching marks the activity as excluded; the checks run left to right
     * and stop at the first match.
     */
    private boolean isExcludedActivity(Activity activity) {
        // 检查是否为各个SDK的广告Activity
        return AdmobBaseAd.isActivityRequired(activity) || FacebookBaseAd.isAudienceNetworkActivity(activity) || AdSenseAd.isAdActivity(activity) || BpBaseAd.isBpAdActivity(activity) || PlatformActivityChecker.isAdActivity(activity) || MintegralBaseAd.isMgOpenAdActivity(activity) || UnityBaseAd.isMgOpenAdActivity(activity) || ChartboostAd.isInvalidActivity(activity) || IronSourceAd.isAdActivity(activity) || VungleAdBase.requiresActivity(activity) || AdColonyAd.isActivityRequired(activity);
    }

    public boolean finishExcludedActivity() {
        Activity activity = getActivity();
        if (isExcludedActivity(activity)) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Holder idiom: the JVM creates instance lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    public static final class InstanceHolder {
        private static final AppAdUtils instance = new AppAdUtils();

        public static AppAdUtils getInstance() {
            return instance;
        }
    }

    public static AppAdUtils getInstance() {
        return InstanceHolder.getInstance();
    }
}
