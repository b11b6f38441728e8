/*
 * Hosts HTML ad creatives in a WebView. At construction it enables JavaScript, DOM storage and
 * multiple windows, then installs its own WebViewClient and WebChromeClient; the WebViewClient is
 * wrapped by the Google H5 ads client when that class is present. For material type 99, GET
 * requests to a fixed media host are fetched through a lazily built, process-wide OkHttp client
 * and returned to the WebView as responses. A touch release time is recorded so that
 * interceptRedirect can treat a navigation within one second of a tap as an ad click for types 4
 * and 99, opening it in an external app and notifying AdOperationCallback. onJsCall forwards
 * commands to NativeListener while one is set, and destroyAd clears both listeners before tearing
 * the view down.
 */
package com.priraro.ssp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.h5.H5AdsWebViewClient;
import com.google.android.gms.net.CronetProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.net.cronet.okhttptransport.CronetInterceptor;
import com.brarinex.base.AppThread;
import com.priraro.ssp.ui.vw.BPInterstitialAdActivity;
import com.priraro.ssp.ui.vw.GoAdSenseOpenActivity;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.SystemUtils;
import com.priraro.ssp.util.VideoFileUtils;
import com.priraro.ssp.dns.HttpDnsResolver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.net.CronetEngine;
import org.chromium.net.impl.JavaCronetProvider;

/**
 * 动态广告容器
 *
 */
public class AdWebView extends WebView implements JsCallListener {


    /**
     * Subdirectory under the app cache directory that holds the OkHttp disk cache created in
     * createHttpClient.
     */
    private final String cacheDirName = "dynamic_webview_cache";
    /**
     * 广告物料类型
     */
    private int adMaterialType = -1;

    /**
     * HTTP请求客户端
     */
    public static volatile OkHttpClient sharedHttpClient;
    /**
     * Guards the one-time creation of sharedHttpClient across all AdWebView instances;
     * shouldInterceptRequest checks the field both before and after taking this lock.
     */
    public static final Object clientLock = new Object();
    /**
     * Set once createHttpClient has been started, so later requests do not begin a second build.
     * Until the asynchronous Cronet path assigns the client, those requests get null and the
     * WebView loads the resource itself.
     */
    private static boolean clientCreating;
    /**
     * Optional bar driven by onProgressChanged; while it is null, progress is not shown.
     */
    private ProgressBar loadProgress;

    /**
     * loadState starts at 1 and changes only through setLoadState; nothing in this class reads it.
     */
    public int getLoadState() {
        return loadState;
    }

    public AdOperationCallback getOnAdOperationCallback() {
        return adOperationCallback;
    }

    public NativeListener getOnNativeListener() {
        return onNativeListener;
    }

    /**
     * WebView广告接收H5命令的监听器
     */
    private NativeListener onNativeListener;

    /**
     * WebView广告操作结果监听器
     */
    private AdOperationCallback adOperationCallback;

    /**
     * 是否己经onOverScrolled()回调，及滚动是否到底部或顶部
     */
    private boolean overScrolled;

    /**
     * 加载状态
     */
    private int loadState = 1;

    /**
     * 上一次点击抬起的时间，用于判断是否在点击后1s内发生重定向
     */
    private long lastTouchTime;

    /**
     * 动态广告容器的地址
     */
    private String adContainerUrl;

