/*
 * Shows one web page in a WebView that the fragment builds in onCreateView, using the URL read
 * from its arguments in onCreate. The page loads only when the host calls loadUrl after the view
 * exists. destroyView tears the WebView down and clears the field, so later loadUrl or destroyView
 * calls do nothing. WebView callbacks reach the hosting activity only when it is a
 * WebViewCommonActivity.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priraro.ssp.ui.wv.ExternalLinkOpener;

/**
 * Web page of WebViewCommonActivity. The URL comes in the "url_key" argument. Page titles go to the
 * activity's title, links that are not web pages to ExternalLinkOpener, and a failed page load
 * shows the activity's error view.
 */
public class WebViewFragment extends Fragment {
    private WebView webView;
    /**
     * Null when the fragment has no arguments or no "url_key"; loadUrl then skips loading.
     */
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String link = request.getUrl().toString();
                // Covers both http and https: returning false lets the WebView load the link
                // itself, while any other scheme, e.g. "tel:123", goes to ExternalLinkOpener and
                // true stops the WebView from trying it.
                if (link.startsWith("http")) {
                    return false;
                }
                ExternalLinkOpener.open(getActivity(), link);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page shows the error view; a failed image or script inside
                // the page does not. getActivity() is null once detached, which the instanceof
                // check rejects.
                if (request.isForMainFrame() && getActivity() instanceof WebViewCommonActivity) {
                    View errorView = WebViewCommonActivity.getErrorView((WebViewCommonActivity) getActivity());
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getActivity() instanceof WebViewCommonActivity) {
                    ((WebViewCommonActivity) getActivity()).setTitleText(title);
                }
            }
        });
        return webView;
    }

    /**
     * (Re)loads the page. Does nothing before the view exists or without a URL.
     */
    public void loadUrl() {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Stops and frees the WebView.
     */
    public void destroyView() {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // Removed from its parent before destroy so the view hierarchy no longer holds a destroyed
        // WebView.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
        // Cleared so that loadUrl and a second destroyView return early.
        webView = null;
    }
}
