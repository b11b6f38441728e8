/*
 * Collects ad-tracking event attributes into one mutable map under fixed snake_case keys, which
 * callers read back through getParams. Every instance is seeded at construction with the mobile
 * country code, a 0/1 VPN flag and, when a request carries it, its extend data parsed as JSON.
 * fillAdInfo and fillBpAdInfo copy many keys at once from configs and ad objects, while each
 * setter writes a single key. A later write to the same key replaces the earlier value.
 */
package com.priraro.ssp.track;

import android.text.TextUtils;

import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AdTrackParams {
    /**
     * getParams returns this map itself, so callers share and can change it; values are of mixed
     * types (String, Integer, Float, Boolean, JSONObject).
     */
    private final HashMap<String, Object> params = new HashMap<>();

    public AdTrackParams() {
        // Delegating with null still records mcc and vpn_status; only extend_data is left out.
        this(null);
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Each String setter stores its argument as given, null included, replacing any earlier value
     * under that key.
     */
    public void setAdBodyText(String str) {
        params.put("ad_body_text", str);
    }

    public void setAdCurrencyCode(String str) {
        params.put("ad_currency_code", str);
    }

    public void setAdFormat(String str) {
        params.put("ad_format", str);
    }

    public void setAdHeadLine(String str) {
        params.put("ad_head_line", str);
    }

    public void setAdId(String str) {
        params.put("ad_id", str);
    }

    public void setAdLoadTime(String str) {
        params.put("ad_load_time", str);
    }

    public void setAdMaterialType(String str) {
        params.put("ad_material_type", str);
    }

    public void setAdMediationSource(String str) {
        params.put("ad_mediation_source", str);
    }

    public void setAdPlacementId(String str) {
        params.put("ad_placement_id", str);
    }

    public void setAdRevenue(String str) {
        params.put("ad_revenue", str);
    }

    public void setAdSource(String str) {
        params.put("ad_source", str);
    }

    public void setAdSpaceId(String str) {
        params.put("ad_space_id", str);
    }

    public void setAdSpaceName(String str) {
        params.put("ad_space_name", str);
    }

    public void setAdTaichiRevenue(String str) {
        params.put("ad_taichi_revenue", str);
    }

    public void setAdTaichiThreshold(String str) {
        params.put("ad_taichi_threshold", str);
    }

    public void setAdTemplateId(String str) {
        params.put("ad_template_id", str);
    }

    public void setAdTrackId(String str) {
        params.put("ad_track_id", str);
    }

    public void setAppInterestList(String str) {
        params.put("app_interest_list", str);
    }

    public void setCacheStatus(String str) {
        params.put("cache_status", str);
    }

    public void setAdErrorUserInfo(String str) {
        params.put("ad_error_userInfo", str);
    }

    public void setGroupId(String str) {
        params.put("group_id", str);
    }

    public void setModelParameters(String str) {
        params.put("model_parameters", str);
    }

    public void setPrecisionType(String str) {
        params.put("precision_type", str);
    }

    public AdTrackParams(MagnetRequest request) {
        setMcc(SystemUtils.getMcc());
        setVpnStatus(SystemUtils.isVpnConnected());
        String str = null;
        if (request != null) {
            str = request.getExtendData();
        }
        // TextUtils.isEmpty treats null and "" alike, so with no request, or an empty extend data
        // string, the extend_data key stays absent.
        if (!TextUtils.isEmpty(str)) {
            // Malformed JSON throws here and is swallowed, so construction still succeeds and only
            // extend_data is missing.
            try {
                params.put("extend_data", new JSONObject(str));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each non-null argument fills its own group of keys, and a null argument leaves that group
     * untouched, so this can be called with only part of the information.
     */
    public void fillAdInfo(AdGroupConfig group, AdSourceConfig source, UniformAd ad) {
        if (group != null) {
            setAdSpaceId(group.getSpaceId());
            setAdSpaceName(group.getSpaceName());
            setGroupId(group.getGroupId());
            setAdTemplateId(group.getTemplateId());
        }
        if (source != null) {
            setAdPlacementId(source.getPlacementId());
        }
        if (ad != null) {
            setAdFormat(ad.getEVLAdFormat());
            setAdSource(ad.getEVLAdSource());
            setAdMediationSource(ad.getEVLAdMediationSource());
            setAdHeadLine(ad.getAdNetwork());
            setAdBodyText(ad.getAdFormat());
            setAdTrackId(ad.getAdUnitName());
        }
    }

    public void setAdTime(float f) {
        params.put("ad_time", f);
    }

    public void setVpnStatus(boolean z) {
        // Stored as the integer 1 or 0, not a Boolean, so true becomes 1; is_cached below keeps a
        // Boolean instead.
        params.put("vpn_status", z ? 1 : 0);
    }

    public void setMcc(int i) {
        params.put("mcc", i);
    }

    /**
     * Only a BpBaseAd whose media data is non-null adds anything; any other ad, or null, leaves
     * ad_id, ad_bid and ad_material_type unchanged.
     */
    public void fillBpAdInfo(UniformAd ad) {
        AdDetail.Creative mediaData = null;
        if (ad instanceof BpBaseAd) {
            mediaData = ((BpBaseAd) ad).getMediaData();
        }
        if (mediaData != null) {
            setAdId(mediaData.getAdId());
            setAdBid(mediaData.getBid());
            // The cast cannot fail, because mediaData is non-null only after the instanceof check
            // passed.
            setAdMaterialType(((BpBaseAd) ad).getMediaTypeName());
        }
    }

    public void setCached(boolean z) {
        params.put("is_cached", z);
    }

    public void setAdBid(String str) {
        params.put("ad_bid", str);
    }

    public void setAdPlayProgress(float f) {
        params.put("ad_play_progress", f);
    }

    public void setAdErrorCode(int i) {
        params.put("ad_error_code", i);
    }
}
