/*
 * Tracks whether the app is in the foreground and which activity is current, and drives startup-ad
 * loading and ad-state resets from that. The single instance registers for activity callbacks and
 * process lifecycle events when first accessed. Start and stop callbacks keep a count that flips
 * the foreground flag, timing and the floating-window service; a process ON_START may load a
 * startup ad unless startHandled is set, and destroying MainActivity clears that flag and resets
 * the ad managers.
 */
package com.drasavik.vidtubeapp.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.services.SuspendwindowService;
import com.drasavik.vidtubeapp.util.LaunchStateUtil;
import app.ads.AdTriggerManager;
import app.ads.BoostManager;
import app.ads.StartupAdManager;
import stats.UsageTracker;

import java.lang.ref.WeakReference;

public class AppLifecycleUtils implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities that are started but not yet stopped; above zero means foreground. When
     * one activity opens another, the new one starts before the old one stops, so the count goes
     * 1, 2, 1 and foreground never drops in between.
     */
    public int startedCount = 0;
    public boolean foreground = false;
    public WeakReference<Activity> currentActivityRef;
    public boolean resumed;         // 首次进入前台标记
    public boolean inExternalActivity; // 是否已离开我方主/次页面
    public boolean startHandled;

    public void onInitialized() {
 

    }

    public static AppLifecycleUtils getInstance() {
        return LifecycleUtilsHolder.getInstance();
    }

    public static final class LifecycleUtilsHolder {
        public static final AppLifecycleUtils INSTANCE = new AppLifecycleUtils();
        public static AppLifecycleUtils getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The main context must be an Application or the cast throws; the holder's single instance
     * keeps the callbacks from being registered twice.
     */
    private AppLifecycleUtils() {
        ((Application) AppThread.getMainContext()).registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isForeground() {
        return foreground;
    }


    public boolean isExternalActivity() {
        return inExternalActivity;
    }

    public void markStartHandled() {
        startHandled = true;
    }

    public Activity getCurrentActivity() {
        return null != currentActivityRef ? currentActivityRef.get() : null;
    }

    public final void updateCurrentActivity(Activity activity) {
        if (null == currentActivityRef || currentActivityRef.get() != activity) {
            currentActivityRef = new WeakReference<>(activity);
        }
        // Any activity whose class name lacks this package string marks the app as outside its own
        // pages.
        inExternalActivity = !activity.getClass().getName().contains("com.drasavik.vidtubeapp");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        updateCurrentActivity(activity);
        resumed = false;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // Only the first start after the app was in the background begins timing and stops the
        // floating-window service.
        if (!foreground) {
            UsageTracker.getInstance().startTiming();
            activity.stopService(new Intent(activity, SuspendwindowService.class));
        }
        foreground = true;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        updateCurrentActivity(activity);
        if (!resumed) {
            resumed = true;

        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount--;
        if (startedCount <= 0) {
            foreground = false;
            UsageTracker.getInstance().stopTiming();
            if (LaunchStateUtil.INSTANCE.shouldShowSuspendWindow(activity)) {
                // startService can throw, for example when the platform refuses a service start
                // from the background; the exception is dropped so this callback still completes.
                try { activity.startService(new Intent(activity, SuspendwindowService.class)); } catch (Exception unused) {}
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears the reference only while it still points at this activity, so a newer current
        // activity survives an older one's destruction.
        if (currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef = null;
        }
        if (activity instanceof MainActivity) {
            onAppBackground();
        }
    }

    // -------------------- Lifecycle hooks --------------------
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    // Fallback: if app goes from background to foreground
    public void onStart() {
        Activity activity = getCurrentActivity();
        // Set by markStartHandled to skip the startup ad for this process start; it stays set
        // until onAppBackground clears it.
        if (startHandled) {
            return;
        }
        if (activity != null
                && !(activity instanceof WelcomeActivity)
                && activity.getClass().getName()
                .contains("com.drasavik.vidtubeapp")) {
            StartupAdManager.getInstance().loadStartupAd(activity, false, null);
            startHandled = false;
        }
    }

    public void onAppBackground() {
        startHandled = false;
        // 重置各类广告触发状态
        AdTriggerManager.getInstance().reset();
        BoostManager.getInstance().reset();
        StartupAdManager.getInstance().reset();
    }
}
