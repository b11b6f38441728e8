package com.brarinex.base.request;

import androidx.annotation.NonNull;

/**
 * Result of a request to the SDK server. Called on the network thread.
 */
public interface BPDataCallback {

    /**
     * The server answered with a status other than 2xx.
     */
    void onDataError(int code, String msg);

    /**
     * The body of a 2xx answer.
     */
    void onDataSuccess(@NonNull String data);

    /**
     * The request did not get an answer.
     */
    void onNetError(Throwable t);
}
