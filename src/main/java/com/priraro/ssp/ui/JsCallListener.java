package com.priraro.ssp.ui;

/**
 * Receives the commands an H5 page sends through the "UWNC" bridge.
 */
public interface JsCallListener {
    void onJsCall(String command);
}
