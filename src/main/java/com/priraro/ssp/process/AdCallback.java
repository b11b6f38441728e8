package com.priraro.ssp.process;

import com.priraro.ssp.request.AdResponse;

/**
 * Result of one displaying request: a ready ad, or no ad.
 */
public interface AdCallback {
    void onSuccess(AdResponse result);

    void onFail();
}
