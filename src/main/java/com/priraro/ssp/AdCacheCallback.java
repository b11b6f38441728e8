/*
 * Reports when a caching run ends, with success flag, ad, error code and message.
 */
package com.priraro.ssp;

import com.priraro.ssp.platform.UniformAd;

/**
 * 缓存广告成功与否的回调
 */
public abstract class AdCacheCallback {
    public abstract void onCacheProcessFinished(boolean isLoadSuccessful, UniformAd uniformAd, int errorCode, String message);
}
