/*
 * Callbacks for an ad's impression, failure with code and message, close, click and reward.
 */
package com.priraro.ssp.request;

public interface AdRequestListener {
    void onAdImpression();

    void onAdFailed(int errorCode, String errorMessage);

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();
}
