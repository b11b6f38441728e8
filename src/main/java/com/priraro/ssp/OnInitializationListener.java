package com.priraro.ssp;

public interface OnInitializationListener {
    /**
     * Receives whether initialization succeeded, with an error message on failure.
     */
    void onInitialized(boolean isSuccessful, String errorMessage);
}
