/*
 * Robolectric tests that drive the ad library through its public entry points against a local test
 * backend, and check its timing and counting rules by moving the main looper's clock forward. Each
 * test gets a new backend server and a reset of the process-wide ad state in setUp. Most tests
 * then serve rules-config.json and start Magnet before triggering or caching ads. Looper time
 * advances with idle, while Wait.until polls real time for work done off the looper. The
 * assertions cover display order under fan-out, waterfall and fallback, cache expiry and size,
 * cache retries, LTV and revenue events, config parsing and the ad factory's class for each source
 * and format.
 */
package com.priraro.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.platform.InvalidPlacementAd;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.adcolony.AdColonyRewardedAd;
import com.priraro.ssp.platform.al.AlBannerAd;
import com.priraro.ssp.platform.chartboost.ChartboostInterstitialAd;
import com.priraro.ssp.platform.fb.FacebookNativeAd;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.platform.go.GoAppOpenAd;
import com.priraro.ssp.platform.go.GoInterstitialAd;
import com.priraro.ssp.platform.go.RewardedAdProvider;
import com.priraro.ssp.platform.go.adsense.AdSenseInterstitialAd;
import com.priraro.ssp.platform.goam.RewardedAdPlatform;
import com.priraro.ssp.platform.is.IronSourceInterstitialAd;
import com.priraro.ssp.platform.max.MaxRewardedController;
import com.priraro.ssp.platform.mintegral.MintegralSplashAd;
import com.priraro.ssp.platform.nativeads.AppOpenAd2;
import com.priraro.ssp.platform.nativeads.BpBannerAd;
import com.priraro.ssp.platform.unity.UnityRewardedAd;
import com.priraro.ssp.platform.vungle.VungleNativeAd;
import com.priraro.ssp.process.AdCacheResult;
import com.priraro.ssp.process.AdCachingProcess;
import com.priraro.ssp.request.AdLoadListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.taichi.RevenueTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import testutil.TestBackend;
import testutil.Wait;

