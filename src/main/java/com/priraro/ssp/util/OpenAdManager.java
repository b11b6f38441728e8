/*
 * Loads and shows one open ad at a time as a singleton, with an optional timeout. load starts an
 * AdDisplayingProcess for the current activity and, if getOpenAdTimeout() is positive, posts
 * timeoutTask on the main handler; onSuccess and onFail cancel that task. A successful response is
 * rendered into the foreground activity and kept until releaseAll destroys its ad. The
 * OpenAdCallback survives onSuccess so the notify methods can forward show, click, failure and
 * close events.
 */
package com.priraro.ssp.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brarinex.base.AppThread;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.OpenAdCallback;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.process.AdDisplayingProcess;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;

import java.util.HashMap;

/**
 * 开屏广告加载和展示的管理类
 */
public class OpenAdManager implements AdCallback {

    private AdDisplayingProcess displayingProcess;
    private OpenAdCallback callback;
    /**
     * Set only when rendering is attempted; cleared by onFail and releaseAll.
     */
    private AdResponse response;
    /**
     * Reads displayingProcess and callback when it runs, not when it is created, so it acts on the
     * current request; it fails the caller once and clears the callback.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            MagnetCore.getInstance().destroyDisplayingProcess(displayingProcess);
            displayingProcess = null;
            if (null != callback) {
                callback.onFail();
                callback = null;
            }
        }
    };

    public static final class OpenAdManagerHolder {

        private static final OpenAdManager INSTANCE = new OpenAdManager();

        public static OpenAdManager getInstance() {
            return INSTANCE;
        }
    }

    private OpenAdManager() {
    }

    public static OpenAdManager getInstance() {
        return OpenAdManagerHolder.getInstance();
    }

    public boolean canShowAd() {
        return displayingProcess == null && !AppAdUtils.getInstance().isBlockedActivity();
    }

    public void releaseAll() {
        // The process and callback are released first, then the kept ad is destroyed.
        releaseProcess();
        if (null != response) {
            MagnetCore.getInstance().destroyUniformAd(response.getUniformAd());
            response = null;
        }
    }

    public void releaseProcess() {
        MagnetCore.getInstance().destroyDisplayingProcess(displayingProcess);
        displayingProcess = null;
        callback = null;
    }

    /**
     * 加载广告，超时未响应则按失败处理
     */
    public boolean load(@NonNull MagnetRequest request, OpenAdCallback callback) {
        if (null != displayingProcess) {
            return false;
        }
        if (AppAdUtils.getInstance().isBlockedActivity()){
            return false;
        }
        this.callback = callback;
        displayingProcess = MagnetCore.getInstance().startAdDisplayingProcess(AppAdUtils.getInstance().getActivity(), request, this, false);
        // If no process could start, the timeout task runs at once so the caller gets onFail, yet
        // load still returns true. A false return only means a request was already running or a
        // blocked activity is shown.
        if (null == displayingProcess) {
            timeoutTask.run();
        } else if (request.getOpenAdTimeout() > 0) {
            // Removing first leaves only one pending timeout; for example, a 3000 ms timeout fails
            // the load 3 s later unless onSuccess or onFail cancels it.
            AppThread.getMainHandler().removeCallbacks(timeoutTask);
            AppThread.getMainHandler().postDelayed(timeoutTask, request.getOpenAdTimeout());
        }
        return true;
    }

    @Override
    public void onSuccess(AdResponse response) {
        if (null == response || !response.isUniformOnly()) {
            onFail();
            return;
        }
        // Cancelled only after the response passes the check; a rejected response cancels it
        // through onFail.
        AppThread.getMainHandler().removeCallbacks(timeoutTask);
        if (null != callback) {
            callback.onSuccess(response);
        }
        String error = "";
        boolean isAppForeground = AppAdUtils.getInstance().isAppForeground();
        boolean blockedActivity = AppAdUtils.getInstance().isBlockedActivity();
        final Activity activity = AppAdUtils.getInstance().getActivity();
        if (blockedActivity) {
            error = "Another fullscreen ad is showing";
        } else if (!isAppForeground) {
            error = "App is in background now";
        } else if (null == activity) {
            error = "Current activity is invalid";
        }

        final UniformAd uniformAd = response.getUniformAd();
        if (TextUtils.isEmpty(error)) {
            // Stored before rendering so releaseAll can destroy the ad, including after a render
            // exception.
            this.response = response;
            try {
                uniformAd.render(activity);
            } catch (Exception e) {
                uniformAd.onShowFailed2(-1, "Open ad render failed: " + e.getMessage(), true);
                // On a render failure, the process, callback and kept ad are all released.
                releaseAll();
            }
        } else {
            // When showing is impossible, the impression is reported and the ad is failed with
            // -400; the response is not kept.
            response.reportImpression();
            uniformAd.onShowFailed2(-400, error, false);
        }
        // Cleared without destroying the process; the callback stays for the later notify events.
        displayingProcess = null;
    }

    @Override
    public void onFail() {
        AppThread.getMainHandler().removeCallbacks(timeoutTask);
        if (null != callback) {
            callback.onFail();
            callback = null;
        }
        response = null;
        displayingProcess = null;
    }

    public AdResponse getResponse() {
        return response;
    }

    public void notifyShown(HashMap<String, Object> params) {
        if (null != callback) {
            callback.onAdShow(params);
        }
    }

    public void notifyShowFailed(HashMap<String, Object> params) {
        if (null != callback) {
            callback.onAdShowFailed(params);
            // Show failure and close end the flow, so no later event reaches the caller.
            callback = null;
        }
    }

    public void notifyClicked(HashMap<String, Object> params) {
        if (null != callback) {
            callback.onAdClicked(params);
        }
    }

    public void notifyClosed(HashMap<String, Object> params) {
        if (null != callback) {
            callback.onAdClosed(params);
        }
        callback = null;
    }
}
