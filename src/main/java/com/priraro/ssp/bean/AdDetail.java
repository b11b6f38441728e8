/*
 * Turns the own ad server's JSON reply into an AdDetail holding the text as received and, when
 * present, one parsed Creative. Parsing does not throw: a malformed reply yields null, and missing
 * creative fields fall back to empty strings or 0. Creative.parse is package-private, so only code
 * in this package fills a Creative from JSON.
 */
package com.priraro.ssp.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the own ad server to one media request: {"ad": {...}}, the creative to show.
 */
public class AdDetail {
    /**
     * The reply exactly as received, kept alongside the parsed fields.
     */
    private String rawJson;
    private Creative ad;

    /**
     * Returns null for empty input or text that is not a JSON object. A missing "ad" leaves
     * getAd() null.
     */
    public static AdDetail parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            AdDetail detail = new AdDetail();
            // Stored before "ad" is read, so a reply without a creative still keeps its text.
            detail.rawJson = json;
            JSONObject ad = jo.optJSONObject("ad");
            // An "ad" value that is not a JSON object is treated like a missing one.
            if (ad != null) {
                detail.ad = Creative.parse(ad);
            }
            return detail;
        } catch (JSONException e) {
            // Top-level text that is not a JSON object, such as an array or an HTML error page,
            // lands here.
            return null;
        }
    }

    public Creative getAd() {
        return ad;
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * One creative. Material type: 1 image, 2 video, 4 JS code, 5 rich media. Creative type: 1 and
     * 2 small, 4 video, 6 banner. The target and additional actions are AdAction JSON.
     */
    public static class Creative {
        private String adId;
        private String bid;
        private String trackId;
        private int materialType;
        private int adCreativeType;
        private String resourceUrl;
        private String materialCoverUrl;
        private String adTitle;
        private String ctaButtonText;
        /**
         * The two action fields are left unparsed here; a missing key gives an empty string, on
         * which AdAction.fromJson throws JSONException.
         */
        private String adTargetRA;
        private String additionalCreativeRA;

        static Creative parse(JSONObject jo) {
            Creative c = new Creative();
            // The opt getters never throw: a missing key gives an empty string or 0, so a sparse
            // creative still parses, and a type of 0 matches none of the listed types.
            c.adId = jo.optString("adId");
            c.bid = jo.optString("bid");
            c.trackId = jo.optString("trackId");
            c.materialType = jo.optInt("materialType");
            c.adCreativeType = jo.optInt("adCreativeType");
            c.resourceUrl = jo.optString("resourceUrl");
            c.materialCoverUrl = jo.optString("materialCoverUrl");
            c.adTitle = jo.optString("adTitle");
            c.ctaButtonText = jo.optString("ctaButtonText");
            c.adTargetRA = jo.optString("adTargetRA");
            c.additionalCreativeRA = jo.optString("additionalCreativeRA");
            return c;
        }

        public String getAdId() {
            return adId;
        }

        public String getBid() {
            return bid;
        }

        public String getTrackId() {
            return trackId;
        }

        public int getMaterialType() {
            return materialType;
        }

        public int getAdCreativeType() {
            return adCreativeType;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public String getMaterialCoverUrl() {
            return materialCoverUrl;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public String getCtaButtonText() {
            return ctaButtonText;
        }

        public String getAdTargetRA() {
            return adTargetRA;
        }

        public String getAdditionalCreativeRA() {
            return additionalCreativeRA;
        }
    }
}
