// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** Why the SDK failed to start. */
public class StartError {
    private final Code code;
    private final Exception exception;

    public StartError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public enum Code {
        INVALID_CREDENTIALS
    }
}
