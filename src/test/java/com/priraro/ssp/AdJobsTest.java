/*
 * Runs the ad library's flows against a local BackendServer: the config fetch at start, open-ad
 * and interstitial shows, the interval chain, rewarded boosts, banner clicks, an H5 creative
 * driven through its JavaScript bridge, DNS-over-HTTPS caching, the privacy page and event
 * uploads. setUp starts the server, serves the creative image and resets process state through
 * AdTestEnv. A test that needs a different answer sets it before init so the library reads it.
 * Robolectric only queues the activities an ad starts, so tests catch each intent from the
 * starter's shadow and build, pause, resume and destroy the screens by hand in stack order.
 */
package com.priraro.ssp;

import static com.priraro.ssp.AdTestEnv.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarinex.base.util.NetworkUtil;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.WelcomeActivity;
import com.drasavik.vidtubeapp.ui.dialog.AppPrivacyDialog;
import com.priraro.ssp.dns.CachedAddress;
import com.priraro.ssp.dns.DnsResolverCache;
import com.priraro.ssp.dns.HttpDnsResolver;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.nativeads.BpInterstitialAd;
import com.priraro.ssp.process.AdCallback;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.ui.AdJsBridge;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.vw.BPInterstitialAdActivity;
import com.priraro.ssp.ui.vw.BPOpenAdActivity;
import com.priraro.ssp.ui.vw.GoAdSenseInterstitialActivity;
import com.priraro.ssp.ui.vw.WebViewCommonActivity;
import com.priraro.ssp.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import app.ads.AdTriggerManager;
import app.ads.BoostManager;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import testutil.TestBackend;
import testutil.Wait;

