/*
 * Exposes callAndroid to page JavaScript and forwards its string argument to the
 * AdRedirectListener, if one is set.
 */
package app.web;

import android.webkit.JavascriptInterface;

public class WebAppBridge {
    public AdRedirectListener callback;

    public WebAppBridge(AdRedirectListener callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void callAndroid(final String params) {
        if (callback != null) {
            callback.onCall(params);
        }
    }

}
