package com.priraro.ssp.request;

/**
 * Result of one ad load. A failed response carries the ad and its error.
 */
public interface AdLoadListener {
    void onLoadSuccess(AdResponse response);

    void onLoadFailed(AdResponse response);
}
