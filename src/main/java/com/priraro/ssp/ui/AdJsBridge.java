/*
 * Exposes one JavaScript-callable method that forwards each string from web content to the
 * listener given at construction, doing nothing without one.
 */
package com.priraro.ssp.ui;

import android.webkit.JavascriptInterface;

public class AdJsBridge {
    private JsCallListener listener;

    public AdJsBridge(JsCallListener jsCallListener) {
        listener = jsCallListener;
    }

    @JavascriptInterface
    public void callAndroid(String s) {
        JsCallListener current = listener;
        if (current != null) {
            current.onJsCall(s);
        }
    }
}
