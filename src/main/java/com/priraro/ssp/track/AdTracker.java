/*
 * Sends each mediation event by building a parameter map and tracking it under the MAGNET page
 * with EventTracker. Of the two params builders, one works from an ad with its group and source
 * and fills ad and Bp ad info. The other works from a request and fills only group info. Each
 * public method picks an event name, adds its own fields, such as load time, error, cache status
 * or revenue, and calls send. send's toHost flag decides whether the host listener also gets the
 * event. Some methods return the sent map to the caller.
 */
package com.priraro.ssp.track;

import com.brarinex.base.tracker.EventTracker;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.OnThunderTrackListener;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.go.adsense.AdSenseAd;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.request.AdError2;
import com.priraro.ssp.request.MagnetRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Ad events of the mediation flow. Each builds its params with AdTrackParams and goes to the
 * SDK's event tracker; impression, click and revenue also go to the host's OnThunderTrackListener
 * as THD_AD_IMPRESS, THD_AD_CLICK and MAG_IMPRESS_REVENUE.
 */
public class AdTracker {
    private static final String EVENT_PAGE = "MAGNET";

    private static AdTrackParams params(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        // The request is read from the ad, so a null ad gives params with a null request.
        AdTrackParams params = new AdTrackParams(ad != null ? ad.getRequest() : null);
        params.fillAdInfo(group, source, ad);
        // fillBpAdInfo is called for every ad passed here, null included.
        params.fillBpAdInfo(ad);
        return params;
    }

    private static AdTrackParams params(AdGroupConfig group, MagnetRequest request) {
        AdTrackParams params = new AdTrackParams(request);
        // With no source and no ad, only the group and request info are filled.
        params.fillAdInfo(group, null, null);
        return params;
    }

    private static HashMap<String, Object> send(String event, AdTrackParams params, boolean toHost) {
        HashMap<String, Object> map = params.getParams();
        // The event always goes to EventTracker first, then, when allowed, to the host.
        EventTracker.track(EVENT_PAGE, event, null, map, true);
        OnThunderTrackListener listener = MagnetCore.getInstance().getThunderTrackListener();
        // toHost is true only for impression, click and revenue; a host that set no listener
        // receives nothing.
        if (toHost && listener != null) {
            listener.onTrack(event, map);
        }
        // The same map instance that was sent is returned, so callers see exactly what was
        // tracked.
        return map;
    }

    public static void trackUserRequest(AdGroupConfig group, MagnetRequest request) {
        send("MAG_USER_REQUEST", params(group, request), false);
    }

    public static void trackNoCacheRequest(AdGroupConfig group, MagnetRequest request) {
        send("MAG_NO_CACHE_REQUEST", params(group, request), false);
    }

    public static void trackNoCacheRequestSuccess(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        AdTrackParams params = params(group, source, ad);
        if (ad != null) {
            // Load time is read from the ad; with a null ad, the event is sent without it.
            params.setAdLoadTime(String.valueOf(ad.getLoadDuration()));
        }
        send("MAG_NO_CACHE_REQUEST_SUCCESS", params, false);
    }

    public static void trackNoCacheRequestFail(AdGroupConfig group, long duration) {
        // Failure events carry the caller's elapsed time, since there is no ad to read a duration
        // from.
        AdTrackParams params = params(group, null);
        params.setAdLoadTime(String.valueOf(duration));
        send("MAG_NO_CACHE_REQUEST_FAIL", params, false);
    }

    public static void trackCacheExist(AdGroupConfig group, AdSourceConfig source, UniformAd ad, String cacheStatus) {
        AdTrackParams params = params(group, source, ad);
        params.setCacheStatus(cacheStatus);
        // cached is true exactly when an ad was passed, regardless of cacheStatus.
        params.setCached(ad != null);
        send("MAG_CACHE_EXIST", params, false);
    }

    public static void trackRetryRequest(AdGroupConfig group, MagnetRequest request) {
        send("MAG_RETRY_REQUEST", params(group, request), false);
    }

    public static void trackRetryRequestSuccess(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        AdTrackParams params = params(group, source, ad);
        if (ad != null) {
            params.setAdLoadTime(String.valueOf(ad.getLoadDuration()));
        }
        send("MAG_RETRY_REQUEST_SUCCESS", params, false);
    }

    public static void trackRetryRequestFail(AdGroupConfig group, long duration) {
        AdTrackParams params = params(group, null);
        params.setAdLoadTime(String.valueOf(duration));
        send("MAG_RETRY_REQUEST_FAIL", params, false);
    }

