/*
 * Test helpers that make Robolectric's per-test Application look like a newly started process to
 * the singletons that outlive it, and that drive the app and the ad library as the splash and a
 * user would. freshProcess must run first in each test. It rewires lifecycle tracking to the new
 * Application by reflection, clears the ad library's caches, process bookkeeping and pending
 * retries, releases the ad managers, resets the app's trigger and boost state, and records where
 * this test's analytics events begin. initMagnet and loadConfig start the ad library against
 * whatever the test server serves, and launchSplash walks through privacy and permissions. events,
 * Seen and SeenReward expose what was reported, while get and set reach private fields by name.
 */
package com.priraro.ssp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brarinex.base.util.NetWorkManager;
import app.ads.AdTriggerManager;
import app.ads.BoostManager;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.WelcomeActivity;
import com.drasavik.vidtubeapp.ui.dialog.AppPrivacyDialog;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.process.caching.CacheRetryManager;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.InterstitialAdManager;
import com.priraro.ssp.util.OpenAdManager;
import com.priraro.ssp.util.RewardedAdController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;
import backend.BackendServer;
import stats.ThinkingAnalytics;
import testutil.FreshProcess;
import testutil.Wait;

/**
 * Robolectric makes a new Application for every test while the process-wide singletons stay: this
 * hands them the new one as a fresh process would have them, and drives the splash as a user does.
 */
final class AdTestEnv {
    /**
     * Size of the analytics SDK's tracked-event list at the end of freshProcess; the SDK instance
     * and its list carry over between tests, so events reads only from this index on.
     */
    private static int eventMark;

    private AdTestEnv() {
    }