/** The rules the ad jobs rest on: display order, cache expiry and size, retries, LTV thresholds, config and factory. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /** An own-network H5 creative whose page never reports that it loaded. */
    private static final String SILENT_H5 = "{\"ad\": {\"adId\": \"7\", \"materialType\": 4, \"adCreativeType\": 6}}";
    /**
     * A new server for every test, stopped in tearDown, so the answers one test sets up never
     * reach the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Must run before any ad call: it puts the singletons that outlive Robolectric's per-test
        // Application into the state a newly started process would have.
        AdTestEnv.freshProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The answer must be registered before initMagnet, because initMagnet loads the config from
     * this server and fails the test if loading reports failure.
     */
    private void rulesConfig() throws Exception {
        server.answer("/ad/config", AdTestEnv.resource("rules-config.json"));
        AdTestEnv.initMagnet();
    }

    /**
     * Fails with the space name as the message if the trigger is refused; the returned recorder's
     * response stays null until an ad is delivered.
     */
    private static AdTestEnv.Seen trigger(Activity activity, String space) {
        AdTestEnv.Seen seen = new AdTestEnv.Seen();
        assertTrue(space, Magnet.triggerInterstitialAd(activity, AdTestEnv.req(space), seen));
        return seen;
    }

    /**
     * Advances the main looper's fake clock by ms and runs every message that falls due, so delays
     * posted by the ad code fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fanOutShowsOnlyTheFirstSourceUntilItsWaitEndsWaterfallAsksTheNextAfterItsWaitAndFallbacksFollow() throws Exception {
        // Own-network loads never report success with this answer, so that source stops holding
        // the others back only when its wait runs out.
        server.answer("/ad/media", SILENT_H5);
        rulesConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Fan-out: both sources are asked at once; the second has filled but waits for the first.
        AdTestEnv.Seen fanout = trigger(activity, "r-fanout");
        // Polls real time until the first media request has reached the server, so the looper time
        // that follows is counted from after the sources were asked.
        Wait.until(() -> server.queries("/ad/media").size() == 1, 10000);
        // No ad at 2900 ms, but the second source's ad at 3100 ms: the first source's wait ends
        // somewhere between the two.
        idle(2900);
        assertNull(fanout.response);
        idle(200);
        assertEquals("go-fill", fanout.response.getUniformAd().getAdPlacementId());

        // Waterfall: the second source is asked only once the first one's wait has passed.
        AdTestEnv.Seen waterfall = trigger(activity, "r-waterfall");
        // Still nothing at 1900 ms, yet the next source's ad at 2100 ms, so in serial mode the
        // next source is asked only after the first one's wait, which ends in that window.
        idle(1900);
        assertNull(waterfall.response);
        idle(200);
        assertEquals("go-next", waterfall.response.getUniformAd().getAdPlacementId());

        // When every origin source fails, the fallback sources are tried.
        AdTestEnv.Seen fallback = trigger(activity, "r-fallback");
        // No looper time is advanced here, so the fallback is reached without waiting out any
        // source's timer.
        Wait.until(() -> fallback.response != null, 10000);
        assertEquals("go-backup", fallback.response.getUniformAd().getAdPlacementId());
    }

    /**
     * Starts one caching run for the space and returns the ad its callback delivered, or null if
     * the callback gave none or never ran.
     */
    private static UniformAd cache(String space) {
        // A one-element array lets the anonymous callback hand its ad back to this method.
        UniformAd[] ad = new UniformAd[1];
        Magnet.startAdCachingProcess(AdTestEnv.req(space), new AdCacheCallback() {
            @Override
            public void onCacheProcessFinished(boolean ok, UniformAd uniformAd, int code, String message) {
                ad[0] = uniformAd;
            }
        });
        // Completion is judged by the process key (built from the space and 2) leaving the running
        // set, not by the callback.
        Wait.until(() -> !AdCachingProcess.isRunning(AdCachingProcess.buildProcessKey(space, 2)), 10000);
        return ad[0];
    }

    /**
     * Eleven caching runs for one space: the count stays at ten and the first ad is gone, so the
     * oldest entry is the one dropped.
     */
    @Test
    public void cachedAdsExpireAfterTheirCacheTimeAndAKeyKeepsTheNewestTen() throws Exception {
        rulesConfig();
        UniformAd first = cache("r-expire");
        for (int i = 0; i < 10; i++) {
            cache("r-expire");
        }
        AdCacheResult result = Magnet.getAdCacheResult("r-expire");
        assertEquals(10, result.getCacheCount());
        assertFalse(result.getUniformAdList().contains(first));

        // Present after 59 s, gone with AD_EXPIRED after 61 s, so this space's cache time falls
        // between the two.
        idle(59000);
        assertTrue(Magnet.getAdCacheResult("r-expire").hasAdCache());
        idle(2000);
        result = Magnet.getAdCacheResult("r-expire");
        assertFalse(result.hasAdCache());
        assertEquals(AdCacheResult.AD_EXPIRED, result.getCode());
    }

    @Test
    public void cacheRetriesOnlyInTheForegroundOnlyForTheListedErrorCodesAndOnlyAsOftenAsConfigured() throws Exception {
        // An empty object as the media answer makes every load fail, which gives the retry logic
        // something to act on.
        server.answer("/ad/media", "{}");
        rulesConfig();
        // In the background a failed cache is not retried.
        cache("r-retry");
        // No activity exists yet, and after 31 s the server has still seen only that one request.
        idle(31000);
        assertEquals(1, server.queries("/ad/media").size());

        // In the foreground a MAX error code from the list brings two retries, 30 s apart.
        Robolectric.buildActivity(Activity.class).setup();
        cache("r-retry");
        // The foreground run asks the server immediately, bringing the count to 2.
        assertEquals(2, server.queries("/ad/media").size());
        String key = AdCachingProcess.buildProcessKey("r-retry", 2);
        // Each 30 s step yields exactly one more request, up to 4; a further 31 s adds none, so
        // the retry count stops at two.
        idle(30000);
        Wait.until(() -> server.queries("/ad/media").size() == 3 && !AdCachingProcess.isRunning(key), 10000);
        idle(30000);
        Wait.until(() -> server.queries("/ad/media").size() == 4 && !AdCachingProcess.isRunning(key), 10000);
        idle(31000);
        assertEquals(4, server.queries("/ad/media").size());

        // The own network's failure code is not one a retry waits for.
        cache("r-noretry");
        idle(31000);
        // A single request for r-noretry and none after 31 s take the total from 4 to 5.
        assertEquals(5, server.queries("/ad/media").size());
    }

    @Test
    public void ltvThresholdsFireOnceADayAndTheRevenueTotalFiresAtOneCent() throws Exception {
        rulesConfig();
        List<String> fired = new ArrayList<>();
        // Each event becomes "name revenue", with revenue taken from the ad_taichi_revenue
        // parameter.
        Magnet.setOnThunderTrackListener((name, params) -> fired.add(name + " " + params.get("ad_taichi_revenue")));
        // 0.0015 alone fires nothing; a second 0.0015 makes the day's total 0.003 and fires Top50
        // and Top40 together; a further 0.001 (total 0.004) fires neither again the same day.
        RevenueTracker.reportOneDayLtv(0.0015);
        assertEquals(0, fired.size());
        RevenueTracker.reportOneDayLtv(0.0015);
        assertEquals(Arrays.asList("MAG_LTV1day_Top50Percent 0.003", "MAG_LTV1day_Top40Percent 0.003"), fired);
        RevenueTracker.reportOneDayLtv(0.001);
        assertEquals(2, fired.size());
        // Moves the clock one day ahead; the next event's revenue of 0.0025 shows that the day's
        // total has started again from zero.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 24 * 3600 * 1000L);
        RevenueTracker.reportOneDayLtv(0.0025);
        assertEquals("MAG_LTV1day_Top50Percent 0.0025", fired.get(2));

        // Paid events of a Google ad add up until the total reaches one cent.
        AdGroupConfig space = MediationManager.getInstance().getGroupConfig("r-expire");
        // Builds the wrapper for r-expire's first source; the cast fails the test if that source
        // is not a Google one.
        AdmobBaseAd ad = (AdmobBaseAd) UniformAd.create(space, space.getAdSources().get(0), AdTestEnv.req("r-expire"));
        fired.clear();
        for (int i = 0; i < 3; i++) {
            // The value is in micros: 4000 is 0.004 USD, so the totals run 0.004, 0.008, then
            // 0.012, the first one at or above one cent, and the event fires once.
            RevenueTracker.reportGoRevenue(ad, new AdValue(1, "USD", 4000L));
        }
        // Other events these paid events may have fired are dropped, leaving only the
        // total-revenue ones.
        fired.removeIf(f -> !f.startsWith("MAG_TOTAL"));
        assertEquals(Arrays.asList("MAG_TOTAL_REVENUE001 0.012"), fired);
    }

    @Test
    public void mediationManagerTurnsTheServedConfigIntoSpacesAndKeepsItOnABadAnswer() throws Exception {
        // The raw config file from the backend's data folder, served as the real backend serves
        // it.
        server.answer("/ad/config", Files.readString(BackendServer.DATA.resolve("ad-config.raw")));
        AdTestEnv.loadConfig();
        AdGroupConfig interval = MediationManager.getInstance().getGroupConfig("mg-interval");
        assertEquals("vt-interval", interval.getSpaceName());
        assertTrue(interval.isSerialRequest());
        assertEquals(3000, interval.getFanoutWaitTime());
        assertEquals(30, interval.getCacheRetryInterval());
        assertEquals("bp-interstitial-1", interval.getAdOriginSources().get(0).getPlacementId());
        assertEquals("bp-interstitial-2", interval.getAdFallbackSources().get(0).getPlacementId());
        assertEquals(3600000L, interval.getAdFallbackSources().get(0).getCacheTime());
        // The splash unit's type is read with a null argument.
        assertEquals("open", MediationManager.getInstance().getGroupConfig("SPLASH_AD_UNIT_ID_PROD").getAdType(null));
        assertEquals("0.5", MediationManager.getInstance().getTaichiConfig().getTop10Percent());

        // A non-JSON answer makes the next init report failure, while the spaces parsed before
        // stay readable.
        server.answer("/ad/config", "<html>maintenance</html>");
        // Index 0 marks that the callback ran, index 1 holds its ok flag.
        boolean[] result = new boolean[2];
        MediationManager.getInstance().init((ok, message) -> {
            result[0] = true;
            result[1] = ok;
        });
        Wait.until(() -> result[0], 10000);
        assertFalse(result[1]);
        assertEquals("vt-interval", MediationManager.getInstance().getGroupConfig("mg-interval").getSpaceName());
    }

    /**
     * Builds a one-source space as JSON text; source and format are inserted unescaped, so they
     * must not contain quotes.
     */
    private static UniformAd create(String source, String format) {
        AdGroupConfig space = new Gson().fromJson("{\"spaceId\": \"s\", \"adType\": \"" + format
                + "\", \"sources\": [{\"adSource\": \"" + source + "\", \"placementId\": \"p\"}]}", AdGroupConfig.class);
        return UniformAd.create(space, space.getAdSources().get(0), AdTestEnv.req("s"));
    }

    @Test
    public void uniformAdCreateBuildsTheWrapperOfASourceAndFormatAndAnInvalidAdForAnUnknownPair() {
        // Rows of source code, format and expected class; the last two are an unknown source and a
        // known source with a format it lacks.
        Object[][] table = {
                {"GO", "interstitial", GoInterstitialAd.class}, {"GM", "reward", RewardedAdProvider.class},
                {"GO", "open", GoAppOpenAd.class}, {"GO-AM-App", "reward", RewardedAdPlatform.class},
                {"GO-AdSense", "interstitial", AdSenseInterstitialAd.class}, {"FB", "native", FacebookNativeAd.class},
                {"BP", "open", AppOpenAd2.class}, {"BP", "native_banner", BpBannerAd.class},
                {"UT", "reward", UnityRewardedAd.class}, {"MG", "open", MintegralSplashAd.class},
                {"AL", "banner", AlBannerAd.class}, {"AL-MAX", "reward", MaxRewardedController.class},
                {"CB", "interstitial", ChartboostInterstitialAd.class}, {"IS", "interstitial", IronSourceInterstitialAd.class},
                {"VG", "native", VungleNativeAd.class}, {"AC", "reward", AdColonyRewardedAd.class},
                {"XX", "interstitial", InvalidPlacementAd.class}, {"BP", "reward", InvalidPlacementAd.class}};
        for (Object[] row : table) {
            assertEquals(row[0] + "/" + row[1], row[2], create((String) row[0], (String) row[1]).getClass());
        }
        int[] code = new int[1];
        // setLoadListener returns the ad, so show is called on the same invalid ad with no
        // activity; it reports failure through the listener.
        create("XX", "interstitial").setLoadListener(new AdLoadListener() {
            @Override
            public void onLoadSuccess(AdResponse response) {
            }

            @Override
            public void onLoadFailed(AdResponse response) {
                code[0] = response.getError().getCode();
            }
        }).show(null);
        // Zero means nothing reported yet, which works because the expected code, -14, is
        // non-zero.
        Wait.until(() -> code[0] != 0, 10000);
        assertEquals(-14, code[0]);
    }
}
