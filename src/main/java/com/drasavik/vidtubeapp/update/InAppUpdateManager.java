/*
 * Drives Google Play in-app updates for one activity. checkForUpdate asks Play for update info.
 * handleUpdateInfo then starts a flexible flow when that type was requested and is allowed,
 * otherwise an immediate one, or it resumes a flow already in progress. Both flows register one
 * shared install-state listener. That listener shows a one-time downloading toast, reports a
 * finished flexible download through DownloadedListener, and unregisters itself once the update is
 * installed. The activity's ON_DESTROY also removes the listener, and installUpdate lets the
 * caller finish a downloaded flexible update.
 */
package com.drasavik.vidtubeapp.update;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.imageload.ImageLoader;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.ToastUtils;

public class InAppUpdateManager implements LifecycleEventObserver {
    public final AppUpdateManager appUpdateManager;
    public final AppCompatActivity activity;
    /**
     * Set once the downloading toast is shown, so repeated DOWNLOADING states show the toast only
     * once per manager.
     */
    public boolean downloadingTipShown;

    @AppUpdateType
    public final int updateType;

    public DownloadedListener callback;

    public InAppUpdateManager(AppCompatActivity activity, @AppUpdateType int updateType) {
        this.activity = activity;
        this.updateType = updateType;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Observing the lifecycle ties listener cleanup to the activity's destruction, so the
        // caller does not have to remember it.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * 检查更新
     */
    public void checkForUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(InAppUpdateManager.this::handleUpdateInfo);
        appUpdateManager.getAppUpdateInfo().addOnFailureListener(InAppUpdateManager::logFailure);
    }

    public void installUpdate() {
        if (appUpdateManager != null) {
            // For a flexible update that has finished downloading, Play completes the install,
            // which restarts the app.
            appUpdateManager.completeUpdate();
        }

    }

    /**
     * 结果回调
     *
     * @param appUpdateInfo 升级信息
     */
    public final void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Results that arrive after the activity is destroyed, as judged by
        // ImageLoader.isContextDestroyed, are dropped, since the flows below need a live activity.
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        new StringBuilder().append("updatePriority : ").append(appUpdateInfo.updatePriority());
        new StringBuilder().append("appUpdateInfo.updateAvailability()  : ").append(appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Flexible is used only when it was requested and Play allows it; otherwise immediate
            // is tried, and if neither is allowed nothing happens.
            if(updateType == AppUpdateType.FLEXIBLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                startFlexibleUpdate(appUpdateInfo);
            }else if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                startImmediateUpdate(appUpdateInfo);
            }
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {

        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // A flow started earlier is still running. In flexible mode only a finished download
            // is acted on, by notifying the callback; in any other case the immediate flow is
            // resumed.
            if(updateType == AppUpdateType.FLEXIBLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                if(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                    invokeCallback();
                }
            }else{
                startImmediateUpdate(appUpdateInfo);
            }

        }
    }

    public static void logFailure(Exception e) {
       new StringBuilder().append("Failure").append(e.getMessage());
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // 300 and 301 are the request codes passed to the immediate and flexible flows below;
        // other codes are ignored.
        if (requestCode == 300) {
            if (resultCode != Activity.RESULT_OK) {
                new StringBuilder().append("Update immediate flow failed! Result code: ").append(resultCode);
            }
        } else if (requestCode == 301) {
            if (resultCode == Activity.RESULT_CANCELED) {
                new StringBuilder().append("Update flexible flow failed! Result code: ").append(resultCode);
            }
        }
    }

    // 更新事件监听
    public final InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            int status = state.installStatus();
            new StringBuilder().append("onStateUpdate state: ").append(status);
            // Statuses other than these three, such as pending or failed, are ignored.
            if (status == InstallStatus.DOWNLOADING) {
                notifyDownloading(InAppUpdateManager.this);
            } else if (status == InstallStatus.DOWNLOADED) {
                notifyDownloaded(InAppUpdateManager.this);
            } else if (status == InstallStatus.INSTALLED) {
                // Once the update is installed, the listener removes itself, so later state
                // changes reach nothing.
                getUpdateManager(InAppUpdateManager.this).unregisterListener(this);
            }
        }
    };

    public static void notifyDownloading(InAppUpdateManager inAppUpdateManager) {
        inAppUpdateManager.showDownloadingTip();
    }

    public static void notifyDownloaded(InAppUpdateManager updateManager) {
        updateManager.invokeCallback();
    }

    public void setCallback(DownloadedListener callback) {
        this.callback = callback;
    }

    @SuppressLint("InflateParams")
    public final void invokeCallback() {
        // Immediate updates run entirely in Play's own screen, so no downloaded callback is sent
        // for them.
        if(updateType == AppUpdateType.IMMEDIATE){
            return;
        }
        if (callback != null) {
            callback.onDownloaded();
        }
    }

    public final void showDownloadingTip() {
        if (activity != null && !downloadingTipShown) {
            downloadingTipShown = true;
            ToastUtils.showToastRes(R.string.app_upgrade_flexible_downloading_tip);
        }
    }

    public static AppUpdateManager getUpdateManager(InAppUpdateManager manager) {
        return manager.appUpdateManager;
    }


    /**
     * 开始柔性更新
     *
     * @param appUpdateInfo 更新信息
     */
    public final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // The listener is registered before the flow starts so early download states are not
        // missed; exceptions from starting the flow are swallowed and the listener stays
        // registered.
        appUpdateManager.registerListener(installStateListener);
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 301);
        }catch (Exception e){}
    }

    /**
     * 开始强制更新
     *
     * @param appUpdateInfo 更新信息
     */
    public final void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        // Same steps as the flexible start, but with the immediate type and request code 300.
        appUpdateManager.registerListener(installStateListener);
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 300);
        }catch (Exception e){}
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if(event.equals(Lifecycle.Event.ON_DESTROY)){
            unregisterListener2();
        }
    }

    /**
     * 移除更新事件监听
     */
    public final void unregisterListener2() {

        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Notified when a flexible update has finished downloading; installUpdate can then complete
     * it.
     */
    public interface DownloadedListener {
        /**
         * 下载完成
         */
        void onDownloaded();
    }
}
