/*
 * Turns per-impression ad revenue from the two mediation SDKs into tracking events. Each report
 * rounds the revenue to seven decimals, tracks it as an impression, then adds it to two totals
 * kept in preferences. The first is a running total that sends an event once it reaches 0.01 and
 * then restarts. The second is a daily total checked against five LTV tier thresholds, each of
 * which fires at most once per local day. The day is judged from a stored timestamp, which is also
 * cached in memory.
 */
package com.priraro.ssp.taichi;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;
import com.brarinex.base.util.PreferencesHelper;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.OnThunderTrackListener;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.platform.max.MaxAdController;
import com.priraro.ssp.track.AdTrackParams;
import com.priraro.ssp.track.AdTracker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ConcurrentHashMap;

public class RevenueTracker {
    /**
     * Lazily created cache of the last mark time for each key, filled by markTimestamp and by
     * isMarkedToday when it finds a stored value.
     */
    private static ConcurrentHashMap<String, Long> timestamps;

    public static void reportMaxRevenue(MaxAdController maxAdController, MaxAd ad) {
        if (ad == null) return;
        try {
            // Rounds HALF_UP to seven places and strips trailing zeros, so 0.00012345678 becomes
            // 0.0001235.
            BigDecimal revenue = BigDecimal.valueOf(ad.getRevenue()).setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
            AdTracker.trackImpressRevenue(maxAdController.getAdConfig(), maxAdController.getPlacement(), maxAdController, revenue.toPlainString(), null, -1);
            accumulateTotalRevenue(revenue.doubleValue());
            reportOneDayLtv(revenue.doubleValue());
        } catch (Exception e) {
        }
    }

    private static void accumulateTotalRevenue(double v) {
        // The carried-over total is stored as a string with "0" as the default.
        double revenue = Double.valueOf(PreferencesHelper.getString("adRevenue", "0"));
        revenue = revenue + v;

        // When the sum reaches 0.01, the whole sum is sent with 0.01 as the threshold and the
        // stored total is cleared; for example, 0.006 stored plus 0.005 sends 0.011 and restarts
        // at 0.
        if (revenue >= 0.01) {
            sendThunderEvent("MAG_TOTAL_REVENUE001", new BigDecimal(revenue).setScale(7, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), String.valueOf(0.01));
            PreferencesHelper.remove("adRevenue");
        } else {
            PreferencesHelper.putString("adRevenue", String.valueOf(revenue));
        }
    }

    /**
     * Parsing failures, including null or empty text, return 0.
     */
    private static double pareDouble(String string) {
        try {
            return Double.parseDouble(string);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void reportGoRevenue(AdmobBaseAd admobBaseAd, @NonNull AdValue adValue) {
        try {
            // AdValue reports micros, so 1,500 micros becomes 0.0015 before it is rounded to seven
            // places.
            double value = (Double.valueOf(adValue.getValueMicros()).doubleValue()) / 1000000;
            BigDecimal revenue = new BigDecimal(value).setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
            AdTracker.trackImpressRevenue(admobBaseAd.getAdConfig(), admobBaseAd.getPlacement(), admobBaseAd, revenue.toPlainString(), adValue.getCurrencyCode(), adValue.getPrecisionType());
            accumulateTotalRevenue(revenue.doubleValue());
            reportOneDayLtv(revenue.doubleValue());
        } catch (Exception e) {
        }
    }


    private static void markTimestamp(String name) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            recordTime(name, currentTimeMillis);
            PreferencesHelper.putLong(name, currentTimeMillis);
        } catch (Exception e) {
        }
    }

    public static void reportOneDayLtv(double newRevenue) {
        double revenue;
        // On the first report of a new day, the daily total, the last reported level and all five
        // tier flags are reset, and counting starts from zero.
        if (!isMarkedToday("oneDayCPA")) {
            markTimestamp("oneDayCPA");
            PreferencesHelper.remove("current_report_revenue");
            PreferencesHelper.remove("ad_oneday_Revenue");
            for (int i = 0; i < 5; i++) {
                PreferencesHelper.putBoolean(
                        "MAG_LTV1day_Top$Percent".replace("$", String.valueOf((i + 1) * 10)), false);
            }
            revenue = 0;
        } else {
            revenue = Double.valueOf(PreferencesHelper.getString("ad_oneday_Revenue", "0"));
        }

        // The daily total is saved before thresholds are checked, so it keeps accumulating even
        // when no threshold config is available.
        revenue += newRevenue;
        PreferencesHelper.putString("ad_oneday_Revenue", String.valueOf(revenue));

        LtvThresholds ltvThresholds = MediationManager.getInstance().getTaichiConfig();
        if (ltvThresholds == null) return;
        // Index i maps to tier (5 - i) * 10, so index 0 is Top50.
        double[] percent = {
                pareDouble(ltvThresholds.getTop50Percent()), pareDouble(ltvThresholds.getTop40Percent()),
                pareDouble(ltvThresholds.getTop30Percent()), pareDouble(ltvThresholds.getTop20Percent()),
                pareDouble(ltvThresholds.getTop10Percent())
        };

        // A tier fires only if its flag is unset and this report moves the total from below its
        // threshold to at or above it. currentRevenue is read once, so with Top50 at 0.02 and
        // Top40 at 0.05, a jump from 0.01 to 0.06 fires both tiers in one call.
        double currentRevenue = Double.valueOf(PreferencesHelper.getString("current_report_revenue", "0"));
        for (int i = 0; i < percent.length; i++) {//顺序f(50) f(40)...f(10)
            String name = "MAG_LTV1day_Top$Percent".replace("$", String.valueOf((5 - i) * 10));
            if (!PreferencesHelper.getBoolean(name, false) && currentRevenue < percent[i] && revenue >= percent[i]) {
                sendThunderEvent(name, new BigDecimal(revenue).setScale(7, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(),
                        new BigDecimal(percent[i]).setScale(7, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                PreferencesHelper.putString("current_report_revenue", String.valueOf(revenue));
                PreferencesHelper.putBoolean(name, true);
            }
        }
    }

    private static boolean isMarkedToday(String name) {
        // Checks the memory cache first, then the stored timestamp; a stored 0 means never marked
        // and is not today. A stored value that is today is cached on the way out.
        if (timestamps != null && timestamps.containsKey(name) && DateUtils.isToday(timestamps.get(name))) {
            return true;
        } else {
            long timestamp = PreferencesHelper.getLong(name, 0);
            if (DateUtils.isToday(timestamp)) {
                recordTime(name, timestamp);
                return true;
            } else {
                return false;
            }
        }
    }

    private static void recordTime(String name, long timestamp) {
        if (timestamps == null) {
            timestamps = new ConcurrentHashMap<>();
        }
        timestamps.put(name, timestamp);
    }

    private static void sendThunderEvent(String adName, String revenue, String percent) {
        AdTrackParams thunderParams = new AdTrackParams();
        thunderParams.setAdTaichiRevenue(revenue);
        thunderParams.setAdTaichiThreshold(percent);

        AdTracker.trackTaichi(adName, thunderParams);
        // The same key and parameters also go to an app-registered listener when one is set.
        OnThunderTrackListener thunderTrackListener = MagnetCore.getInstance().getThunderTrackListener();
        if (thunderTrackListener != null) {
            thunderTrackListener.onTrack(adName, thunderParams.getParams());
            new StringBuilder().append("太极打点需接入方调用ThunderSDK--- key：").append(adName)
                    .append(", 参数：").append(thunderParams.getParams().toString());
        }
    }
}
