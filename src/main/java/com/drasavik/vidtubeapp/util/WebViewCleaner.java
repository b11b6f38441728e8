/*
 * Tears down a WebView: it stops the content and scripts, detaches the view from its parent, then
 * destroys it, swallowing any exception so teardown never throws.
 */
package com.drasavik.vidtubeapp.util;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewCleaner {

    public static void destroyWebView(WebView webView){
        if(webView != null){
            try{
                webView.getSettings().setJavaScriptEnabled(false);
                webView.stopLoading();
                webView.clearHistory();
                webView.clearAnimation();
                webView.loadUrl("about:blank");
                webView.freeMemory();

                // Remove from parent view
                ViewGroup parent = (ViewGroup) webView.getParent();
                // The view is detached before destroy, since a WebView should be removed from the
                // hierarchy before it is destroyed.
                if(parent != null){
                    parent.removeView(webView);
                }

                // Destroy the WebView
                webView.removeAllViews();
                webView.destroy();
            }catch(Exception ignored){}
        }

    }
}
