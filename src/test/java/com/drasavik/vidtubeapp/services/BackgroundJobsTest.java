package com.drasavik.vidtubeapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.download.sample.test.TestMachineActivity;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.MainApplication;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.DownloadActivity;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.fcm.VidtuFcmMessageService;
import com.drasavik.vidtubeapp.flat.ViewModleMain;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.ui.dialog.DownloadSpeedDialog;
import com.drasavik.vidtubeapp.ui.player.MusicPlayerActivity;
import com.drasavik.vidtubeapp.ui.player.VideoPlayerActivity;
import com.drasavik.vidtubeapp.update.GoogleUpgradeManager;
import com.drasavik.vidtubeapp.update.InAppUpdateManager;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.download2.DownloadController;
import app.download2.DownloadListener;
import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;
import backend.BackendServer;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;
import stats.ThinkingAnalytics;
import testutil.FreshProcess;
import testutil.TestBackend;
import testutil.Wait;

/** The parts that run in the background or outside the main screens, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Application app;
    private BackendServer server;

    /** A new process: the once-per-process startup work runs again, as it does when Android starts the app. */
    public static class FreshProcessApp extends MainApplication {
        @Override
        public void onCreate() {
            // Runs before super.onCreate, so the reset is in place when MainApplication's startup
            // runs.
            FreshProcess.startupNotRun();
            super.onCreate();
        }
    }

    /** A new process on a device whose Play Store knows a paid (preload) install referrer. */
    public static class PlayStoreDeviceApp extends FreshProcessApp {
        @Override
        public void onCreate() {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            store.versionCode = 80837300;
            // Registers the Play Store package, its referrer service and the service's intent
            // filter, so an intent for BIND_GET_INSTALL_REFERRER_SERVICE resolves to that
            // component.
            shadowOf(getPackageManager()).installPackage(store);
            ComponentName referrer = new ComponentName("com.android.vending",
                    "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
            shadowOf(getPackageManager()).addServiceIfNotPresent(referrer);
            shadowOf(getPackageManager()).addIntentFilterForService(referrer,
                    new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
            Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(referrer);
            // bindService with this exact intent then connects to the stub below, whose c answers
            // every request with a bundle carrying the preload referrer.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, referrer,
                    new IGetInstallReferrerService.Stub() {
                        @Override
                        public Bundle c(Bundle request) {
                            Bundle answer = new Bundle();
                            answer.putString("install_referrer", "utm_source=play-auto-installs&utm_medium=preload");
                            return answer;
                        }
                    });
            // super.onCreate runs last, after the fake store is in place, so anything startup
            // binds to already resolves.
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started first; tearDown stops it after every test.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        FreshProcess.activityTracking(app);
        // The app's start loads the download list in the background: let it finish first.
        Wait.until(() -> LocalMediaCache.getInstance().loaded.get(), 10000);
        // Downloads and saved videos are cleared only after the load finishes, so it cannot refill
        // them; the tests then see only what they add.
        FreshProcess.noDownloadsRunning();
        LocalMediaCache.getInstance().videoFiles.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void floatingWindowShowsRunningDownloadWhileAppIsInBackground() {
        // Grants the draw-over-apps permission the floating window needs.
        ShadowSettings.setCanDrawOverlays(true);
        VideoFile video = new VideoFile("float-1");
        video.setTitle("Running clip");
        video.setFormat("mp4");
        video.setDownloadUrl(server.url() + "clip.mp4");
        DownloadFile file = DownloadFile.newDownloadFile(video);
        // 30 KB of 120 KB gives the 25 asserted as the panel's opening progress.
        file.setSourceSize(120 * 1024);
        file.setDownloadedSize(30 * 1024);
        DownloadCache.getInstance().addDownload(file);
        VideoFile saved = new VideoFile("saved-1");
        saved.setTitle("Saved clip");
        saved.setFilePath(app.getFilesDir() + "/saved.mp4");
        // 3 * 1024 * 1024 bytes is shown as 3.00M.
        saved.setSize(3 * 1024 * 1024);
        LocalMediaCache.getInstance().addVideo(saved);

        ActivityController<TestMachineActivity> screen = Robolectric.buildActivity(TestMachineActivity.class).setup();
        // Pausing and stopping the only activity puts the app in the background, which must start
        // SuspendwindowService.
        screen.pause().stop();
        Intent started = nextService(true, SuspendwindowService.class);
        assertNotNull(started);

        // Created with the recorded intent but not started; the overlay is expected from create
        // alone.
        ServiceController<SuspendwindowService> service = Robolectric.buildService(SuspendwindowService.class, started).create();
        WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        View window = overlay(wm);
        assertNotNull(window);

        // A drag moves the window down and is no tap.
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        // Down at y 10 and up at y 70 is a 60 pixel move, so the window's y grows by 60 and the
        // panel stays hidden.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 70, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 70, 0));
        assertEquals(y + 60, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
        View panel = window.findViewById(R.id.rl_downloading);
        assertEquals(View.GONE, panel.getVisibility());

        tap(window);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Running clip", ((TextView) window.findViewById(R.id.ing_video_title)).getText().toString());
        ProgressBar bar = window.findViewById(R.id.pb_progress);
        assertEquals(25, bar.getProgress());
        // Progress as the download controller reports it reaches the open panel.
        for (DownloadListener l : new ArrayList<>(DownloadController.getInstance().listeners)) {
            l.onDownloadProgress(file, 90 * 1024, 120 * 1024);
        }
        assertEquals(75, bar.getProgress());
        assertEquals("Saved clip", ((TextView) window.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("3.00M", ((TextView) window.findViewById(R.id.tv_video_size)).getText().toString());

        // The panel starts MainActivity marked as coming from the floating window; Robolectric
        // only records the start, so the test builds the activity and checks that it opens on page
        // index 2.
        panel.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("flat_window", open.getStringExtra("it_from"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.vp_main_home)).getCurrentItem());

        // Closing the panel removes one download listener from the controller.
        int listeners = DownloadController.getInstance().listeners.size();
        tap(window);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(listeners - 1, DownloadController.getInstance().listeners.size());

        // Coming back to the foreground must stop the service, and destroying the service removes
        // the window.
        screen.start();
        assertNotNull(nextService(false, SuspendwindowService.class));
        service.destroy();
        assertNull(overlay(wm));
    }

    @Test
    public void accessibilityOverlayFollowsTheFlag() {
        ServiceController<WorkAccessibilityService> controller = Robolectric.buildService(WorkAccessibilityService.class).create();
        WorkAccessibilityService service = controller.get();
        // Robolectric does not connect an accessibility service on create, so the connection
        // callback is called directly.
        service.onServiceConnected();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertNull(overlay(wm));

        ViewModleMain.flagLiveData.setValue(true);
        ShadowLooper.idleMainLooper();
        // The overlay helper finds this window as well, so this layout also contains
        // rl_downloading.
        View window = overlay(wm);
        assertNotNull(window);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                ((WindowManager.LayoutParams) window.getLayoutParams()).type);

        // Turning the flag off removes the window without idling the looper, and it leaves the
        // shared flag off for later tests.
        ViewModleMain.flagLiveData.setValue(false);
        assertNull(overlay(wm));
        controller.destroy();
    }

    @Test
    public void newPushTokenIsStoredAndUploadedOnce() {
        // The action and token extra that FirebaseMessagingService turns into an onNewToken call.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1");
        Robolectric.buildService(VidtuFcmMessageService.class, token).create().startCommand(0, 1);

        SharedPreferences prefs = app.getSharedPreferences("FCM_TOKEN", 0);
        assertEquals("push-token-1", prefs.getString("FCM_TOKEN", null));
        Wait.until(() -> prefs.getBoolean("IS_UPLOADED", false), 10000);
        List<String> posted = server.posted("/fcm/registryToken");
        assertEquals(1, posted.size());
        // The body is the failure message; the quotes check that the token appears as a JSON
        // string value.
        assertTrue(posted.get(0), posted.get(0).contains("\"push-token-1\""));
    }

    @Test
    @Config(application = FreshProcessApp.class)
    public void receiversRegisteredAtStartTurnBroadcastsIntoEvents() {
        // Receivers are registered during startup, so broadcasts are sent only after startup
        // reports itself initialized.
        Wait.until(() -> AppStartupManager.getInstance().isInitialized(), 10000);
        List<String> events = new ArrayList<>();
        Observer<Object> shared = o -> events.add("boost_share_app");
        Observer<Object> stop = o -> events.add("notification_service_stop_foreground");
        // observeForever has no lifecycle owner, so both observers are removed in finally, or they
        // would outlive the test.
        LiveEventBus.get("boost_share_app").observeForever(shared);
        LiveEventBus.get("notification_service_stop_foreground").observeForever(stop);
        try {
            app.sendBroadcast(new Intent("notification.vidtube.shared"));
            app.sendBroadcast(new Intent("notification.vidtube.exit"));
            Wait.until(() -> events.size() == 2, 5000);
            // Each broadcast maps to one event, and the order is kept: shared, then exit.
            assertEquals(List.of("boost_share_app", "notification_service_stop_foreground"), events);
        } finally {
            LiveEventBus.get("boost_share_app").removeObserver(shared);
            LiveEventBus.get("notification_service_stop_foreground").removeObserver(stop);
        }
    }

    @Test
    public void networkChangeRestartsTheIntervalAdTimer() throws Exception {
        // The ad spaces could not be had (server down): state 3.
        server.stop();
        // Reset so that the wait for 3 reflects this failed load rather than a value left from
        // startup.
        AppStartupManager.getInstance().adSpaceStatus = 0;
        AppStartupManager.getInstance().loadAdSpaces();
        Wait.until(() -> AppStartupManager.getInstance().getAdSpaceStatus() == 3, 10000);
        // Restarted so the reload after the network change can reach a server; the field now holds
        // this instance.
        server = TestBackend.start();

        Robolectric.buildActivity(MainActivity.class).setup();
        // A connected Wi-Fi network is made active and announced with CONNECTIVITY_ACTION while
        // MainActivity is up; the ad-space status must then reach 2.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> AppStartupManager.getInstance().getAdSpaceStatus() == 2, 10000);
    }

    @Test
    public void updateCheckUsesFetchedStrategyAsksPlayAndOffersReload() throws Exception {
        GoogleUpgradeManager upgrades = GoogleUpgradeManager.getInstance();
        // A cleared strategy and a zero last-check time leave nothing cached and make the check
        // due.
        upgrades.persistStrategy(null);
        upgrades.setLastCheckTime(0);
        server.answer("/updateManagement/check",
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"type\":0,\"frequency\":1,\"versionCode\":308,\"versionName\":\"3.0.8\"}}");
        AppStartupManager.getInstance().adSpaceStatus = 0;
        // Loading ad spaces also fetches the update strategy, which is stored under infoKey.
        AppStartupManager.getInstance().loadAdSpaces();
        Wait.until(() -> PrefsUtils.getString2(upgrades.infoKey, "").contains("308"), 10000);
        assertEquals(308, upgrades.getStrategy().getVersionCode());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the paused main looper 1100 ms, so work MainActivity posted with a delay runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The daily prompt was taken now; Play is asked (and, with no Play Store here, fails).
        assertTrue(System.currentTimeMillis() - upgrades.getLastCheckTime() < 60000);
        // Read by field name through reflection.
        InAppUpdateManager update = ReflectionHelpers.getField(main, "inAppUpdateManager");
        assertNotNull(update);
        assertEquals(AppUpdateType.FLEXIBLE, update.updateType);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Play reports the flexible update as downloaded: the app offers a reload.
        update.installStateListener.onStateUpdate(InstallState.zza(InstallStatus.DOWNLOADED, 100, 100, 0, app.getPackageName()));
        ShadowLooper.idleMainLooper();
        DialogFragment reload = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpgradeDialog");
        assertNotNull(reload);
        // Reload closes the dialog and leaves the activity running.
        reload.getDialog().findViewById(R.id.tv_reload).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(application = PlayStoreDeviceApp.class)
    public void installReferrerFromPlaySetsPaidNetwork() {
        // The referrer arrives asynchronously through the bound stub, so the test polls the super
        // properties of the SDK instance built from the app's own appId and server URL.
        ThinkingAnalytics.getInstance().init(app);
        Wait.until(() -> "pai".equals(ThinkingAnalyticsSDK.sharedInstance(
                TDConfig.getInstance(app, ThinkingAnalytics.appId, ThinkingAnalytics.serverUrl))
                .getSuperProperties().optString("ad_network_name")), 10000);
    }

    @Test
    public void guideTakesUserToVendorOverlayPermissionPage() {
        // The manufacturer decides which vendor permission page the guide opens.
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_my_files).performClick();
        // The guide appears after a delay, so the main looper clock is advanced 1100 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("guide_float_dialog");
        assertNotNull(guide);

        // The first press opens the vendor permissions editor for this package and turns the go
        // label into close; a second press dismisses the dialog.
        guide.getDialog().findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.permcenter.permissions.PermissionsEditorActivity", page.getComponent().getClassName());
        assertEquals(app.getPackageName(), page.getStringExtra("extra_pkgname"));
        assertEquals(app.getString(R.string.close), ((TextView) guide.getDialog().findViewById(R.id.go)).getText().toString());

        guide.getDialog().findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("guide_float_dialog"));
    }

    @Test
    public void debugScreenButtonsDownloadPlayAndShowSpeed() {
        // The player service is created before the screen and destroyed once the checks are done.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        for (String url : new String[]{
                "https://source.example/group10/M00/06/16/f695de93dcf0471aa446883406c63dfd.mp3",
                "https://source.example/group10/M00/06/23/ff66023f499946cd8f2ccb571467c6af.mp3"}) {
            // Without a MediaInfo for a data source, ShadowMediaPlayer cannot prepare it; each
            // track is given a 60000 ms duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        TestMachineActivity screen = Robolectric.buildActivity(TestMachineActivity.class).setup().get();

        screen.findViewById(R.id.test_download).performClick();
        DownloadFile queued = DownloadCache.getInstance().getDownloading(TestMachineActivity.testId);
        assertNotNull(queued);
        assertEquals("title_video", queued.getTitle());
        // A second press adds no second download for the same test id.
        screen.findViewById(R.id.test_download).performClick();
        assertEquals(1, DownloadCache.getInstance().getDownloadingCount());

        screen.findViewById(R.id.test_video_play).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PlaylistManager.getInstance().getCurrentFile().getDownloadUrl().startsWith("http://hls.stream.example/"));

        screen.findViewById(R.id.test_music_play).performClick();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("title_music_1", PlaybackManager.getInstance().getPlaylist().getSelectedTrack().getTitle());

        screen.findViewById(R.id.test_accelerate).performClick();
        ShadowLooper.idleMainLooper();
        // A throwaway instance only supplies the tag the dialog is shown under.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(
                new DownloadSpeedDialog().getDialogTag()));
        player.destroy();
        // The test download's host is a placeholder: stop it rather than leave it retrying.
        DownloadController.getInstance().deleteDownloads(new ArrayList<>(List.of(queued)));
    }

    @Test
    public void drmTestPageOpensItsWebView() {
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("https://www.webgames.example/sense/index.html?wvt=1&format=2", web.getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        // The page's request for protected media (DRM) is granted; any other request is refused.
        List<String> answers = new ArrayList<>();
        // Sends one request per resource; each anonymous PermissionRequest records whether the
        // client granted or denied it, and grant notes the first resource passed.
        for (String resource : new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, PermissionRequest.RESOURCE_VIDEO_CAPTURE}) {
            web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return Uri.parse("https://www.webgames.example/");
                }

                @Override
                public String[] getResources() {
                    return new String[]{resource};
                }

                @Override
                public void grant(String[] resources) {
                    answers.add("grant " + resources[0]);
                }

                @Override
                public void deny() {
                    answers.add("deny " + resource);
                }
            });
        }
        assertEquals(List.of("grant " + PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                "deny " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    /** The next started (or stopped) service intent for that class, skipping others the app started. */
    private Intent nextService(boolean started, Class<?> cls) {
        Intent i;
        // Pops Robolectric's queue of started or stopped service intents until one names cls;
        // intents skipped on the way are consumed and gone. Returns null when none match.
        while ((i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The window added with the floating layout, if any. */
    private static View overlay(WindowManager wm) {
        // Looks among the views added through the shadow window manager for one that contains
        // rl_downloading; the floating and accessibility windows both do.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.rl_downloading) != null) {
                return v;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // Down and up at the same point 50 ms apart make a tap; View posts the click on ACTION_UP,
        // so the looper is idled for the click to run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }
}
