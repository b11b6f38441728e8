package stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;

/**
 * The app's usage events, reported through ThinkingAnalytics.
 */
public class AppEvents {

    private static final String[] WEB_SOURCES = {"other", "youtube", "facebook", "twitter", "instagram",
            "soundcloud", "tiktok", "pornhub", "xnxx", "xvideos", "wuchajian", "xhamster", "youporn",
            "redtube", "audiomack"};
    private static final String[] DOWNLOAD_STATUS = {"start", "success", "pause"};

    private static long pageStartTime;

    /**
     * The site name of a SiteDetector code; unknown codes give "other".
     */
    public static String getWebSource(int webSource) {
        return webSource > 0 && webSource < WEB_SOURCES.length ? WEB_SOURCES[webSource] : WEB_SOURCES[0];
    }

    public static void logPageVisit(String page) {
        track("page_visit", "page", page);
    }

    public static void logPageShow(String page) {
        track("page_show", "page", page);
    }

    public static void logEvent(String eventName) {
        track(eventName);
    }

    /**
     * Reported once per install.
     */
    public static void logFirstOpen() {
        SharedPreferences prefs = prefs();
        if (!prefs.getBoolean("first_open_logged", false)) {
            prefs.edit().putBoolean("first_open_logged", true).apply();
            track("first_open");
        }
    }

    public static void setUserGaid(String gaid) {
        ThinkingAnalytics.getInstance().userSet(ThinkingAnalytics.props("gaid", gaid));
    }

    public static void logFloatingWindowOpen() {
        track("floating_window_open");
    }

    public static void logFloatingWindowClick() {
        track("floating_window_click");
    }

    public static void logFloatingWindowClose() {
        track("floating_window_close");
    }

    public static void logFloatingButtonClick(String button) {
        track("floating_popup_click", "button", button);
    }

    public static void logGuideCompleted(int step) {
        track("guide_completed", "step", step);
    }

    public static void logLiveStreamClick(String channel) {
        track("live_stream_click", "channel", channel);
    }

    public static void logLiveStreamPlay(String channel) {
        track("live_stream_play", "channel", channel);
    }

    public static void logPrivateAdd(String type) {
        track("private_add", "type", type);
    }

    public static void logAdConfigMiss() {
        track("ad_config_miss");
    }

    /**
     * status: 0 started, 1 finished, 2 paused.
     */
    public static void logDownloadContent(DownloadFile file, int status) {
        MediaItem item = file.getMusicFile() != null ? file.getMusicFile() : file.getVideoFile();
        track("download_content",
                "status", status >= 0 && status < DOWNLOAD_STATUS.length ? DOWNLOAD_STATUS[status] : String.valueOf(status),
                "type", file.getMediaType() == 1 ? "music" : "video",
                "format", file.getFormat(),
                "web_source", item != null ? item.getWebSource() : null,
                "size", file.getSourceSize());
    }

    public static void logDownloadSpeed(String url) {
        track("download_speed", "url", url);
    }

    public static void logContentPlay(MusicFile item, String source) {
        logPlay("music", item, source);
    }

    public static void logContentPlay(VideoFile item, String source) {
        logPlay("video", item, source);
    }

    public static void incrementTotalAds() {
        incrementCounter("total_ads");
    }

    public static void incrementTotalDownloads() {
        incrementCounter("total_downloads");
    }

    public static void trackSearch(String query) {
        track("search", "query", query);
    }

    public static void trackSiteOpen(String host, String source) {
        track("site_open", "host", host, "source", source);
    }

    /**
     * Marks the start of a page visit; trackSiteStay reports the time since.
     */
    public static void trackPageStart() {
        pageStartTime = SystemClock.elapsedRealtime();
    }

    public static void trackSiteStay(String host) {
        track("site_stay", "host", host, "duration", SystemClock.elapsedRealtime() - pageStartTime);
    }

    private static void logPlay(String type, MediaItem item, String source) {
        if (item == null) {
            return;
        }
        track("content_play", "type", type, "source", source, "web_source", item.getWebSource(),
                "format", item.getFormat(), "local", item.isLocal());
    }

    /**
     * Keeps the running total in the stats preferences and sets it as a user property.
     */
    private static void incrementCounter(String key) {
        SharedPreferences prefs = prefs();
        int total = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, total).apply();
        ThinkingAnalytics.getInstance().userSet(ThinkingAnalytics.props(key, total));
    }

    private static SharedPreferences prefs() {
        return AppThread.getMainContext().getSharedPreferences("app_stats", Context.MODE_PRIVATE);
    }

    private static void track(String eventName, Object... keyValues) {
        ThinkingAnalytics.getInstance().track(eventName, ThinkingAnalytics.props(keyValues));
    }
}