    static void freshProcess() throws Exception {
        // ProcessLifecycleOwner's counters and flags are set below to the values of a process with
        // no started activity, and its state to CREATED, so the first activity this test starts
        // moves it to the foreground.
        Application app = RuntimeEnvironment.getApplication();
        // ProcessLifecycleOwner and the activity trackers listen to the first test's Application only.
        ProcessLifecycleOwner plo = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(plo, "mStartedCounter", 0);
        set(plo, "mResumedCounter", 0);
        set(plo, "mPauseSent", true);
        set(plo, "mStopSent", true);
        ((LifecycleRegistry) plo.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // Callbacks registered on the new Application; ProcessLifecycleOwner is attached only when
        // none of them has a class name starting with its own, which also matches its nested
        // classes, so it is never attached twice.
        List<?> callbacks = (List<?>) get(app, Application.class, "mActivityLifecycleCallbacks");
        if (callbacks.stream().noneMatch(c -> c.getClass().getName().startsWith(ProcessLifecycleOwner.class.getName()))) {
            // attach is not public, so it is made accessible and invoked with the new Application.
            java.lang.reflect.Method attach = ProcessLifecycleOwner.class.getDeclaredMethod("attach", android.content.Context.class);
            attach.setAccessible(true);
            attach.invoke(plo, app);
        }
        // The AppAdUtils singleton is registered once on each new Application, so activity events
        // of this test reach it.
        if (!callbacks.contains(AppAdUtils.getInstance())) {
            app.registerActivityLifecycleCallbacks(AppAdUtils.getInstance());
        }
        FreshProcess.activityTracking(app);
        // The ad library's caches, running processes and pending retries of earlier tests.
        ((Map<?, ?>) get(AdCacheManager.getInstance(), AdCacheManager.class, "adsByKey")).clear();
        // These static fields of AdCachingProcess may each be a Map or a Collection; any other
        // type would fail at the cast in the else branch.
        for (String f : new String[]{"runningKeys", "processCounts", "callbacks"}) {
            // The null target reads a static field.
            Object o = get(null, AdCachingProcess.class, f);
            if (o instanceof Map) ((Map<?, ?>) o).clear(); else ((Collection<?>) o).clear();
        }
        ((Map<?, ?>) get(CacheRetryManager.getInstance(), CacheRetryManager.class, "retryTimes")).clear();
        ((android.os.Handler) get(CacheRetryManager.getInstance(), CacheRetryManager.class, "retryHandler")).removeCallbacksAndMessages(null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The network callback is registered with this Application's ConnectivityManager only if
        // its shadow holds none of that class, which is what networkAvailable later calls.
        if (shadowOf(cm).getNetworkCallbacks().stream().noneMatch(c -> c instanceof NetWorkManager.NetworkCallbackImpl)) {
            NetWorkManager.registerNetworkCallback(app);
        }
        InterstitialAdManager.getInstance().release();
        OpenAdManager.getInstance().releaseAll();
        RewardedAdController.getInstance().release();
        // The app's ad side: spaces, trigger state and boost counts of earlier tests.
        FreshProcess.noAdSpaces();
        AdTriggerManager.getInstance().reset();
        // The requesting flag is cleared directly, as well as through reset.
        AdTriggerManager.getInstance().requesting = false;
        BoostManager.getInstance().reset();
        // The app's own start (MainApplication) finishes its background init before the splash.
        if (AppStartupManager.getInstance().initializing.get()) {
            Wait.until(() -> AppStartupManager.getInstance().isInitialized(), 10000);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ThinkingAnalytics.getInstance().init(app);
        // Read after init, so events fired by the analytics init itself fall before the mark.
        eventMark = sdk().getTrackedEvents().size();
    }

    /** The system reports the network as available, as it does after a change. */
    static void networkAvailable() {
        // Every registered callback gets onAvailable with the active network, then one second of
        // looper time runs whatever they posted.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
            c.onAvailable(cm.getActiveNetwork());
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Magnet started as the splash starts it, with the config this test's server serves. */
    static void initMagnet() {
        // Waits for the init callback whether it reports success or not; loadConfig then fails the
        // test if the config itself did not load.
        boolean[] done = new boolean[1];
        Magnet.initializeAd((ok, msg) -> done[0] = true);
        // The app's own track listener is installed, so events fired by the ad library go through
        // the app's handler as they do in the app.
        Magnet.setOnThunderTrackListener(MainApplication.trackListener);
        Wait.until(() -> done[0], 10000);
        loadConfig();
    }

    static void loadConfig() {
        // Index 0 marks that the callback ran, index 1 holds its ok flag.
        boolean[] done = new boolean[2];
        MediationManager.getInstance().init((ok, msg) -> {
            done[0] = true;
            done[1] = ok;
        });
        Wait.until(() -> done[0], 10000);
        if (!done[1]) throw new AssertionError("config not loaded");
    }

    /** The app's analytics events of this test with that name. */
    static List<JSONObject> events(String name) {
        List<JSONObject> all = sdk().getTrackedEvents();
        List<JSONObject> found = new ArrayList<>();
        // Only events after eventMark are scanned; each match adds its properties object, or null
        // from optJSONObject when it has none.
        for (JSONObject e : all.subList(eventMark, all.size())) {
            if (name.equals(e.optString("#event_name"))) found.add(e.optJSONObject("properties"));
        }
        return found;
    }

    /** Launches the app, accepts the privacy terms and grants what it asks for, as a user does. */
    static WelcomeActivity launchSplash() {
        // setup drives the activity through create, start and resume, after which the looper runs
        // what those steps posted.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by its fragment tag, and the test fails here if the splash did
        // not show it.
        AppPrivacyDialog privacy = (AppPrivacyDialog) welcome.getSupportFragmentManager().findFragmentByTag("app_privacy");
        assertNotNull(privacy);
        privacy.getDialog().findViewById(R.id.tv_accept).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric runs the splash's 8 s progress animation to its end at once; its frames stay
        // still from here on, so the splash's own 8 s timer decides as on a device.
        ShadowChoreographer.setPaused(true);
        // If the splash asked for permissions, all of them are granted in the shadow app and the
        // result is delivered with every entry set to granted.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return welcome;
    }

    /**
     * A request carrying only the space name.
     */
    static MagnetRequest req(String space) {
        return new MagnetRequest.Builder(space).build();
    }

    /** Records what a full-screen ad reports, in order. */
    static class Seen extends InterstitialAdCallback {
        /**
         * Entries are appended in arrival order: "fail", "show", "close", and for rewarded ads
         * "reward true" or "reward false".
         */
        final List<String> list = new ArrayList<>();
        /**
         * The response last passed to onSuccess; null until one arrives.
         */
        AdResponse response;

        @Override
        public void onSuccess(AdResponse r) {
            response = r;
        }

        @Override
        public void onFail() {
            list.add("fail");
        }

        @Override
        public void onAdShow(HashMap<String, Object> info) {
            list.add("show");
        }

        @Override
        public void onAdClosed(HashMap<String, Object> info) {
            list.add("close");
        }

        /**
         * True once the ad has closed or failed, the two ways a full-screen ad ends.
         */
        boolean ended() {
            return list.contains("close") || list.contains("fail");
        }
    }

    /**
     * Forwards every callback to one Seen, so rewarded and interstitial tests read the same
     * ordered list.
     */
    static class SeenReward extends RewardEarnedCallback {
        final Seen seen = new Seen();

        @Override
        public void onFail() {
            seen.onFail();
        }

        @Override
        public void onAdShow(HashMap<String, Object> info) {
            seen.onAdShow(info);
        }

        @Override
        public void onAdClosed(HashMap<String, Object> info) {
            seen.onAdClosed(info);
        }

        @Override
        public void onRewardEarned(boolean earned) {
            seen.list.add("reward " + earned);
        }
    }

    /** A test data file under src/test/resources/ads. */
    static String resource(String name) throws java.io.IOException {
        // getResourceAsStream gives null for a missing file, so a wrong name fails with
        // NullPointerException at readAllBytes.
        try (java.io.InputStream in = AdTestEnv.class.getResourceAsStream("/ads/" + name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The backend's ad spaces reach AdcManager the way every splash fetches them. */
    static void loadAppSpaces(BackendServer server) throws Exception {
        // The space list is served first, then the load is started, and the test waits until the
        // space status reads 2.
        server.answer("/space/list", resource("space-list.json"));
        AppStartupManager.getInstance().loadAdSpaces();
        Wait.until(() -> AppStartupManager.getInstance().getAdSpaceStatus() == 2, 10000);
    }

    /** The own-network ad whose H5 page is loading: its 15 s preload timer waits on the main looper. */
    static BpBaseAd loadingBpAd() {
        // Polls real time until a message posted by a BpBaseAd is waiting on the main looper.
        BpBaseAd[] found = new BpBaseAd[1];
        Wait.until(() -> (found[0] = findLoadingBpAd()) != null, 10000);
        return found[0];
    }

    private static BpBaseAd findLoadingBpAd() {
        // Walks the queue's pending messages through its private mMessages head and each message's
        // next link, holding the queue's monitor while it reads.
        android.os.MessageQueue queue = android.os.Looper.getMainLooper().getQueue();
        try {
            synchronized (queue) {
                for (Object m = get(queue, android.os.MessageQueue.class, "mMessages"); m != null; m = get(m, android.os.Message.class, "next")) {
                    Runnable r = ((android.os.Message) m).getCallback();
                    // A runnable whose class is nested directly in BpBaseAd carries its ad in the
                    // this$0 field the compiler adds to inner classes.
                    if (r != null && r.getClass().getEnclosingClass() == BpBaseAd.class) {
                        return (BpBaseAd) get(r, r.getClass(), "this$0");
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure fails the test rather than passing as "not found".
            throw new AssertionError(e);
        }
        // Null when no such message is pending, which makes loadingBpAd poll again.
        return null;
    }

    private static ThinkingAnalyticsSDK sdk() {
        // The shared SDK instance for the app's own appId and serverUrl, the same one the app's
        // analytics writes to.
        return ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(RuntimeEnvironment.getApplication(),
                ThinkingAnalytics.appId, ThinkingAnalytics.serverUrl));
    }

    /**
     * Looks the field up on exactly the given type, not its superclasses; a null target reads a
     * static field.
     */
    static Object get(Object target, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Looks the field up on the target's runtime class only, so the field must be declared
        // there rather than inherited.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
