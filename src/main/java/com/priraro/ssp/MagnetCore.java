/*
 * Singleton core behind Magnet that holds the initialization flag and routes requests. init
 * records app identity and base setup. initialize then sets the flag, loads the cached config,
 * starts the network SDKs, registers a network listener, and hands the listener on to
 * MediationManager. Display requests look up the space config and start a displaying process.
 * Caching requests skip spaces that are unknown or already caching, cancel pending retries, and
 * then start a caching process.
 */
package com.priraro.ssp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagBase;
import com.brarinex.base.MagCoreChecker;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.NetWorkManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.fb.FacebookBaseAd;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.platform.vungle.VungleAdBase;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.process.AdDisplayingProcess;
import com.priraro.ssp.process.caching.CacheRetryManager;
import com.priraro.ssp.process.caching.ParallelCacheProcess;
import com.priraro.ssp.process.caching.SerialCacheProcess;
import com.priraro.ssp.process.displaying.ConcurrentDisplayingProcess;
import com.priraro.ssp.process.displaying.StaggeredDisplayingProcess;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.GaidHelper;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class MagnetCore {
    private final int configVersion = 5;

    /**
     * Set before SDK setup and cleared again if setup throws, so a failed attempt can be retried.
     * isInitialized and isInitStarted both read it.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    // Static singleton holder
    private static final class InstanceHolder {
        private static final MagnetCore INSTANCE = new MagnetCore();
    }

    public static MagnetCore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OnThunderTrackListener thunderTrackListener;

    public OnThunderTrackListener getThunderTrackListener() {
        return thunderTrackListener;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public boolean isInitStarted() {
        return initialized.get();
    }

    public void init(Application application, String appId, String appName, String channel, int... ENV) {
        // The ids are stored before the check, so a null or empty appId is still written to
        // MagCoreConfig before IllegalArgumentException is thrown.
        MagCoreConfig.appID = appId;
        MagCoreConfig.appName = appName;

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("APP_ID can not be null");
        }

        MagBase.ms(1, "3.3.4");
        MagBase.ims(application, channel, null, null);

        if (ENV != null && ENV.length == 1) {
            MagBase.initEnvCode(ENV[0]);
        }

        GaidHelper.restoreGaid();
        // Forces the LayoutRegistry tables and executor to be built during init.
        LayoutRegistry.warmUp();
        AppAdUtils.getInstance().reset();
    }

    private MagnetCore() {
    }

    /**
     * When already initialized, the callback gets success at once. Otherwise it gets false plus
     * the exception message if setup throws. On the normal path it is handed to
     * MediationManager.init, so any success report comes from there.
     */
    public void initialize(@Nullable OnInitializationListener callback) {
        MagCoreChecker.assertInit();
        if (initialized.get()) {
            if (callback != null) {
                callback.onInitialized(true, null);
            }
            return;
        }

        MagBase.ms(1, "3.3.4");

        try {
            // Setting the flag first means re-entrant or concurrent callers see initialization as
            // started and return early rather than running setup twice.
            initialized.set(true);
            Context mainContext = AppThread.getMainContext();
            setupSdk(mainContext, callback);
            registerNetworkCallback();
        } catch (Exception e) {
            if (callback != null) {
                callback.onInitialized(false, e.getMessage());
            }
            initialized.set(false);
        }
    }

    private void registerNetworkCallback() {
        NetWorkManager.registerCallback(new NetWorkManager.NetworkStateChangeCallback() {
            @Override
            public void onAvailable() {
                if (!VungleAdBase.isInitialized()) {
                    VungleAdBase.initVungle(AppThread.getMainContext());
                }
                PreloadManager.preloadAll(true);
            }

            @Override
            public void onLost() {

            }
        });
    }

    public void setThunderTrackListener(OnThunderTrackListener listener) {
        thunderTrackListener = listener;
    }

    // 请求的广告位没有配置时使用的默认广告位
    private volatile AdGroupConfig fallbackAdSpace;

    /**
     * Returns null when no space can be found and reports failure through a broadcast with status
     * 3 and onFail. When isSerialRequest is true the space gets ConcurrentDisplayingProcess;
     * otherwise it gets StaggeredDisplayingProcess. The process is started here, before it is
     * returned.
     */
    public AdDisplayingProcess startAdDisplayingProcess(Activity activity, MagnetRequest magnetRequest, AdCallback callback, boolean isSmartAd) {
        AdGroupConfig adSpace = MediationManager.getInstance().getSpaces().get(magnetRequest.getSpaceId());
        if (adSpace == null && isSmartAd) {
            if (fallbackAdSpace == null && "c0039391f3b400".equals(magnetRequest.getSpaceId())) {
                fallbackAdSpace = AdGroupConfig.createDefault();
            }
            adSpace = fallbackAdSpace;
        }
        AdDisplayingProcess process = null;

        if (adSpace != null) {
            SystemUtils.sendAdStatusBroadcast(-1, "startAdDisplayingProcess,adSpace.isFanout() = " + adSpace.isSerialRequest());
            if (adSpace.isSerialRequest()) {
                process = new ConcurrentDisplayingProcess(adSpace, magnetRequest, callback);
            } else {
                process = new StaggeredDisplayingProcess(adSpace, magnetRequest, callback);
            }
        } else {
            new StringBuilder().append("AdManager::startAdDisplayingProcess::No space config. SpaceID = ").append(magnetRequest.getSpaceId());
            SystemUtils.sendAdStatusBroadcast(3, "AdManager::startAdDisplayingProcess::No space config. SpaceID = " + magnetRequest.getSpaceId());
        }
        if (process != null) {
            process.start(activity);
        } else if (callback != null) {
            SystemUtils.sendAdStatusBroadcast(3, "adDisplayingProcess is null");
            callback.onFail();
        }
        return process;
    }

    public void startAdCaching(@NonNull MagnetRequest magnetRequest, int adsCount) {
        startAdCachingWithMode(magnetRequest, adsCount, false);
    }

    public void startAdCachingWithMode(@NonNull MagnetRequest magnetRequest, int adsCount, boolean isRealtimeRequest) {
        // isComplete is true on this path with no callback, whereas startAdCachingWithCallback
        // passes false with count 2.
        startAdCachingProcess(magnetRequest, adsCount, true, isRealtimeRequest, null);
    }

    public void startAdCachingWithCallback(@NonNull MagnetRequest magnetRequest, AdCacheCallback callback) {
        startAdCachingProcess(magnetRequest, 2, false, false, callback);
    }

    private void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, int adsCount, boolean isComplete, boolean isRealtimeRequest, AdCacheCallback callback) {
        AdGroupConfig adSpace = MediationManager.getInstance().getSpaces().get(magnetRequest.getSpaceId());
        // The key combines space id and count, so the same space can cache with two different
        // counts at once, but not twice with the same count.
        String adCachingProcessKey = AdCachingProcess.buildProcessKey(magnetRequest.getSpaceId(), adsCount);
        if (canStartCaching(adSpace, magnetRequest.getSpaceId(), adCachingProcessKey)) {
            // When the space is unknown or already caching, the method returns without calling the
            // callback, so a caller waiting on it hears nothing.
            return;
        }

        //取消广告重试任务
        CacheRetryManager.getInstance().cancelRetry(magnetRequest.getSpaceId(), adsCount, isRealtimeRequest);

        AdCachingProcess process;
        // When isSerialRequest is true the space gets ParallelCacheProcess; otherwise it gets
        // SerialCacheProcess.
        if (adSpace.isSerialRequest()) {
            process = new ParallelCacheProcess(adSpace, magnetRequest, isComplete, adsCount, callback);
        } else {
            process = new SerialCacheProcess(adSpace, magnetRequest, isComplete, adsCount, callback);
        }
        // Only realtime requests turn tracking on.
        process.setTrackingEnabled(isRealtimeRequest);
        process.start();
    }

    /**
     * Returns true when caching must be skipped, so the caller starts caching only on false.
     */
    private boolean canStartCaching(AdGroupConfig adSpace, String adSpaceId, String adCachingProcessKey) {
        if (adSpace == null) {
            new StringBuilder().append("No space config. adSpace: ").append(adSpaceId).append(" is not exist");
            return true;
        }
        if (AdCachingProcess.isRunning(adCachingProcessKey)) {
            new StringBuilder().append("AdCachingProcess::start::Another caching process is running! processKey = ").append(adCachingProcessKey);
            return true;
        }
        return false;
    }

    public void destroyDisplayingProcess(AdDisplayingProcess process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * A null ad is ignored.
     */
    public void destroyUniformAd(UniformAd ad) {
        if (ad != null) {
            ad.onDestroy();
        }
    }

    private void setupSdk(Context context, @Nullable OnInitializationListener callback) {
        // The cached config is loaded before the network SDKs start, and MediationManager.init
        // runs last with the caller's listener.
        MediationManager.getInstance().loadCachedConfig();
        FacebookBaseAd.initSdk(context);
        AdmobBaseAd.initAdmob(context);
        MediationManager.getInstance().init(callback);
    }

    public int getConfigVersion() {
        return this.configVersion;
    }
}
