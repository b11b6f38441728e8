/*
 * Runs the app's one-time startup work and fetches the ad-space configuration, both through a
 * single shared instance. initializeApp moves the setup onto an RxJava IO thread, where
 * doBackgroundInit registers receivers and starts the player service before marking the app
 * initialized. Completion is then reported to the registered InitCallback on the main thread. The
 * two AtomicBooleans stop a second call from starting another run while one is in progress or
 * already done. loadAdSpaces separately tracks its own request in adSpaceStatus and announces the
 * outcome on the event bus.
 */
package com.drasavik.vidtubeapp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.adc.bean.AdSpaceBean;
import com.drasavik.vidtubeapp.base.ShareBroadcastReceiver;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.update.GoogleUpgradeManager;
import com.drasavik.vidtubeapp.util.InstallReferrerHelper;
import com.drasavik.vidtubeapp.util.PermissionUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import api.ServerApi;
import app.library.cache.LocalMediaCache;
import core.InitCallback;
import app.core.PlaybackWakeLock;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.net.ResultCallback;
import app.player.MusicNotification;
import app.player.SessionManager;
import settings.PlayerSettings;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.disposables.Disposable;

public class AppStartupManager {
    /**
     * Set when a run starts and cleared only by onError, so after a failure initializeApp can be
     * called again; after a success, initialized blocks any further run.
     */
    public final AtomicBoolean initializing = new AtomicBoolean(false);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public InitCallback initCallback;
    /**
     * Holds 0 before any request, 1 while loadAdSpaces waits for the server, 2 after success and 3
     * after failure.
     */
    public int adSpaceStatus;

    public static AppStartupManager getInstance() {
        return AppStartupHolder.getInstance();
    }

    public void initializeApp() {
        PermissionUtils.getMissingPermissions(MainApplication.getInstance(), false);
        // Any positive player mode skips startup entirely and leaves both flags false.
        if (PlayerSettings.mode > 0) {
            return;
        }
        if (initializing.get() || initialized.get()) {
            return;
        }
        initializing.set(true);

        Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) {
                        // Runs on the Schedulers.io() scheduler. The observer methods run on the
                        // main thread.
                        doBackgroundInit();
                        // Emitted only after doBackgroundInit returns; an exception there skips
                        // this and reaches onError, because Observable.create routes exceptions
                        // thrown in subscribe to the observer.
                        emitter.onNext(1);
                        // Runs on the IO thread after the signal is sent, so onInitialized may run
                        // on the main thread before the media cache has finished initializing.
                        stopService();
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer value) {
                        // A callback set after the emission is not called for that run;
                        // isInitialized then tells the caller that startup already finished.
                        if (initCallback != null) {
                            initCallback.onInitialized();
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        initializing.set(false);
                        // The toast shows the resource text followed by " error=" and the message,
                        // with nothing after the "=" when the throwable has no message.
                        String msg = th.getMessage() == null ? "" : th.getMessage();
                        String toastText = AppThread.getMainContext().getString(R.string.init_app_error)+" error="+msg;
                        ToastUtils.showToast(toastText);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public int getAdSpaceStatus() {
        return adSpaceStatus;
    }

    public final void stopService() {
        LocalMediaCache.getInstance().initialize();
    }

    public AppStartupManager() {
    }

    /**
     * The JVM creates instance when this holder is first initialized, which happens on the first
     * getInstance call, and builds it exactly once.
     */
    public static final class AppStartupHolder {
        public static final AppStartupManager instance = new AppStartupManager();

        public static AppStartupManager getInstance() {
            return instance;
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public void loadAdSpaces() {
        // Only a request still in flight is skipped; after success (2) or failure (3) a new call
        // requests again and also fetches the upgrade strategy again.
        if (adSpaceStatus == 1) {
            return;
        }
        adSpaceStatus = 1;
        ServerApi.getAdSpaces(new ResultCallback<List<AdSpaceBean>>() {
            @Override
            public void onSuccess(List<AdSpaceBean> adSpaceList) {
                AdcManager.getInstance().updateSpaces(adSpaceList);
                // The status is updated before posting, so a listener that reads getAdSpaceStatus
                // when the event arrives sees 2.
                adSpaceStatus = 2;
                LiveEventBus.get("ad_space_config_requested").post(true);
            }

            @Override
            public void onFailure(@NonNull ResultException e) {
                int defaultFlag = AdcManager.DEFAULT_FLAG;
                new StringBuilder().append("getAdSpaceList failed: ").append(e.getDesc());
                adSpaceStatus = 3;
                // Failure posts false on the same key that success uses, so one subscription
                // handles both outcomes.
                LiveEventBus.get("ad_space_config_requested").post(false);
            }
        });
        // Runs right after the ad request is issued, not after it completes, and only when the
        // early return above was not taken.
        GoogleUpgradeManager.getInstance().fetchStrategy();
    }

    public void setInitCallback(InitCallback callback) {
        this.initCallback = callback;
    }

    public final void doBackgroundInit() {
        ShareBroadcastReceiver.registerShareReceiver();
        MusicNotification.registerReceiver(AppThread.getMainContext());
        SessionManager.getInstance();
        PlaybackWakeLock.getInstance().startPlayerService(new Intent());
        InstallReferrerHelper.fetchInstallReferrer(AppThread.getMainContext());
        // Set last, so initialized becomes true only when every registration and the service start
        // have returned without throwing.
        initialized.set(true);
    }
}
