package app.web;

/**
 * Receives what the page passes to WebAppBridge.callAndroid, on a WebView background thread.
 */
public interface AdRedirectListener {

    void onCall(String params);
}