/** The ad library's jobs, each from the app's start with the config and creatives the stubs server serves. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Image bytes served at the banner creative path, decoded once from the base64 literal.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        server.answer("/creative/banner.png", PNG);
        AdTestEnv.freshProcess();
    }

    @After
    public void tearDown() {
        // Puts the frame clock back to unpaused so a paused state doesn't carry into the next
        // test.
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    /**
     * Reads MagnetCore's private initialized flag by field name and sets it false, so the next
     * splash start or trigger runs init again.
     */
    private static void notInitialized() throws Exception {
        ((AtomicBoolean) AdTestEnv.get(MagnetCore.getInstance(), MagnetCore.class, "initialized")).set(false);
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, so countdowns and
     * intervals pass without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ActivityController<MainActivity> mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits for the next screen the activity starts. */
    private static Intent next(Activity from) {
        // Started activities are only recorded, so this polls for up to 10 seconds until one is
        // queued, then takes it off the queue.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The intent of the given screen among those the activity started. */
    private static Intent started(Activity from, Class<?> screen) {
        // Drains the started-activity queue until a matching component appears. Intents queued
        // ahead of the match are discarded, and null comes back if nothing matches.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The interstitial screen over the main screen: shown, then closed by its close button. */
    private static void showAndClose(ActivityController<MainActivity> main) {
        Intent intent = next(main.get());
        assertEquals(BPInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen pauses before the ad screen is built and resumes only after the close,
        // as it would under a real ad screen.
        main.pause();
        ActivityController<BPInterstitialAdActivity> ad = Robolectric.buildActivity(BPInterstitialAdActivity.class, intent).setup();
        ad.get().findViewById(R.id.adc_close).performClick();
        ad.pause();
        main.resume();
        ad.stop().destroy();
    }

    /**
     * Builds the bridge call's JSON by hand: ncmd names the command, and rest must begin with a
     * comma when it adds fields. The looper is then idled so replies posted to the page have run.
     */
    private static void bridge(AdWebView page, String ncmd, String rest) {
        ((AdJsBridge) shadowOf(page).getJavascriptInterface("UWNC")).callAndroid("{\"ncmd\": \"" + ncmd + "\"" + rest + "}");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initFromTheSplashFetchesTheConfigAndPreloadsWhenTheNetworkIsAvailable() throws Exception {
        notInitialized();
        WelcomeActivity splash = AdTestEnv.launchSplash();
        // Init counts as done when Magnet reports it and the splash has moved on; the first config
        // query must carry the app id.
        Wait.until(() -> Magnet.isAdInitialized() && splash.isFinishing(), 10000);
        assertTrue(server.queries("/ad/config").get(0).contains("appId=MAGNET_APP_ID"));
        assertEquals("vt-interval", MediationManager.getInstance().getGroupConfig("mg-interval").getSpaceName());

        // A trigger before init fails at once and starts the init in the background.
        notInitialized();
        AdTestEnv.Seen seen = new AdTestEnv.Seen();
        assertFalse(Magnet.triggerInterstitialAd(splash, req("mg-interval"), seen));
        assertEquals(Arrays.asList("fail"), seen.list);
        Wait.until(() -> Magnet.isAdInitialized() && server.queries("/ad/config").size() == 2, 10000);

        // Nothing is cached while the network is down. Reporting it available starts the preload
        // that fills the mg-interval cache.
        assertFalse(Magnet.getAdCacheResult("mg-interval").hasAdCache());
        AdTestEnv.networkAvailable();
        Wait.until(() -> Magnet.getAdCacheResult("mg-interval").hasAdCache(), 10000);
    }

    @Test
    public void startupAdShowsOverTheSplashThenTheMainScreenAndClosesAfterItsCountdown() throws Exception {
        AdTestEnv.initMagnet();
        AdTestEnv.loadAppSpaces(server);
        WelcomeActivity splash = AdTestEnv.launchSplash();
        Wait.until(splash::isFinishing, 10000);
        // started() discards intents queued ahead of its match, so looking up the open ad before
        // the main screen also checks that the open ad was started first.
        Intent open = started(splash, BPOpenAdActivity.class);
        assertNotNull(started(splash, MainActivity.class));

        ActivityController<BPOpenAdActivity> screen = Robolectric.buildActivity(BPOpenAdActivity.class, open).setup();
        BPOpenAdActivity ad = screen.get();
        assertEquals("Sample ad", ((TextView) ad.findViewById(R.id.adc_tv_title)).getText().toString());
        // One impression once the screen is set up; the CTA click opens the ad's target address
        // and records one click.
        assertEquals(1, AdTestEnv.events("ad_impression").size());
        ad.findViewById(R.id.adc_btn_cta).performClick();
        assertEquals("https://www.example.com/", shadowOf(ad).getNextStartedActivity().getDataString());
        assertEquals(1, AdTestEnv.events("ad_click").size());

        // Six seconds of looper time runs out the countdown and finishes the ad screen; ad_close
        // is checked after the screen is torn down.
        idle(6000);
        assertTrue(ad.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(1, AdTestEnv.events("ad_close").size());
    }

    @Test
    public void startupAdGivesUpAfterEightSecondsWhenNothingFills() throws Exception {
        // An H5 creative whose page never reports that it loaded.
        server.answer("/ad/media", "{\"ad\": {\"adId\": \"7\", \"materialType\": 4, \"adCreativeType\": 6}}");
        AdTestEnv.initMagnet();
        AdTestEnv.loadAppSpaces(server);
        WelcomeActivity splash = AdTestEnv.launchSplash();
        // After the one media request, the splash is still waiting at 7 seconds and has given up
        // by 8.1, then opens the main screen.
        Wait.until(() -> server.queries("/ad/media").size() == 1, 10000);
        idle(7000);
        assertFalse(splash.isFinishing());
        idle(1100);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intervalChainRestartsOnNetworkChangeAndScenesAndBoostShowTheirAds() throws Exception {
        AdTestEnv.initMagnet();
        // The space list answers with code 500, startup settles at space status 3, and the main
        // screen gets no ad in 2 seconds.
        server.answer("/space/list", "{\"code\": 500, \"msg\": \"down\"}");
        AppStartupManager.getInstance().loadAdSpaces();
        Wait.until(() -> AppStartupManager.getInstance().getAdSpaceStatus() == 3, 10000);
        ActivityController<MainActivity> main = mainScreen();
        idle(2000);
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // The spaces come back; a network change restarts the interval chain at once.
        server.answer("/space/list", AdTestEnv.resource("space-list.json"));
        // The connectivity broadcast alone restarts the chain with the spaces now served, and the
        // ad shows without any looper time passing first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        showAndClose(main);
        assertEquals(1, AdTestEnv.events("ad_close").size());
        // After a close nothing shows at 29 seconds, and the next ad comes by 30.
        idle(29000);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        idle(1000);
        showAndClose(main);

        // A scene's interstitial.
        AdTriggerManager.getInstance().triggerInterstitial(main.get(), "vt-play");
        showAndClose(main);
        assertEquals(3, AdTestEnv.events("ad_close").size());

        // A download boost by a rewarded ad: the reward calls the boost back.
        String[] boosted = new String[1];
        // The boost callback gets ok and type; boosted[0] joins them, so it reads "true rewarded"
        // once the rewarded ad's reward arrives.
        BoostManager.getInstance().onBoostRequest(main.get(), "vt-download-speed", (ok, type) -> boosted[0] = ok + " " + type);
        Wait.until(() -> boosted[0] != null, 10000);
        assertEquals("true rewarded", boosted[0]);
        assertEquals(4, AdTestEnv.events("ad_close").size());
        // The newest ad_cache event carries the scene download_speed.
        List<JSONObject> cache = AdTestEnv.events("ad_cache");
        assertEquals("download_speed", cache.get(cache.size() - 1).optString("scene"));
    }

    @Test
    public void cachedAdShowsFirstOnceOnlyOneAtATimeAndNotOverAnAdScreenThenTheCacheRefills() throws Exception {
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        UniformAd[] cached = new UniformAd[1];
        // Caches one mg-interval ad and keeps a reference to it, then counts the media requests so
        // far so that the refill can be spotted.
        Magnet.startAdCachingProcess(req("mg-interval"), new AdCacheCallback() {
            @Override
            public void onCacheProcessFinished(boolean ok, UniformAd ad, int code, String message) {
                cached[0] = ad;
            }
        });
        Wait.until(() -> cached[0] != null, 10000);
        int requests = server.queries("/ad/media").size();

        AdTestEnv.Seen shown = new AdTestEnv.Seen();
        // The first trigger uses the cached ad. A second trigger for another space, made while the
        // first ad is under way, returns false.
        assertTrue(Magnet.triggerInterstitialAd(main.get(), req("mg-interval"), shown));
        assertFalse(Magnet.triggerInterstitialAd(main.get(), req("mg-play"), new InterstitialAdCallback()));
        Intent intent = next(main.get());
        // assertSame: the shown ad is the very object that was cached.
        assertSame(cached[0], shown.response.getUniformAd());
        main.pause();
        ActivityController<BPInterstitialAdActivity> ad = Robolectric.buildActivity(BPInterstitialAdActivity.class, intent).setup();
        // A trigger from the ad screen itself is refused too.
        assertFalse(Magnet.triggerInterstitialAd(ad.get(), req("mg-play"), new InterstitialAdCallback()));

        // The refill after the show caches a new ad, never the one on screen.
        Wait.until(() -> server.queries("/ad/media").size() > requests && Magnet.getAdCacheResult("mg-interval").hasAdCache(), 10000);
        // The refilled cache must not hold the ad on screen.
        assertFalse(Magnet.getAdCacheResult("mg-interval").getUniformAdList().contains(cached[0]));
        ad.get().findViewById(R.id.adc_close).performClick();
        ad.pause().stop().destroy();
        main.resume();
        // Once the ad screen is gone and the main screen has resumed, full-screen ads can be
        // triggered again.
        assertTrue(Magnet.canTriggerFullScreenAd(FullScreenAdFormat.INTERSTITIAL));
    }

    @Test
    public void ownNetworkH5PageTalksThroughTheBridgeAndItsClickOpensTheAdAction() throws Exception {
        // The served ad's target url is the local server's landing path and its title is Landing;
        // both come back as extras on the screen the click opens.
        server.answer("/ad/media", "{\"ad\": {\"adId\": \"9\", \"materialType\": 5, \"adCreativeType\": 6, \"adTitle\": \"Rich\","
                + " \"adTargetRA\": {\"type\": 2, \"url\": \"" + server.url() + "landing\", \"title\": \"Landing\"}}}");
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        assertTrue(Magnet.triggerInterstitialAd(main.get(), req("mg-interval"), new InterstitialAdCallback()));
        AdWebView page = ((BpInterstitialAd) AdTestEnv.loadingBpAd()).getWebView();
        // Each request names a callbackWcmd, and the reply is loaded into the page as a
        // javascript: call to UWNC.callH5 carrying that wcmd.
        bridge(page, "GetSystemInfo", ", \"callbackWcmd\": \"sys\"");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:UWNC.callH5({\"wcmd\":\"sys\""));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("deviceInfo"));
        bridge(page, "GetAdInfo", ", \"callbackWcmd\": \"info\"");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("Rich"));

        // Reporting LOADED through the bridge leads to the interstitial screen being started.
        bridge(page, "AdStatusChange", ", \"nparams\": {\"status\": \"LOADED\"}");
        Intent intent = next(main.get());
        main.pause();
        ActivityController<BPInterstitialAdActivity> ad = Robolectric.buildActivity(BPInterstitialAdActivity.class, intent).setup();
        assertEquals(1, AdTestEnv.events("ad_impression").size());
        bridge(page, "AdImpress", "");
        bridge(page, "AdClick", "");
        // AdClick opens the in-app web screen with the target's url and title as extras.
        Intent landing = started(ad.get(), WebViewCommonActivity.class);
        assertEquals(server.url() + "landing", landing.getStringExtra("url_key"));
        assertEquals("Landing", landing.getStringExtra("title_key"));
        assertEquals(1, AdTestEnv.events("ad_click").size());
    }

    @Test
    public void everyNetworkWrapperShowsOverItsSdkAndReportsImpressionRewardAndClose() throws Exception {
        // Replaces the default config with one from resources that defines the network spaces used
        // below.
        server.answer("/ad/config", AdTestEnv.resource("networks-config.json"));
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        String[] spaces = {"n-go", "n-fb", "n-max", "n-mg", "n-ut", "n-vg", "n-cb", "n-ac"};
        for (String space : spaces) {
            AdTestEnv.Seen seen = new AdTestEnv.Seen();
            assertTrue(space, Magnet.triggerInterstitialAd(main.get(), req(space), seen));
            // Each ad must end, close included, before the next trigger, and the callback must
            // hear exactly show then close.
            Wait.until(seen::ended, 10000);
            assertEquals(space, Arrays.asList("show", "close"), seen.list);
        }
        List<JSONObject> impressions = AdTestEnv.events("ad_impression");
        // Impressions are recorded in trigger order, one per space.
        for (int i = 0; i < spaces.length; i++) {
            assertEquals(spaces[i], impressions.get(i).optString("ad_space_id"));
        }

        // Rewarded: Ad Manager over its SDK, and an AdSense page that reports the reward itself.
        assertEquals(Arrays.asList("show", "reward true", "close"), reward(main.get(), "n-goam", null));
        assertEquals(Arrays.asList("show", "reward true", "close"), reward(main.get(), "n-mgr", null));
        // Index spaces.length + 1 is the second rewarded impression, the one after n-goam's.
        assertEquals("n-mgr", AdTestEnv.events("ad_impression").get(spaces.length + 1).optString("ad_space_id"));
        // The AdSense page drives everything itself: LOADED starts its screen, then reward, a
        // tracking event and close come through the bridge, and the close finishes the screen.
        assertEquals(Arrays.asList("show", "reward true", "close"), reward(main.get(), "n-adsense", page -> {
            bridge(page, "AdStatusChange", ", \"nparams\": {\"status\": \"LOADED\"}");
            ActivityController<GoAdSenseInterstitialActivity> screen =
                    Robolectric.buildActivity(GoAdSenseInterstitialActivity.class, next(main.get())).setup();
            bridge(page, "UserEarnedReward", "");
            bridge(page, "AdTrackEvent", ", \"nparams\": {\"event\": \"h5_play\"}");
            bridge(page, "AdClose", "");
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
        }));
    }

    /** Shows a rewarded ad; a web page, if any, is played by the given step once it is loading. */
    private static List<String> reward(MainActivity main, String space, Consumer<AdWebView> page) {
        AdTestEnv.SeenReward seen = new AdTestEnv.SeenReward();
        assertTrue(space, Magnet.triggerRewardedAd(main, req(space), seen));
        if (page != null) {
            // A web creative is added to the activity's ad container; the step gets the
            // container's first child once there is one.
            ViewGroup pool = SystemUtils.getAdContainer(main);
            Wait.until(() -> pool.getChildCount() > 0, 10000);
            page.accept((AdWebView) pool.getChildAt(0));
        }
        // Returns the order the callback heard once the ad has ended.
        Wait.until(seen.seen::ended, 10000);
        return seen.seen.list;
    }

    @Test
    public void paidEventsOfTheNetworksReachTheAppsRevenueEvents() throws Exception {
        server.answer("/ad/config", AdTestEnv.resource("networks-config.json"));
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        for (String space : new String[]{"n-go", "n-max"}) {
            AdTestEnv.Seen seen = new AdTestEnv.Seen();
            Magnet.triggerInterstitialAd(main.get(), req(space), seen);
            Wait.until(seen::ended, 10000);
        }
        // One revenue event per shown wrapper, in trigger order, each reporting 0.001; the first
        // is in USD.
        List<JSONObject> revenue = AdTestEnv.events("ad_revenue");
        assertEquals(2, revenue.size());
        assertEquals("n-go", revenue.get(0).optString("ad_space_id"));
        assertEquals("0.001", revenue.get(0).optString("ad_revenue"));
        assertEquals("USD", revenue.get(0).optString("ad_currency_code"));
        assertEquals("n-max", revenue.get(1).optString("ad_space_id"));
        assertEquals("0.001", revenue.get(1).optString("ad_revenue"));
    }

    @Test
    public void bpBannerBodyTapOpensItsTargetAndRecordsTheClick() throws Exception {
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        AdResponse[] filled = new AdResponse[1];
        Magnet.triggerBannerAd(main.get(), req("mg-banner"), new AdCallback() {
            @Override
            public void onSuccess(AdResponse result) {
                filled[0] = result;
            }

            @Override
            public void onFail() {
            }
        });
        Wait.until(() -> filled[0] != null, 10000);
        UniformAd banner = filled[0].getUniformAd();
        // The banner is rendered into the main screen before its view is tapped. The tap opens the
        // ad's target and counts one click.
        banner.render(main.get());
        banner.getAdView().performClick();
        assertEquals("https://www.example.com/", shadowOf(main.get()).getNextStartedActivity().getDataString());
        assertEquals(1, AdTestEnv.events("ad_click").size());
    }

    @Test
    public void dnsOverHttpsAnswersAreCachedForTenMinutes() throws Exception {
        // Timers on the computation scheduler follow a TestScheduler, so cache lifetimes move only
        // when the test advances it; io work runs inline on the calling thread.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            // Reads the resolver's private cache map by field name and drops the localhost entry,
            // so the first lookup misses.
            Map<?, ?> cache = (Map<?, ?>) AdTestEnv.get(DnsResolverCache.getInstance(), DnsResolverCache.class, "cache");
            cache.remove("localhost");
            // The answer holds a CNAME to edge.localhost. and two A records; only the two A
            // addresses are expected in the cache, in answer order.
            server.answer("/dns/resolve", "{\"Status\": 0, \"Answer\": [{\"name\": \"localhost.\", \"type\": 5, \"data\": \"edge.localhost.\"},"
                    + " {\"name\": \"edge.localhost.\", \"type\": 1, \"data\": \"192.0.2.10\"}, {\"name\": \"edge.localhost.\", \"type\": 1, \"data\": \"192.0.2.11\"}]}");
            HttpDnsResolver dns = new HttpDnsResolver();
            // A miss is answered at once with a loopback address, while the DNS-over-HTTPS query
            // fills the cache in the background.
            assertTrue(lookup(dns).get(0).isLoopbackAddress());
            Wait.until(() -> cache.get("localhost") != null && ((CachedAddress) cache.get("localhost")).getAddress().contains("192.0.2.11"), 10000);
            // The query asks by name for an A record.
            assertEquals("name=localhost&type=A", server.queries("/dns/resolve").get(0));
            assertEquals(2, lookup(dns).size());
            assertEquals("192.0.2.10", lookup(dns).get(0).getHostAddress());
            assertEquals("192.0.2.11", lookup(dns).get(1).getHostAddress());

            // The short sleep gives the background work time to register its expiry timer before
            // the test clock moves.
            Thread.sleep(100);
            // At 599 seconds both cached addresses are still served. One more second reaches 600,
            // ten minutes, and the lookup falls back to loopback and queries again.
            clock.advanceTimeBy(599, TimeUnit.SECONDS);
            assertEquals(2, lookup(dns).size());
            int queries = server.queries("/dns/resolve").size();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(lookup(dns).get(0).isLoopbackAddress());
            Wait.until(() -> server.queries("/dns/resolve").size() > queries, 10000);
        } finally {
            // Handlers are reset even after a failure, so later tests get the real schedulers.
            RxJavaPlugins.setComputationSchedulerHandler(null);
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    private static List<InetAddress> lookup(HttpDnsResolver dns) {
        // Rethrows the checked exception as an AssertionError, so lookups can sit inside
        // assertions and wait lambdas.
        try {
            return dns.lookup("localhost");
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void privacyLinkOpensTheInAppWebPageWithItsErrorViewRetryAndExternalLinks() throws Exception {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Taps the first clickable span in the privacy tip, as tapping its link would; the dialog
        // is found on the splash by its tag.
        AppPrivacyDialog privacy = (AppPrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("app_privacy");
        TextView tip = privacy.getDialog().findViewById(com.drasavik.vidtubeapp.R.id.tv_privacy_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.getText().length(), ClickableSpan.class)[0].onClick(tip);
        Intent open = started(splash, WebViewCommonActivity.class);
        String url = open.getStringExtra("url_key");
        assertTrue(url, url.startsWith("http"));

        // Offline: the error view shows; back online, a tap on it loads the page.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // NetworkUtil is told to re-read availability after each change of the shadow network.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkUtil.setIsNetworkAvailable();
        ActivityController<WebViewCommonActivity> page = Robolectric.buildActivity(WebViewCommonActivity.class, open).setup();
        assertEquals(open.getStringExtra("title_key"), ((TextView) page.get().findViewById(R.id.tv_title)).getText().toString());
        View error = WebViewCommonActivity.getErrorView(page.get());
        assertEquals(View.VISIBLE, error.getVisibility());
        // While offline the web view has loaded nothing.
        WebView web = (WebView) WebViewCommonActivity.getWebFragment(page.get()).getView();
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtil.setIsNetworkAvailable();
        // Back online, a tap on the error view hides it and loads the original url.
        error.performClick();
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A link the page cannot load goes to the app that can; a failed page load shows the error view.
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest market = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("market://details?id=com.example"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // A market: link is not loaded in the view: shouldOverrideUrlLoading returns true and
        // starts an activity with that address as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, market));
        assertEquals("market://details?id=com.example", shadowOf(page.get()).getNextStartedActivity().getDataString());
        // A host lookup error makes the error view visible again.
        client.onReceivedError(web, market, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        // The back button finishes the page screen.
        page.get().findViewById(R.id.btn_back).performClick();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void libraryEventsAreBatchedAndUploadedToTheEventServer() throws Exception {
        AdTestEnv.initMagnet();
        ActivityController<MainActivity> main = mainScreen();
        // Two interstitials track well over ten events: batches of five are stored, each tenth
        // event asks for an upload of what is stored.
        for (int i = 0; i < 2; i++) {
            Magnet.triggerInterstitialAd(main.get(), req("mg-interval"), new InterstitialAdCallback());
            showAndClose(main);
        }
        // Waits until some uploaded batch holds an event whose name starts with MAG_.
        Wait.until(() -> uploaded().stream().anyMatch(e -> e.startsWith("MAG_")), 10000);
        // The upload body also names the app id.
        assertEquals("MAGNET_APP_ID", new JSONObject(server.posted("/event/report").get(0)).getString("appId"));
    }

    /** The names of the events the event server has received (their list is base64 in "data"). */
    private List<String> uploaded() {
        List<String> names = new ArrayList<>();
        for (String posted : server.posted("/event/report")) {
            try {
                // Each posted body is JSON whose data field is base64 of a JSON array. Each array
                // item is itself a JSON string with an event field, and the names are collected
                // over all posts in order.
                JSONArray events = new JSONArray(new String(Base64.getDecoder().decode(new JSONObject(posted).getString("data")), "UTF-8"));
                for (int i = 0; i < events.length(); i++) {
                    names.add(new JSONObject(events.getString(i)).getString("event"));
                }
            } catch (Exception e) {
                // A body in any other shape fails the test.
                throw new AssertionError(e);
            }
        }
        return names;
    }
}