    /**
     * Serves intercepted requests for material type 99, cancels every SSL error, removes this view
     * when its render process dies, and routes string-URL overrides through interceptRedirect.
     */
    WebViewClient webViewClient = new WebViewClient() {
        // When any header name contains "set-cookie", shouldInterceptRequest drops the fetched
        // response and returns null, so the WebView loads that resource through its own stack.
        private boolean hasSetCookie(Map<String, List<String>> headers) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().contains("set-cookie")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 将多值响应头合并为以";"分隔的单值，去掉Content-Type和Content-Length
         */
        private Map<String, String> toHeaderMap(Map<String, List<String>> headers) {
            StringBuilder builder = new StringBuilder();
            Map<String, String> result = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Content-Type and Content-Length are excluded because the MIME type and charset
                // are passed to the WebResourceResponse constructor instead.
                if (!"Content-Type".equalsIgnoreCase(entry.getKey())
                        && !"Content-Length".equalsIgnoreCase(entry.getKey())) {
                    List<String> values = entry.getValue();
                    // The builder is reused for every header, so it is emptied before each
                    // header's values are joined.
                    builder.delete(0, builder.length());
                    // A null or empty value list still puts the header in the map, with an empty
                    // string as its value.
                    if (values != null && values.size() > 0) {
                        for (String value : values) {
                            builder.append(value);
                            builder.append(";");
                        }
                    }
                    // Drops the trailing separator; for example, values ["a=1", "b=2"] become
                    // "a=1;b=2".
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    result.put(entry.getKey(), builder.toString());
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load; no certificate error is ever allowed to proceed.
            handler.cancel();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Handles only a crash of this view: it detaches and destroys itself and returns true,
            // so the platform does not kill the app process. Other views get the default handling.
            if (view == AdWebView.this) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                view.destroy();
                return true;
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only material type 99 is proxied; every other type uses the WebView's default
            // loading.
            if (adMaterialType == 99) {
                String host = request.getUrl().getHost();
                // Requests to any host that does not contain the fixed media host are left to the
                // WebView.
                if (host == null || !host.contains("media.games.example")) {
                    return null;
                }
                try {
                    String scheme = request.getUrl().getScheme().trim();
                    String method = request.getMethod();
                    String url = request.getUrl().toString();
                    // Only http and https GETs are replayed, because the intercepted request
                    // exposes headers but no body.
                    if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                            || !method.equalsIgnoreCase("get")) {
                        return null;
                    }
                    // URLs that VideoFileUtils classifies as video are left to the WebView's own
                    // loading.
                    if (VideoFileUtils.isVideoFile(url)) {
                        return null;
                    }
                    Request.Builder builder = new Request.Builder().url(url);
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    if (requestHeaders != null) {
                        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // Double-checked lazy creation: the first request to get here starts
                    // createHttpClient under clientLock. On the Cronet install path the client is
                    // assigned later, so this same request may still see null.
                    if (sharedHttpClient == null) {
                        synchronized (clientLock) {
                            if (sharedHttpClient == null && !clientCreating) {
                                createHttpClient();
                                clientCreating = true;
                            }
                        }
                    }
                    // While no client exists yet, returning null makes the WebView fetch the
                    // resource normally.
                    if (sharedHttpClient == null) {
                        return null;
                    }
                    // Blocking call; shouldInterceptRequest runs on a WebView background thread,
                    // not the UI thread.
                    Response response = sharedHttpClient.newCall(builder.build()).execute();
                    try {
                        if (hasSetCookie(response.headers().toMultimap())) {
                            response.close();
                            return null;
                        }
                        // For example, "text/html; charset=utf-8" gives MIME type "text/html" and
                        // encoding "utf-8".
                        String contentType = response.header("Content-Type");
                        String mimeType = parseMimeType(contentType);
                        String encoding = parseCharset(contentType);
                        // On this path the response is left open, because the WebView reads the
                        // body stream after this method returns. A missing MIME type closes it and
                        // falls back to null.
                        if (!TextUtils.isEmpty(mimeType)) {
                            WebResourceResponse webResponse = new WebResourceResponse(mimeType, encoding,
                                    response.body().byteStream());
                            String message = response.message();
                            // setStatusCodeAndReasonPhrase rejects an empty reason phrase, so "OK"
                            // is used when OkHttp reports none.
                            String reasonPhrase = TextUtils.isEmpty(message) ? "OK" : message;
                            webResponse.setStatusCodeAndReasonPhrase(response.code(), reasonPhrase);
                            webResponse.setResponseHeaders(toHeaderMap(response.headers().toMultimap()));
                            return webResponse;
                        }
                        response.close();
                        return null;
                    } catch (Exception e) {
                        response.close();
                        throw e;
                    }
                } catch (Exception e) {
                    // Any failure, whether network, header or status code, falls back to the
                    // WebView loading the resource itself.
                    return null;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL consumed by interceptRedirect is not loaded in this view.
            if (interceptRedirect(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 从Content-Type中取出charset
         */
        private String parseCharset(String contentType) {
            // Only the second ";"-separated part is examined. "text/html" alone, or a second part
            // without "=", gives null.
            if (contentType == null) {
                return null;
            }
            String[] parts = contentType.split(";");
            if (parts.length <= 1) {
                return null;
            }
            String charsetPart = parts[1];
            if (!charsetPart.contains("=")) {
                return null;
            }
            return charsetPart.substring(charsetPart.indexOf("=") + 1);
        }

        /**
         * 从Content-Type中取出MIME类型
         */
        private String parseMimeType(String contentType) {
            if (contentType == null) {
                return null;
            }
            // Returns everything before the first ";" without trimming, so "text/html ;x" yields
            // "text/html " with a trailing space.
            return contentType.split(";")[0];
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A window opened by page script gets a throwaway AdWebView whose only job is to catch
            // the first URL it navigates to.
            WebView popupView = new AdWebView(AppThread.getMainContext());
            popupView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The popup's first navigation is handed to interceptRedirect as a redirect of
                    // this ad, whatever that returns. The popup never loads the URL and is
                    // destroyed later on the main thread.
                    AdWebView.this.interceptRedirect(url);
                    AppThread.getMainHandler().post(view::destroy);
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
            // Hands the popup WebView back to the requesting page; returning true tells the
            // WebView a window was created.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar hides at 100 and shows for any lower value, so a new load makes it reappear.
            if (loadProgress != null) {
                loadProgress.setProgress(newProgress);
                if (newProgress == 100) {
                    loadProgress.setVisibility(View.GONE);
                } else {
                    loadProgress.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes over the file chooser, but filePathCallback is not invoked
            // here, so no file is ever delivered to the page.
            return true;
        }
    };

    /**
     * 构造函数,主要用于开发者代码中直接new该类的时候会用到
     *
     * @param context 上下文
     */
    public AdWebView(Context context) {
        super(context);
        // Settings and clients are installed during construction, before any URL can be loaded.
        initView(context);
    }

    /**
     * 通知H5广告可见性变化
     */
    public void onVisibilityChanged(int visibility) {
        // Only material types 4 and 5 forward visibility to the page; all other types ignore it.
        switch (adMaterialType) {
            case 4:
            case 5:
                WebViewJsBridge.sendVisibleChange(this, visibility);
                break;
            default:
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Records whether the last scroll was clamped at an edge; onTouchEvent uses this to
        // release the gesture to parent views.
        overScrolled = clampedX || clampedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default type, -1, keeps stock touch handling; once any type is set, the
        // nested-scroll handling below applies.
        if (adMaterialType == -1) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // On press, parents are blocked from intercepting. Inside a scrolling list, MOVE
            // events stay with the page until a scroll clamps at an edge; the next MOVE then lets
            // the parent take over.
            case MotionEvent.ACTION_DOWN:
                overScrolled = false;
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                requestDisallowInterceptTouchEvent(!overScrolled);
                break;
            case MotionEvent.ACTION_UP:
                // interceptRedirect compares against this release time to recognise a navigation
                // triggered by a click.
                lastTouchTime = System.currentTimeMillis();
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置动态广告容器的地址
     *
     * @param adContainerUrl 地址
     */
    public void setAdContainerUrl(String adContainerUrl) {
        // URLs starting with this prefix count as the container's own pages and are never treated
        // as click redirects; while it is empty, no redirect is intercepted.
        this.adContainerUrl = adContainerUrl;
    }

    /**
     * 设置广告物料类型
     *
     * @param adMaterialType 物料类型
     */
    public void setAdMaterialType(int adMaterialType) {
        // Types 4 and 99 enable click-redirect handling, 99 enables request proxying, 4 and 5
        // receive visibility changes, and -1 leaves touch handling at the default.
        this.adMaterialType = adMaterialType;
    }

    /**
     * 设置加载进度视图
     *
     * @param loadProgress 加载进度视图
     */
    public void setLoadProgress(ProgressBar loadProgress) {
        this.loadProgress = loadProgress;
    }

    /**
     * 设置加载状态
     *
     * @param loadState 加载状态
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * 设置WebView广告操作结果监听器
     *
     * @param adOperationCallback 监听器对象
     */
    public void setOnAdOperationCallback(AdOperationCallback adOperationCallback) {
        // While set, this callback receives onRedirect from interceptRedirect; destroyAd clears
        // it.
        this.adOperationCallback = adOperationCallback;
    }

    /**
     * 设置WebView广告接收H5命令的监听器
     *
     * @param onNativeListener 监听器对象
     */
    public void setOnNativeListener(NativeListener onNativeListener) {
        // Also gates WebViewJsBridge.evaluateJs: once this is null, queued scripts for this view
        // are dropped.
        this.onNativeListener = onNativeListener;
    }

    /**
     * 基础设置
     */
    private void configureSettings() {

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Registers an AdJsBridge bound to this view so page script can reach it under the name
        // UWNC.
        addJavascriptInterface(new AdJsBridge(this), "UWNC");
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Together with automatic window opening, this routes window.open calls to
        // chromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // When the Google H5 ads client is on the classpath, it becomes the WebView's client and
        // forwards to webViewClient as its delegate; otherwise webViewClient is installed
        // directly.
        if (SystemUtils.isClassAvailable("com.google.android.gms.ads.h5.H5AdsWebViewClient")) {
            H5AdsWebViewClient h5Client = new H5AdsWebViewClient(getContext(), AdWebView.this);
            setWebViewClient(h5Client);
            h5Client.setDelegateWebViewClient(webViewClient);
        } else {
            setWebViewClient(webViewClient);
        }
        setWebChromeClient(chromeClient);
    }

    /**
     * 释放资源
     */
    public void destroyAd() {
        // Script is disabled and both listeners are cleared first, so queued bridge posts and
        // callbacks stop before teardown. destroy comes last, after the view has been blanked and
        // detached from its parent.
        getSettings().setJavaScriptEnabled(false);
        setOnAdOperationCallback(null);
        setOnNativeListener(null);
        stopLoading();
        clearHistory();
        clearAnimation();
        clearView();
        loadUrl("about:blank");
        freeMemory();
        final ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(AdWebView.this);
        }
        removeAllViews();
        destroy();
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    private void initView(Context context) {
        configureSettings();
    }

    /**
     * 创建HTTP请求客户端
     */
    private void createHttpClient() {
        // Caps the shared disk cache at 200 * 1024 * 1024 = 209,715,200 bytes; all instances use
        // this one cache.
        Cache cache = new Cache(new File(AppThread.getMainContext().getCacheDir(), cacheDirName), 200 * 1024 * 1024); // 200MB缓存

        // With redirects not followed, a 3xx response reaches shouldInterceptRequest, where
        // setStatusCodeAndReasonPhrase rejects 3xx codes. The resulting exception makes the
        // WebView fetch that resource itself.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false);

        // When Play services Cronet is present, HttpDnsResolver handles DNS. If no provider is
        // installed yet, the Java Cronet provider is wrapped synchronously; otherwise
        // installProvider runs and the client is assigned only in onCronetReady.
        if (SystemUtils.isClassAvailable("com.google.android.gms.net.CronetProviderInstaller")) {
            builder.dns(new HttpDnsResolver());
            if (!CronetProviderInstaller.isInstalled()) {
                JavaCronetProvider provider = new JavaCronetProvider(getContext().getApplicationContext());
                CronetInterceptor interceptor =
                        CronetInterceptor.newBuilder(provider.createBuilder().build()).build();
                builder.addInterceptor(interceptor);
                sharedHttpClient = builder.build();
            } else {
                CronetProviderInstaller.installProvider(getContext().getApplicationContext())
                        .addOnCompleteListener(task -> onCronetReady(builder, task));
            }
        } else {
            sharedHttpClient = builder.build();
        }
    }

    /**
     * The client is always built from the builder passed in. A Cronet interceptor is added only
     * when installation succeeded and an engine could be built, so any failure still leaves a
     * plain OkHttp client.
     */
    private void onCronetReady(OkHttpClient.Builder builder, Task<Void> task) {
        if (task.isSuccessful()) {
            try {
                CronetEngine cronetEngine =
                        new CronetEngine.Builder(getContext().getApplicationContext()).build();
                if (cronetEngine != null) {
                    CronetInterceptor cronetInterceptor =
                            CronetInterceptor.newBuilder(cronetEngine).build();
                    builder.addInterceptor(cronetInterceptor);
                }
                sharedHttpClient = builder.build();
            } catch (Exception ignored) {
                sharedHttpClient = builder.build();
            }
        } else {
            task.getException();
            sharedHttpClient = builder.build();
        }
    }

    /**
     * 重定向拦截
     *
     * @param url 重定向的url
     * @return true表示不需要再回调给WebViewClient, 您已经自己处理掉了
     */
    private boolean interceptRedirect(String url) {
        if (adMaterialType == 4 || adMaterialType == 99) {
            long curTime = System.currentTimeMillis();
            // For example, a release at t=5000 and a navigation at t=5400 give an offset of 400,
            // inside the 0 to 1000 ms window. Resetting to 0 means a second navigation after the
            // same tap gets a huge offset and is not intercepted.
            long offset = curTime - lastTouchTime;
            lastTouchTime = 0;
            // Also requires a known container URL and a target outside it, so the container's own
            // pages still load in place.
            if (offset > 0 && offset < 1000 && !TextUtils.isEmpty(adContainerUrl) && !url.startsWith(adContainerUrl)) {
                String msg = "WebView广告从点击到触发重定向的时间为" + offset + "ms, and redirected to " + url;
                Activity activity = AppAdUtils.getInstance().getActivity();
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Any failure to start the external viewer is swallowed; the finish and the
                    // callback below still run.
                    activity.startActivity(browserIntent);
                } catch (Exception e) {
                }
                // Full-screen interstitial and app-open activities are closed once the click has
                // been handed off.
                if (activity instanceof BPInterstitialAdActivity || activity instanceof GoAdSenseOpenActivity) {
                    activity.finish();
                }
                if (adOperationCallback != null) {
                    adOperationCallback.onRedirect();
                }
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        }
        return false;
    }

    /**
     * 处理底层发送来的命令
     */
    @Override
    public void onJsCall(String command) {
        // Commands are dropped while no listener is set, for example after destroyAd.
        if (onNativeListener != null) {
            onNativeListener.onNativeCommand(command);
        }
    }

    /**
     * WebView广告操作结果监听器
     */
    public interface AdOperationCallback {

        /**
         * 当WebView加载请求被重定向时，该方法被回调
         */
        void onRedirect();

        /**
         * 当WebView结束，该方法被回调
         */
        void onFinish();

        /**
         * 当H5通知用户获得激励时，该方法被回调
         */
        default void onRewardEarned() {
        }
    }

    /**
     * WebView广告接收H5命令的监听器
     */
    public interface NativeListener {

        /**
         * 当WebView广告H5命令发来时，该方法被回调
         *
         * @param command 命令
         */
        void onNativeCommand(String command);
    }

}
