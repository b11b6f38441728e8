package stats;

import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.process.AdCacheResult;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's ad events, reported through ThinkingAnalytics.
 */
public class AdEvents {

    /**
     * The scene name of an ad space: "vt-startup" is "appopen", "vt-interval" is
     * "interval_interstitial", and other "vt-" spaces drop the prefix with '-' turned to '_'
     * (for example "vt-download-speed" is "download_speed").
     */
    public static String mapAdSpaceToScene(String adSpace) {
        if (adSpace == null) {
            return "unknown";
        }
        switch (adSpace) {
            case "vt-startup":
                return "appopen";
            case "vt-interval":
                return "interval_interstitial";
            default:
                String scene = adSpace.startsWith("vt-") ? adSpace.substring(3) : adSpace;
                return scene.replace('-', '_');
        }
    }

    public static void logAdRequest(String scene) {
        track("ad_request", "scene", scene);
    }

    public static void logAppOpenRequest(boolean cacheOnly) {
        track("ad_request", "scene", "appopen", "cache_only", cacheOnly);
    }

    /**
     * A null result counts as no cache.
     */
    public static void logAdCache(String scene, AdCacheResult result) {
        track("ad_cache", "scene", scene,
                "status", result != null ? result.getEVLCacheStatus() : AdCacheResult.getEVLCacheStatus(AdCacheResult.NOT_EXIST),
                "count", result != null ? result.getCacheCount() : 0);
    }

    public static void logNoCacheRequest(String scene) {
        track("ad_nocache_request", "scene", scene);
    }

    public static void logNoCacheRequestSuccess(String scene, UniformAd ad, long duration) {
        track("ad_nocache_request_success", "scene", scene,
                "ad_source", ad != null ? ad.getEVLAdSource() : null,
                "ad_format", ad != null ? ad.getEVLAdFormat() : null,
                "duration", duration);
    }

    public static void logNoCacheRequestFail(String scene, long duration) {
        track("ad_nocache_request_fail", "scene", scene, "duration", duration);
    }

    public static void logAdEvent(String eventName, HashMap<String, Object> params) {
        ThinkingAnalytics.getInstance().track(eventName, params != null ? new JSONObject(params) : new JSONObject());
    }

    private static void track(String eventName, Object... keyValues) {
        ThinkingAnalytics.getInstance().track(eventName, ThinkingAnalytics.props(keyValues));
    }
}
