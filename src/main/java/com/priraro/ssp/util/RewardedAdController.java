/*
 * Drives one rewarded ad at a time for the SDK and relays its lifecycle to a single
 * RewardEarnedCallback. showAd stores the activity and the callback, then starts a displaying
 * process with this object as the AdCallback. onSuccess or onFail ends that process, either
 * rendering the ad on the current foreground activity or reporting why it could not show. Later
 * notify and dispatchReward calls forward show, click, reward and close events to the stored
 * callback. Closing, a failed show or an incomplete reward clears that callback, while release and
 * dismiss drop all state at once.
 */
package com.priraro.ssp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.RewardEarnedCallback;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.process.AdDisplayingProcess;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;

import java.util.HashMap;

public class RewardedAdController implements AdCallback {
    private Activity activity;
    private AdDisplayingProcess displayingProcess;
    private RewardEarnedCallback callback;

    public static RewardedAdController getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isAvailable() {
        // Mirrors the two refusal checks in showAd, so true means a call there would get past
        // them.
        return displayingProcess == null && !AppAdUtils.getInstance().isBlockedActivity();
    }

    public void notifyShow(HashMap<String,Object> extraInfo) {
        if (this.callback != null) this.callback.onAdShow(extraInfo);
    }

    public static final class InstanceHolder {
        @SuppressLint({"StaticFieldLeak"})
        private static final RewardedAdController instance = new RewardedAdController();

        public static RewardedAdController getInstance() {
            return instance;
        }
    }

    private RewardedAdController() {
    }

    public boolean showAd(Activity activity, @NonNull MagnetRequest request, RewardEarnedCallback callback) {
        if (this.displayingProcess != null) return false;
        if (AppAdUtils.getInstance().isBlockedActivity()) return false;


        this.activity = activity;
        this.callback = callback;
        this.displayingProcess = MagnetCore.getInstance().startAdDisplayingProcess(activity, request, this, false);
        // Also false when MagnetCore returns no process; the activity and callback stay stored in
        // that case.
        return this.displayingProcess != null;
    }


    @Override
    public void onFail() {
        if (this.callback != null) {
            this.callback.onFail();
        }

        // With completed false this drops the callback without calling it, after onFail has
        // already been delivered.
        dispatchReward(false,false);
        this.displayingProcess = null;
        this.activity = null;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        // Only uniform-only responses are rendered here; a null or any other response is handled
        // as a failure.
        if (adResponse != null && adResponse.isUniformOnly()) {
            if (this.callback != null) {
                this.callback.onSuccess(adResponse);
            }
            boolean background = !AppAdUtils.getInstance().isAppForeground();
            boolean blockedActivity = AppAdUtils.getInstance().isBlockedActivity();
            Activity appActivity = AppAdUtils.getInstance().getActivity();
            String wrongMsg = "";
            // Checked in this order, so a blocked activity is reported even when the app is also
            // in the background.
            if (blockedActivity) {
                wrongMsg = "Another fullscreen ad is showing";
            } else if(background) {
                wrongMsg = "App is in background now";
            }else if(appActivity == null){
                wrongMsg = "Current activity is invalid";
            }

            UniformAd uniformAd = adResponse.getUniformAd();
            if (!TextUtils.isEmpty(wrongMsg)) {
                // The impression is reported before the show failure with code -400; a render
                // exception instead reports -1 with true as the last argument.
                adResponse.reportImpression();
                uniformAd.onShowFailed2(-400, wrongMsg, false);


            } else {
                try {
                    // Renders on the activity that AppAdUtils reports now, not the one passed to
                    // showAd.
                    uniformAd.render(appActivity);

                } catch (Exception e) {
                    uniformAd.onShowFailed2(-1, "Rewarded ad render failed: " + e.getMessage(), true);

                }
            }


            // The process ends here, but the callback is kept so that later show, click, reward
            // and close notifications still reach it.
            this.displayingProcess = null;
            activity = null;
        } else {
            onFail();

        }
    }

    public void notifyClosed(HashMap<String,Object> extraInfo) {
        if (this.callback != null) {
            this.callback.onAdClosed(extraInfo);
        }
        // Cleared even when it was already null, so no event after closing reaches the caller.
        this.callback = null;
    }

    public void notifyShowFailed(HashMap<String,Object> extraInfo) {
        if (this.callback != null) {
            this.callback.onAdShowFailed(extraInfo);
            this.callback = null;
        }
    }

    public void release() {
        this.callback = null;
        MagnetCore.getInstance().destroyDisplayingProcess(this.displayingProcess);
        this.displayingProcess = null;
        this.activity = null;
    }

    public void notifyClick(HashMap<String,Object> extraInfo) {
        if (this.callback != null) this.callback.onAdClicked(extraInfo);
    }

    public void dispatchReward(boolean completed ,boolean earned) {
        if (this.callback == null) return;
        // A completed reward keeps the callback for the close event; an incomplete one just drops
        // it.
        if (completed) {
            StringBuilder append = new StringBuilder().append("onRewardEarned: ");
            append.append(earned);
            this.callback.onRewardEarned(earned);
        } else {
            this.callback = null;
        }
    }

    public void releaseForActivity(Activity activity) {
        // Compares by reference; once onSuccess or onFail has cleared the stored activity, only a
        // null argument matches.
        if (this.activity == activity) release();
    }

    public void dismiss() {
        this.release();
    }
}
