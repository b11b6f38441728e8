package stats;

import android.os.SystemClock;

/**
 * Measures each foreground session and counts the ad impressions in it. AppLifecycleUtils starts
 * and stops the timing; the session is reported when it stops.
 */
public class UsageTracker {

    private static final UsageTracker instance = new UsageTracker();

    private boolean timing;
    private long startTime;
    private int impressions;

    public static UsageTracker getInstance() {
        return instance;
    }

    public synchronized void startTiming() {
        timing = true;
        startTime = SystemClock.elapsedRealtime();
        impressions = 0;
    }

    public synchronized void reportImpress() {
        impressions++;
    }

    /**
     * Reports the session's length in ms and its impressions; does nothing when timing was not
     * started.
     */
    public synchronized void stopTiming() {
        if (!timing) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        ThinkingAnalytics.getInstance().track("app_use_time",
                ThinkingAnalytics.props("duration", duration, "ad_impressions", impressions));
        timing = false;
    }
}
