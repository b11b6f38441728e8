package com.priraro.ssp;

/**
 * Plain completion callback.
 */
public interface Callback2 {
    void onDone();
}