    public static void trackClientRequest(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        send("MAG_CLIENT_REQUEST", params(group, source, ad), false);
    }

    public static void trackClientResponse(AdGroupConfig group, AdSourceConfig source, UniformAd ad, AdError2 error, boolean success) {
        AdTrackParams params = params(group, source, ad);
        if (ad != null) {
            params.setAdLoadTime(String.valueOf(ad.getLoadDuration()));
        }
        // An error adds its code and message even when success is true.
        if (error != null) {
            params.setAdErrorCode(error.getCode());
            params.setAdErrorUserInfo(error.getMessage());
        }
        // Example: success false sends MAG_CLIENT_RESPONSE_FAIL.
        send(success ? "MAG_CLIENT_RESPONSE_SUCCESS" : "MAG_CLIENT_RESPONSE_FAIL", params, false);
    }

    public static void trackFilled(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        send("MAG_FILLED", params(group, source, ad), false);
    }

    public static HashMap<String, Object> trackClientFilledFail(AdGroupConfig group, AdSourceConfig source, UniformAd ad, int code, String message) {
        AdTrackParams params = params(group, source, ad);
        params.setAdErrorCode(code);
        params.setAdErrorUserInfo(message);
        // The sent map is returned so the caller can reuse the error params.
        return send("MAG_FILLED_FAIL", params, false);
    }

    public static HashMap<String, Object> trackUserImpress(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        // Impression is forwarded to the host listener as well as tracked.
        return send("THD_AD_IMPRESS", params(group, source, ad), true);
    }

    public static HashMap<String, Object> trackUserClick(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        return send("THD_AD_CLICK", params(group, source, ad), true);
    }

    public static HashMap<String, Object> trackUserClose(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        return send("MAG_USER_CLOSE", params(group, source, ad), false);
    }

    public static void trackRewardedPlayBegin(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        send("MAG_REWARDED_PLAY_BEGIN", params(group, source, ad), false);
    }

    public static void trackRewardedComplete(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        send("MAG_REWARDED_COMPLETE", params(group, source, ad), false);
    }

    public static void trackImpressRevenue(AdGroupConfig group, AdSourceConfig source, UniformAd ad, String revenue, String currencyCode, int precisionType) {
        AdTrackParams params = params(group, source, ad);
        params.setAdRevenue(revenue);
        params.setAdCurrencyCode(currencyCode);
        // precisionType is sent as its decimal string; for example, 2 becomes "2".
        params.setPrecisionType(String.valueOf(precisionType));
        send("MAG_IMPRESS_REVENUE", params, true);
    }

    public static void trackTaichi(String event, AdTrackParams params) {
        // A prebuilt params object is sent under any given event name and never goes to the host.
        send(event, params, false);
    }

    /**
     * event: 8 start, 9 two seconds, 10 watched, 11/12/13 a quarter/half/three quarters, 14 end.
     * played and length are in seconds.
     */
    public static void trackVideoProgress(int event, BpBaseAd ad, float played, float length, boolean muted) {
        // Group and placement are read from the ad itself; a null ad gives empty ad info.
        AdTrackParams params = params(ad != null ? ad.getAdConfig() : null, ad != null ? ad.getPlacement() : null, ad);
        params.setAdPlayProgress(played);
        params.setAdTime(length);
        // ad_muted is put into the map directly as a boolean.
        params.getParams().put("ad_muted", muted);
        // The event code becomes the name suffix; for example, 14 gives MAG_VIDEO_PROGRESS_14.
        send("MAG_VIDEO_PROGRESS_" + event, params, false);
    }

    /**
     * An AdTrackEvent from an AdSense page: {"event": name, "params": {key: value}}.
     */
    public static void trackH5Event(JSONObject h5Params, AdSenseAd ad) {
        // optString returns an empty string for a missing key, so a message without an event name
        // is dropped.
        if (h5Params == null || h5Params.optString("event").isEmpty()) {
            return;
        }
        AdTrackParams params = params(ad != null ? ad.getAdConfig() : null, ad != null ? ad.getPlacement() : null, ad);
        JSONObject extra = h5Params.optJSONObject("params");
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Page keys go straight into the map and overwrite any field of the same name
                // already filled from the ad.
                params.getParams().put(key, extra.opt(key));
            }
        }
        // The page's own event name is used as the tracked event, unchanged.
        send(h5Params.optString("event"), params, false);
    }
}
