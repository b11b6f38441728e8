/*
 * Wraps the result of loading one ad source within an ad group: the loaded UniformAd, an optional
 * error, and ready and loading flags that callers set. The factory methods build success and error
 * responses. reportImpression puts the shown ad into the shared AdCacheManager under the group's
 * ad type for this source.
 */
package com.priraro.ssp.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.priraro.ssp.AdCacheManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;

public class AdResponse {

    private AdSourceConfig adBean;
    private final AdGroupConfig request;
    private UniformAd uniformAd;
    private boolean ready;
    private boolean loading;
    private AdError2 error;

    public AdResponse(AdGroupConfig request, AdSourceConfig adBean) {
        this.request = request;
        this.adBean = adBean;
    }

    public void setUniformAd(UniformAd uniformAd) {
        this.uniformAd = uniformAd;
    }

    public AdError2 getError() {
        return error;
    }

    public AdSourceConfig getAdBean() {
        return adBean;
    }


    public boolean isAdSense() {
        // TextUtils.equals handles a null source, so this is true only when the source string
        // matches the literal key exactly.
        return adBean != null && TextUtils.equals(adBean.getAdSource(), "GO-AdSense");
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUniformOnly() {
        // Requires an ad and no error, so a response from createError never qualifies.
        return error == null && uniformAd != null;
    }

    public UniformAd getUniformAd() {
        return uniformAd;
    }

    public void setError(AdError2 error) {
        this.error = error;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public static AdResponse createSuccess(AdGroupConfig request, AdSourceConfig config, UniformAd uniformAd) {
        AdResponse ret = new AdResponse(request, config);
        ret.setUniformAd(uniformAd);
        // The ad is tagged with its group config; when the ad is null the response still exists
        // but isUniformOnly reports false.
        if (uniformAd != null) {
            uniformAd.setAdConfig(request);
        }
        return ret;
    }

    public static AdResponse createError(@NonNull UniformAd uniformAd, int code, String message) {
        // Group and source config are read from the ad itself, so uniformAd must be non-null.
        AdResponse ret = new AdResponse(uniformAd.getPlacementConfig(), uniformAd.getPlacement());
        ret.setUniformAd(uniformAd);
        ret.setError(new AdError2(code, message));
        return ret;
    }

    public void reportImpression() {
        if (request != null && uniformAd != null) {
            AdCacheManager.getInstance().putInCache(request.getAdType(adBean), adBean, uniformAd);
        }
    }
}
