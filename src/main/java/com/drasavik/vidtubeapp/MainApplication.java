/*
 * Boots the process: onCreate sets up crash handling, the main-thread helper, server
 * configuration, the ad SDK and the event bus, then starts AppStartupManager and network
 * monitoring. It also gives static access to the application object. It supplies the SDK tracking
 * listener that turns ad clicks, impressions and revenue reports into analytics events. Network
 * changes restart the ad interval timer.
 */
package com.drasavik.vidtubeapp;

import android.app.Application;
import android.webkit.WebView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.priraro.ssp.Magnet;
import com.priraro.ssp.OnThunderTrackListener;
import com.drasavik.vidtubeapp.base.AppLifecycleUtils;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.receivers.NetStateChangeReceiver;
import com.drasavik.vidtubeapp.receivers.NetworkType;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.AdTriggerManager;
import netstate.NetStateListener;
import app.core.FirstLaunchTracker;
import app.core.QueuedWorkCompat;
import io.reactivex.plugins.RxJavaPlugins;
import app.net.ServerConfig;
import stats.AdEvents;
import stats.AppEvents;
import stats.UsageTracker;

public class MainApplication extends Application implements NetStateListener {

    public static MainApplication instance;



    public static List<MultiWindowInfo> multiWindowList;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Function names are matched exactly; any name other than the three below is ignored.
     */
    public static final OnThunderTrackListener trackListener = new OnThunderTrackListener() {
        @Override
        public void onTrack(String funcName, HashMap<String, Object> param) {
            if ("THD_AD_CLICK".equals(funcName)) {
                AppLifecycleUtils.getInstance().markStartHandled();
                AdEvents.logAdEvent("ad_click", param);
            } else if ("MAG_IMPRESS_REVENUE".equals(funcName)) {
                AdEvents.logAdEvent("ad_revenue", param);
            } else if ("THD_AD_IMPRESS".equals(funcName)) {
                // Only impressions update the usage tracker and the total ad count; click and
                // revenue reports are just logged.
                UsageTracker.getInstance().reportImpress();
                AppEvents.incrementTotalAds();
                AdEvents.logAdEvent("ad_impression", param);
            }
        }
    };

    public static void logThrowable(Throwable throwable) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because AppStartupManager.initializeApp, called later here, reads
        // MainApplication.getInstance().
        instance = this;
        CrashHandler.getInstance().install();
        // Must run before initializeApp, whose background step reads AppThread.getMainContext().
        AppThread.init(this);
        ServerConfig.init();
        multiWindowList = new ArrayList<>();
        FirstLaunchTracker.initFirstLaunch();
        // ServerConfig.init must run before environment is read; 0 selects the release ID, and any
        // other value enables WebView debugging and passes the extra argument 1.
        if (ServerConfig.environment == 0) {
            Magnet.init(this, "MAGNET_APP_ID", "DemoPublisher", AppUtils.getChannel());
        } else {
            enableWebDebugging();
            Magnet.init(this, "MAGNET_DEBUG_APP_ID", "DemoPublisher", AppUtils.getChannel(), 1);
        }
        Magnet.setMainActivity(MainActivity.class);
        QueuedWorkCompat.hookHandlerCallback();
        // Configuration exceptions are swallowed so that startup continues past this step.
        try {
            LiveEventBus.config()
                    .lifecycleObserverAlwaysActive(true)
                    .autoClear(false);
        } catch (Exception ignored) {
        }
        installErrorHandler();
        AppLifecycleUtils.getInstance().onInitialized();
        AppStartupManager.getInstance().initializeApp();
        // Registered last, passing this application, which implements the NetStateListener
        // callbacks below.
        NetStateChangeReceiver.registerNetReceiver(this);
    }

    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onNetworkChanged(NetworkType type) {
        AdTriggerManager.getInstance().restartIntervalTimer();
    }

    public final void enableWebDebugging() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public final void installErrorHandler() {
        // RxJava errors that no subscriber can receive go to logThrowable, whose body is empty, so
        // they are dropped instead of reaching RxJava's default handling.
        RxJavaPlugins.setErrorHandler(throwable -> logThrowable(throwable));
    }
}
