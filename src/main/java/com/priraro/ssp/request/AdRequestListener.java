package com.priraro.ssp.request;

/**
 * Callbacks for one ad's lifecycle. onAdFailed receives the failure's code and message.
 */
public interface AdRequestListener {
    void onAdLoaded();

    void onAdFailed(int errorCode, String errorMessage);

    void onAdExposed();

    void onAdClosed();

    void onAdClicked();
}
