// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** Why caching an ad failed. */
public class CacheError {
    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CacheError{code=" + code + "}";
    }

    public enum Code {
        NO_AD_FOUND(3);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
