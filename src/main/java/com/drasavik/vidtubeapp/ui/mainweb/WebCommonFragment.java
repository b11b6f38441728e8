/*
 * Runs one browser tab: a WebView with a search bar, a home grid of sites, search history and
 * trending keywords, plus media detection and download for recognised sites. loadPage stores the
 * URL and a site code from SiteDetector in pageType. The WebView clients then use pageType to
 * capture request headers or media URLs, or to pull the page HTML through the java_obj JavaScript
 * bridge. Both feed extractMediaLocal, which passes results to MediaDialog and reveals the
 * download button. Request headers are shared with the WebView's background thread and guarded by
 * the fragment's own monitor. onAttach must run before onViewCreated, which sets up the snapshot
 * subject, WebView settings and clients before any page loads.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.interfaces.MediaListCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.model.SearchKeywordInfo;
import com.drasavik.vidtubeapp.model.WebSiteBean;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.ui.bookmark.BookmarkActivity;
import com.drasavik.vidtubeapp.ui.dialog.GuideDialog;
import com.drasavik.vidtubeapp.ui.dialog.MediaDialog;
import com.drasavik.vidtubeapp.ui.download.activity.MyDownloadActivity;
import com.drasavik.vidtubeapp.ui.home.adapter.HomeWebAdapter;
import com.drasavik.vidtubeapp.ui.mulitwindow.MultiWindowActivity;
import com.drasavik.vidtubeapp.ui.search.SearchHistoryAdapter;
import com.drasavik.vidtubeapp.ui.search.SearchKeywordAdapter;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.BookmarkManager;
import com.drasavik.vidtubeapp.util.ImageSaver;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;
import com.drasavik.vidtubeapp.util.WebViewCleaner;

import app.ads.AdTriggerManager;
import app.extractor.ExtractorManager;
import app.imageload.ImageLoader;
import app.net.ResultCallback;
import app.util.SiteDetector;
import app.web.IntentUtils;

import api.ServerApi;




import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import config.AdConfig2;

import stats.AppEvents;

import settings.PlayerSettings;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The UI switches between home, search, loading and browser states through the show*State methods,
 * each of which sets visibility on the same group of bound views.
 */
public class WebCommonFragment extends BaseFragment {
    /**
     * Set in onAttach from the parent fragment; used to look up this tab's MultiWindowInfo, the
     * window count and the current tab.
     */
    public WebViewMainFragment mainFragment;
    // Views
    @BindView(R.id.windows_num)
    TextView windowsNum;

    @BindView(R.id.iv_left_btn)
    ImageView ivLeftBtn;

    @BindView(R.id.et_search)
    EditText searchEditText;

    @BindView(R.id.searchButton)
    ImageView searchButton;

    @BindView(R.id.deleteButton)
    ImageView deleteButton;

    /**
     * Besides triggering a source pull, this button's visibility decides whether getSource also
     * writes the received HTML to a cache file.
     */
    @BindView(R.id.get_html)
    Button get_html;

    @BindView(R.id.search_content_page)
    View searchContentPage;

    @BindView(R.id.controlLayout)
    View controlLayout;

    @BindView(R.id.rcv_home_website)
    RecyclerView rcvHomeWebsite;

    @BindView(R.id.rcv_recent_search)
    RecyclerView rcvRecentSearch;

    @BindView(R.id.btn_deleteall_search)
    ImageView deleteAddHistory;

    @BindView(R.id.text_trending_search)
    TextView textTrendingSearch;

    @BindView(R.id.rcv_trending_search)
    RecyclerView rcvTrendingSearch;

    @BindView(R.id.bar_recent_search)
    View barRecentSearch;

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.iv_bookmark_fav)
    ImageView favBookmarkIcon;

    @BindView(R.id.download)
    LottieAnimationView downloadView;

    @BindView(R.id.backImage)
    ImageView backImage;

    @BindView(R.id.forwardImage)
    ImageView forwardImage;

    /**
     * Assigned in onAttach, so it is available before onViewCreated and every callback that
     * touches views.
     */
    public Activity activity;
    /**
     * Created with the fragment and reused for its whole life: each extraction result replaces its
     * media list, and the download button starts its download.
     */
    public MediaDialog mediaDialog = new MediaDialog();
    /**
     * Written by shouldInterceptRequest on the WebView's background thread and read by extraction
     * calls; every write and copy is done inside synchronized (WebCommonFragment.this).
     */
    public Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Site code from SiteDetector, 0 until the first detection; loadPage and both
     * shouldOverrideUrlLoading overloads overwrite it, and it selects header capture, source
     * injection and download-button behaviour.
     */
    public int pageType = 0;
    public SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Created in onViewCreated; snapshotWindow pushes into it, so it must exist before any page
     * finishes loading.
     */
    public PublishSubject<MultiWindowInfo> snapshotSubject;
    /**
     * URLs already written to history by this tab, so a revisit in the same tab adds no second
     * entry; cleared in onDestroy.
     */
    public final List<String> visitedUrls = new ArrayList<>();
    /**
     * elapsedRealtime value taken by markNavigationStart; reportVisitEnd measures the stay from
     * it.
     */
    public long lastPageTime;
    public String currentHost;
    /**
     * Last media or page URL seen; used to skip repeat work for the same URL and handed to the
     * extractor for some site codes.
     */
    public String currentMediaUrl;
    /**
     * Last URL given to loadPage, or the "url" argument; when empty, the left button closes the
     * web fragment instead of returning to the page.
     */
    public String initialUrl;
    /**
     * Read from the "source" argument; chooses the start-up state in onViewCreated and, as
     * "download_other_resolution", causes one automatic download click.
     */
    public String sourceType;
    /**
     * Tag sent with each site-open event; set to "search" or "trending_searches" when a page comes
     * from the search screen.
     */
    public String visitSource;

    /**
     * Adds a history entry only when both URL and title are non-empty and the URL is new to this
     * tab; called from onReceivedTitle, which may fire several times for one page.
     */
    public final void recordVisitLocal(String url, String title) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            if (!visitedUrls.contains(url)) {
                visitedUrls.add(url);
                WebWindowStore.addHistory(url, title);
            }
        }
    }

    /**
     * The bound WebView is null before view binding, so this reports false instead of failing;
     * isFullScreen relies on it.
     */
    public boolean canGoBackInWebView() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;

    }

    public final void onUrlChanged(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (!TextUtils.isEmpty(currentHost)) {
                    if (currentHost.endsWith(host)) {
                        return;
                    }

                    // Closes the stay for the old host before currentHost is replaced; afterwards
                    // the old start time is lost.
                    reportVisitEnd();
                }

                currentHost = uri.getScheme() + "://" + host;

                // Non-http schemes and pages under the app's own base URL are not tracked; nulling
                // currentHost turns off markNavigationStart and reportVisitEnd until the next http
                // host.
                if (!currentHost.startsWith("http") || currentHost.startsWith(AdConfig2.getInstance().getBaseUrl())) {
                    currentHost = null;
                    return;
                }

                AppEvents.trackSiteOpen(currentHost, visitSource);

                markNavigationStart();

            } catch (Exception ignored) {
                // A failed parse, or a null host reaching String.endsWith (which throws
                // NullPointerException), leaves tracking off instead of keeping a stale host.
                currentHost = null;
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The headers argument is untyped: callers pass a copy of requestHeaders, a one-element list
     * holding currentMediaUrl, or null, depending on the site. Results may arrive off the UI
     * thread, so views are touched only inside runOnUiThread, and only while the activity is
     * alive.
     */
    public final void extractMediaLocal(String html, Object headers) {
        ExtractorManager.getInstance().extract(pageType, html, headers, new MediaListCallback() {

            @Override
            public void onMediaList(List<MediaInfo> mediaList) {
                if (ImageLoader.isContextDestroyed(activity)) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaDialog.updateMedia(mediaList, pageType);
                        // 分析完成且下载按钮存在时，如果正在自动下载则再次调用开始下载
                        if (mediaList != null && !mediaList.isEmpty()) {
                            downloadView.setVisibility(View.VISIBLE);
                            // sourceType is cleared before the click so the automatic download
                            // runs once; later extraction results only show the button.
                            // performClick goes through onClick's download case.
                            if ("download_other_resolution".equals(sourceType)) {
                                sourceType = null;
                                downloadView.performClick();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The argument keys "url", "visitSource" and "source" are read back in onViewCreated.
     */
    public static WebCommonFragment newInstance(String url, String visitSource, String sourceType) {
        WebCommonFragment fragment = new WebCommonFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("visitSource", visitSource);
        args.putString("source", sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * inputMethodManager is set in onViewCreated, so this does nothing if called earlier or when
     * no view has focus.
     */
    public final void hideKeyboard() {
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * throttleLast passes on only the latest window info in each 1.5 s period. If three pages
     * finish within one second, only the last one's snapshot is taken. Both subscribing and
     * observing happen on the main thread, because rendering the WebView to a bitmap must run
     * there.
     */
    public final void initSnapshotSubscription() {
        snapshotSubject = PublishSubject.create();
        snapshotSubject.throttleLast(3000 / 2, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<MultiWindowInfo>() {
            @Override
            public void onNext(MultiWindowInfo windowInfo) {
                // The snapshot is taken from the fragment stored in the window info, not from this
                // instance, so the cast assumes window infos hold this fragment type.
                WebCommonFragment webCommonFragment = (WebCommonFragment) windowInfo.getFragment();
                WebView webView = webCommonFragment.getWebView();
                if (webView != null) {
                    WebWindowStore.saveWebCover(windowInfo, ImageSaver.toBitmap(webView), webView.getTitle());
                    new StringBuilder().append("updateSnapshot suc ").append(windowInfo.getUuid());
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web_view_child;
    }

    /**
     * Runs before onViewCreated, so activity and mainFragment are set by the time views and
     * WebView clients use them; the cast requires the parent to be a WebViewMainFragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        mainFragment = (WebViewMainFragment) getParentFragment();
    }

    @Override
    public void initViews() {

    }

    public HomeWebAdapter homeWebAdapter;

    /**
     * Shows the cached site list from preferences at once, then replaces it with the server list
     * when that arrives; on failure the cached list stays. With no cached JSON the adapter starts
     * with null items. A new adapter and request are made on every call from showHomeState.
     */
    public final void initHomeWebsites() {
        String json = PrefsUtils.getString2("home_web_sites_new", null);
        List<WebSiteBean> items = null;
        if (!TextUtils.isEmpty(json)) {
            items = new Gson().fromJson(json, new TypeToken<List<WebSiteBean>>() {
            }.getType());
        }

        homeWebAdapter = new HomeWebAdapter(items);
        homeWebAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                WebSiteBean item = homeWebAdapter.getItem(i);
                loadPage(item.getLink());
                showLoadingState();
            }
        });

        // 5 columns when screen width is above 720, otherwise 4.
        rcvHomeWebsite.setLayoutManager(new GridLayoutManager(activity, PlayerSettings.getScreenWidth() > 720 ? 5 : 4));
        rcvHomeWebsite.setAdapter(homeWebAdapter);

        ServerApi.getWebSites(new ResultCallback<List<WebSiteBean>>() {
            @Override
            public void onSuccess(List<WebSiteBean> response) {
                // The network reply can arrive after the fragment is gone; this check stops writes
                // to a dead adapter and views.
                if (isDetached() || ImageLoader.isContextDestroyed(activity))
                    return;

                homeWebAdapter.setList(response);
            }

            @Override
            public void onFailure(@NonNull ResultException exception) {

            }
        });
    }

    public SearchKeywordAdapter searchKeywordAdapter;

    /**
     * Wires the search box: gaining focus opens the search screen and keyboard, and the IME action
     * or Enter submits. Called from onViewCreated after the start-up state is set, so a delayed
     * focus request there still reaches the focus listener.
     */
    public final void initSearchListeners() {

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v == searchEditText) {
                        showSearchState();
                        showKeyboardState();
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only ever shows the clear button; hiding it happens in the delete click handler,
                // showBrowserState and showLoadingState.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Handles both the IME search action and a hardware Enter key.
                if (i == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter arrives as a DOWN and an UP; only DOWN submits, so one
                    // press runs one search, while returning true consumes both.
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        submitSearchQuery();
                    }
                    return true;
                }
                return false;
            }
        });

        LiveEventBus.get("machine_status_changed", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

            }
        });
    }

    public final boolean isValidUrl(String url) {
        return Pattern.matches("(https?)://[\\w.-]+(\\.[\\w.-]+)+(:\\d+)?(/[\\w-./?%&=#:+]*)?", url);
    }

    /**
     * One handler for the whole toolbar and search screen, dispatched by view id.
     */
    @OnClick({R.id.backButton, R.id.newTabButton, R.id.homeButton, R.id.forwardButton, R.id.download, R.id.bookmarkListBtn, R.id.iv_left_btn, R.id.iv_mydownload, R.id.iv_bookmark_fav, R.id.searchButton, R.id.deleteButton, R.id.btn_deleteall_search, R.id.get_html, R.id.et_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeButton:
                // Inside MainActivity the web fragment is closed; from any other host the main
                // activity is opened instead.
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).closeWebFragment();
                else
                    ActivityNavigator.openActivity(activity, MainActivity.class);
                break;
            case R.id.backButton:
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.forwardButton:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.newTabButton:
                MultiWindowActivity.launchMultiWindow(mainFragment, false, mainFragment.getCurrentPosition());
                break;
            case R.id.download:
                // For site codes 6 and 4 the link to download is taken from the clipboard instead
                // of the page. A guide dialog is shown first while the preference "guided" plus
                // the code (for example "guided4") is false.
                if (pageType == 6 || pageType == 4) {
                    if (!PrefsUtils.getBoolean2("guided" + pageType, false)) {
                        GuideDialog dialog = new GuideDialog();
                        dialog.guideType = pageType;
                        dialog.show(activity);
                        return;
                    }

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence urlStr = clipboard.getText();
                    // An empty clipboard also shows the guide, and no extraction or download
                    // starts.
                    if (TextUtils.isEmpty(urlStr)) {
                        GuideDialog dialog = new GuideDialog();
                        dialog.guideType = pageType;
                        dialog.show(activity);

                        return;
                    }

                    // Clears the dialog's old list so results for the new link do not mix with the
                    // previous page's media.
                    mediaDialog.updateMedia(null, pageType);

                    // Site code 4 also needs the captured request headers; the copy is taken under
                    // the lock so the extractor gets a fixed map, not one the interception thread
                    // is changing.
                    if (pageType == 4)
                        synchronized (WebCommonFragment.this) {
                            extractMediaLocal(urlStr.toString(), new HashMap<>(requestHeaders));
                        }
                    else
                        extractMediaLocal(urlStr.toString(), null);
                }

                // Reached for every site code, including right after starting an extraction for
                // codes 6 and 4.
                mediaDialog.startDownload(activity, webView.getUrl());
                break;
            case R.id.bookmarkListBtn:
                ActivityNavigator.openActivity(activity, BookmarkActivity.class);
                break;
            case R.id.searchButton:
                submitSearchQuery();
                break;
            case R.id.deleteButton:
                searchEditText.setText("");
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.iv_left_btn:
                hideKeyboard();
                // A tab opened with no page has nothing to go back to, so the fragment is closed;
                // the cast assumes a MainActivity host.
                if (TextUtils.isEmpty(initialUrl))
                    ((MainActivity) activity).closeWebFragment();
                else
                    showBrowserState();
                break;
            case R.id.iv_mydownload:
                ActivityNavigator.openActivity(activity, MyDownloadActivity.class);
                break;
            case R.id.btn_deleteall_search:
                // Clears the history list shown on the search screen; the adapter is created in
                // showSearchState.
                searchHistoryAdapter.clear();
                break;
            case R.id.get_html:
                // Runs script in the page that sends the whole html element's inner HTML, wrapped
                // in head tags, to JavascriptBridge.getSource.
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                break;
            case R.id.iv_bookmark_fav:
                // Toggles the bookmark for the current URL and updates the star icon to match.
                if (BookmarkManager.getInstance().hasBookmark(activity.getApplicationContext(), webView.getUrl())) {
                    BookmarkManager.getInstance().removeBookmark(activity.getApplicationContext(), webView.getUrl());
                    favBookmarkIcon.setImageResource(R.drawable.icon_bookmark_favorite);
                } else {
                    if (TextUtils.isEmpty(webView.getUrl())) return;
                    URL url = null;

                    try {
                        // A malformed URL leaves url null, so the bookmark is saved with an empty
                        // host instead of being skipped.
                        url = new URL(webView.getUrl());
                    } catch (Exception ignored) {
                    }
                    BookmarkManager.getInstance().addBookmark(activity.getApplicationContext(), webView.getTitle(), webView.getUrl(), url != null ? url.getHost() : "");
                    favBookmarkIcon.setImageResource(R.drawable.icon_favorited);
                    ToastUtils.showToastRes(R.string.bookmark_saved_suc);
                }
                break;
            case R.id.et_search:
                // Only on API 26 does a click on the search box itself open the search screen
                // here; on other versions the focus listener does that.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    showSearchState();
                }
                break;
        }
    }

    /**
     * Exposed to page script as "java_obj" by configureWebSettings. getSource is called on a
     * WebView background thread, which is why the header copy is made under the same lock that
     * shouldInterceptRequest uses.
     */
    public final class JavascriptBridge {
        @JavascriptInterface
        public void getSource(String html) {
            // Site codes 3 and 7 send the page HTML with a copy of the captured headers; all
            // others send a one-element list holding currentMediaUrl, which may be null.
            if (pageType == 3 || pageType == 7)
                synchronized (WebCommonFragment.this) {
                    extractMediaLocal(html, new HashMap<>(requestHeaders));
                }
            else
                extractMediaLocal(html, Arrays.asList(currentMediaUrl));

            // When the get_html button is showing, the received HTML is also written as UTF-8 to
            // "xzc.html" in the external cache directory, overwriting the previous copy.
            if (get_html.getVisibility() == View.VISIBLE) {
                FileOutputStream fos = null;
                File file = new File(AppThread.getMainContext().getExternalCacheDir(), "xzc.html");
                new StringBuilder().append("file = ").append(file.getAbsolutePath());
                try {
                    fos = new FileOutputStream(file);
                    // 将获得的源码流写到文件中
                    fos.write(html.getBytes(StandardCharsets.UTF_8));
                    fos.close();
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Full opacity marks an available direction and 0.3 a dimmed one; called from onReceivedTitle
     * after each navigation.
     */
    public final void updateNavButtonsState() {
        if (webView.canGoBack()) {
            backImage.setAlpha(1f);
        } else {
            backImage.setAlpha(0.3f);
        }
        if (webView.canGoForward()) {
            forwardImage.setAlpha(1f);
        } else {
            forwardImage.setAlpha(0.3f);
        }
    }

    /**
     * Home grid with no browser controls. It ends with initHomeWebsites, so every call builds a
     * new adapter and fetches the site list again.
     */
    public final void showHomeState() {
        ivLeftBtn.setVisibility(View.VISIBLE);
        rcvHomeWebsite.setVisibility(View.VISIBLE);
        searchContentPage.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        searchButton.setBackgroundResource(R.drawable.ic_search);
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        initHomeWebsites();
    }

    /**
     * Shows the page with the toolbar and a refresh icon on the search button; clearing focus
     * first keeps the focus listener from reopening the search screen.
     */
    public final void showBrowserState() {
        if (searchEditText.hasFocus()) {
            searchEditText.clearFocus();
        }
        ivLeftBtn.setVisibility(View.GONE);
        searchContentPage.setVisibility(View.GONE);
        rcvHomeWebsite.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.ic_search_refresh);
    }

    /**
     * Opens the search screen. The history adapter is created once and reused, and its list is
     * shown only when non-empty; this method never hides it. Trending keywords are requested again
     * on every call, and each reply gets a new adapter.
     */
    public final void showSearchState() {
        ivLeftBtn.setVisibility(View.VISIBLE);
        searchContentPage.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.ic_search);
        controlLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter();
            searchHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    String item = searchHistoryAdapter.getItem(i);
                    visitSource = "search";
                    hideKeyboard();
                    // History entries are always searched as text, even if the stored entry is a
                    // URL.
                    loadPage("https://www.google.com/search?q=" + Uri.encode(item));
                    showBrowserState();
                    AppEvents.trackSearch(item);
                }
            });
            rcvRecentSearch.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            rcvRecentSearch.setAdapter(searchHistoryAdapter);
            searchHistoryAdapter.init();
        }

        if (searchHistoryAdapter.getData().size() > 0) {
            rcvRecentSearch.setVisibility(View.VISIBLE);
            barRecentSearch.setVisibility(View.VISIBLE);
        }

        ServerApi.getSearchKeywords(new ResultCallback<List<SearchKeywordInfo>>() {
            @Override
            public void onSuccess(List<SearchKeywordInfo> response) {
                if (isDetached() || ImageLoader.isContextDestroyed(activity))
                    return;

                if (response.size() > 0) {
                    textTrendingSearch.setVisibility(View.VISIBLE);
                    rcvTrendingSearch.setVisibility(View.VISIBLE);
                }
                rcvTrendingSearch.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                searchKeywordAdapter = new SearchKeywordAdapter(response);
                searchKeywordAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                        SearchKeywordInfo searchKeywordInfo = searchKeywordAdapter.getItem(i);
                        String query = searchKeywordInfo.getJumpLink();
                        visitSource = "trending_searches";

                        hideKeyboard();
                        // A trending keyword's jump link may be a full URL, which loads directly,
                        // or plain text, which becomes an encoded search URL.
                        String url = isValidUrl(query) ? query : "https://www.google.com/search?q=" + Uri.encode(query);
                        loadPage(url);
                        showBrowserState();
                        // Unlike submitSearchQuery, trending picks are added to history even when
                        // they are URLs.
                        searchHistoryAdapter.addSearchHistory(query);
                        AppEvents.trackSearch(query);
                    }
                });
                rcvTrendingSearch.setAdapter(searchKeywordAdapter);
            }

            @Override
            public void onFailure(@NonNull ResultException exception) {

            }
        });

    }

    /**
     * Shown while a page loads: the search button becomes a close icon and the progress bar
     * appears. onProgressChanged calls this on every progress update.
     */
    public final void showLoadingState() {
        ivLeftBtn.setVisibility(View.GONE);
        searchContentPage.setVisibility(View.GONE);
        rcvHomeWebsite.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.icon_close_black);
        deleteButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * pageType is set before loadUrl so request interception for the new page already uses the new
     * site code. The window's link is stored only if the parent knows this tab; when
     * findWindowInfo returns null the page still loads but nothing is saved.
     */
    public final void loadPage(String url) {
        initialUrl = url;
        pageType = SiteDetector.detectSite(initialUrl);
        webView.loadUrl(initialUrl);

        MultiWindowInfo multiWindowInfo = null;
        if (mainFragment != null) {
            multiWindowInfo = mainFragment.findWindowInfo(this);
        }

        if (multiWindowInfo != null) {
            multiWindowInfo.setLinkUrl(initialUrl);
            WebWindowStore.addOrReplaceWindow(multiWindowInfo);
        }
    }

    public final void showKeyboardState() {
        InputMethodManager imm = inputMethodManager;
        if (imm != null) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Trimmed input that matches isValidUrl loads as-is and stays out of history; anything else
     * becomes a search URL. For example "a b" is added to history and loaded as "…?q=a%20b".
     * History is added only when showSearchState has already created the adapter.
     */
    public final void submitSearchQuery() {
        String query = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(query)) return;

        visitSource = "search";
        String url;
        if (isValidUrl(query)) {
            url = query;
        } else {
            if (searchHistoryAdapter != null)
                searchHistoryAdapter.addSearchHistory(query);
            url = "https://www.google.com/search?q=" + Uri.encode(query);
        }
        loadPage(url);
        hideKeyboard();
        AppEvents.trackSearch(query);
    }

    /**
     * Starts timing a stay only when a host is being tracked; called from onUrlChanged and
     * onResume.
     */
    public final void markNavigationStart() {
        if (!TextUtils.isEmpty(currentHost)) {
            lastPageTime = SystemClock.elapsedRealtime();
            AppEvents.trackPageStart();
        }
    }

    public final void reportVisitEnd() {
        // A stay is reported only when at least 1000 ms have passed since the start. Started at
        // 5000 ms and ended at 5600 ms gives 600 ms, so nothing is sent.
        if (!TextUtils.isEmpty(currentHost) && (SystemClock.elapsedRealtime() - lastPageTime >= 1000)) {
            AppEvents.trackSiteStay(currentHost);
        } else if (!TextUtils.isEmpty(currentHost)) {

        }
    }


    /**
     * Needs a parent with at least one window and a window info for this tab; snapshotSubject must
     * already exist, so this depends on initSnapshotSubscription having run in onViewCreated.
     */
    public final void snapshotWindow() {
        int windowCount = mainFragment != null ? mainFragment.getWindowCount() : 0;
        if (windowCount == 0) return;

        MultiWindowInfo win = mainFragment.findWindowInfo(this);
        if (win == null) return;
        new StringBuilder().append("updateSnapshot ").append(win.getUuid());
        snapshotSubject.onNext(win);
    }

    /**
     * JavaScript must be on for the injected source scripts, and the bridge name "java_obj" must
     * match what they call. Supporting multiple windows makes window.open calls go through
     * onCreateWindow.
     */
    public final void configureWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(), "java_obj");

        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
    }

    public InputMethodManager inputMethodManager;

    /**
     * At most one popup WebView is kept: a new popup destroys the previous one, and onDestroy
     * destroys the last.
     */
    private WebView popupWebView;

    /**
     * Order matters: the snapshot subject, WebView settings and bridge, input method manager and
     * both clients are all set up before the arguments decide what to show and loadPage runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSnapshotSubscription();
        // Shows the parent's window count, or clears the text when there is no parent.
        windowsNum.setText(mainFragment != null ? String.valueOf(mainFragment.getWindowCount()) : null);

        configureWebSettings(webView);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        webView.setWebViewClient(new WebViewClient() {

            // This and every other inject* helper in this client run the same script that sends
            // the page HTML to the bridge; they differ only in which trigger calls them.
            public final void injectPageSource() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectVideoPageSource() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectBackUrlSource() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectSourceForPage12() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectSourceForPage13() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            // After each load: syncs the bookmark icon and address text, shows browser state,
            // queues a snapshot, and for some site codes pulls the finished page's source.
            @Override
            public void onPageFinished(WebView view, String url) {
                new StringBuilder().append("onPageFinished,").append(url);
                favBookmarkIcon.setImageResource(BookmarkManager.getInstance().hasBookmark(activity.getApplicationContext(), view.getUrl()) ? R.drawable.icon_favorited : R.drawable.icon_bookmark_favorite);
                if (TextUtils.isEmpty(url)) return;
                // Pages under the game-center prefix show a fixed label in the search box instead
                // of their URL.
                if (url.contains("https://gamecenter.example"))
                    searchEditText.setText("GameCenter");
                else
                    searchEditText.setText(url);
                showBrowserState();
                snapshotWindow();

                // Some sites need the page source pulled once loading has finished
                if (pageType == 7) {
                    // Site code 7 pulls source only on URLs containing "viewkey", recording the
                    // URL first so getSource passes it to the extractor. This callback already
                    // runs on the UI thread, so runOnUiThread runs the script at once.
                    if (url.contains("viewkey")) {
                        currentMediaUrl = view.getUrl();
                        activity.runOnUiThread(this::injectPageSource);
                    }
                } else if (pageType == 8 || pageType == 9) {
                    // Site codes 8 and 9 use the WebView's current URL, null-checked, instead of
                    // the callback argument.
                    if (view.getUrl() != null && view.getUrl().contains("video")) {
                        activity.runOnUiThread(this::injectVideoPageSource);
                    }
                } else if (pageType == 11) {
                    if (url.contains("/videos/")) {
                        // Site code 11 needs both a "/videos/" path and a URL ending in
                        // "back_url".
                        if (url.endsWith("back_url")) {
                            activity.runOnUiThread(this::injectBackUrlSource);
                        }
                    }
                } else if (pageType == 12) {
                    activity.runOnUiThread(this::injectSourceForPage12);
                } else if (pageType == 13) {
                    activity.runOnUiThread(this::injectSourceForPage13);
                }
                // Called for every finished page with a non-empty URL, passing the current site
                // code to the parent.
                mainFragment.lockSwitching(pageType);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Re-detects the site code for the target, loads it in this same WebView and returns
            // true, so navigation stays in this tab with pageType updated before its requests are
            // intercepted.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                pageType = SiteDetector.detectSite(request.getUrl().toString());
                view.loadUrl(request.getUrl().toString());
                new StringBuilder().append("shouldOverrideUrlLoading =").append(request.getUrl().toString());
                new StringBuilder().append("Headers =").append(request.getRequestHeaders());
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                new StringBuilder().append("shouldInterceptRequest =").append(request.getUrl().toString());
                new StringBuilder().append("Headers =").append(request.getRequestHeaders());
                // Capture request headers or media URLs depending on the detected site
                if (pageType == 1) {
                    synchronized (WebCommonFragment.this) {
                        requestHeaders.clear();
                        Map<String, String> hs = request.getRequestHeaders();
                        for (String key : hs.keySet()) {
                            requestHeaders.put(key, hs.get(key));
                        }
                    }
                } else if (pageType == 2) {
                    // Site code 2 reacts to .mp4 requests once per URL; a repeat of the current
                    // media URL returns early without injecting again.
                    if (request.getUrl().getPath().endsWith(".mp4")) {
                        synchronized (WebCommonFragment.this) {
                            if (TextUtils.equals(currentMediaUrl, request.getUrl().toString())) {
                                return null;
                            }
                            currentMediaUrl = request.getUrl().toString();
                        }
                        activity.runOnUiThread(this::injectMp4Source);
                    }
                } else if (pageType == 14) {
                    if (request.getUrl().getPath().endsWith(".m4a")) {
                        currentMediaUrl = request.getUrl().toString();
                        activity.runOnUiThread(this::injectM4aSource);
                    }
                } else if (pageType == 4) {
                    // Site code 4 keeps only the headers from these two API paths, replacing
                    // earlier values.
                    if (request.getUrl().getPath().contains("discover/ayml")
                            || request.getUrl().getPath().endsWith("api/graphql")) {
                        synchronized (WebCommonFragment.this) {
                            requestHeaders.clear();
                            Map<String, String> hs = request.getRequestHeaders();
                            for (String key : hs.keySet()) {
                                requestHeaders.put(key, hs.get(key));
                            }
                        }
                    }
                } else if (pageType == 5) {
                    if (request.getUrl().getPath().endsWith("progressive")) {
                        currentMediaUrl = request.getUrl().toString();
                        activity.runOnUiThread(this::injectProgressiveSource);
                    }
                } else if (pageType == 3) {
                    Map<String, String> hs = request.getRequestHeaders();
                    synchronized (WebCommonFragment.this) {
                        // Site code 3 merges just these three headers without clearing the map, so
                        // each keeps its last seen value across requests.
                        if (hs.containsKey("x-twitter-auth-type")) {
                            requestHeaders.put("x-twitter-auth-type", request.getRequestHeaders().get("x-twitter-auth-type"));
                        }
                        if (hs.containsKey("User-Agent")) {
                            requestHeaders.put("User-Agent", request.getRequestHeaders().get("User-Agent"));
                        }
                        if (hs.containsKey("x-csrf-token")) {
                            requestHeaders.put("x-csrf-token", request.getRequestHeaders().get("x-csrf-token"));
                        }
                    }
                } else if (pageType == 7) {
                    String url = request.getUrl().toString();
                    // Site code 7 keeps the full headers of "viewkey" requests, matching the
                    // source pull in onPageFinished.
                    if (url.contains("viewkey")) {
                        synchronized (WebCommonFragment.this) {
                            requestHeaders.clear();
                            Map<String, String> hs = request.getRequestHeaders();
                            for (String key : hs.keySet()) {
                                requestHeaders.put(key, hs.get(key));
                            }
                        }
                    }
                }
                return null;
            }

            public final void injectMp4Source() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectM4aSource() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            public final void injectProgressiveSource() {
                webView.loadUrl("javascript:window.java_obj.getSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // Older overload with the same redirect-in-place handling; it also writes the target,
            // or the game-center label, into the search box.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pageType = SiteDetector.detectSite(url);
                view.loadUrl(url);
                if (url.contains("https://gamecenter.example")) {
                    url = "GameCenter";
                }
                searchEditText.setText(url);
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    showLoadingState();
                    if (newProgress == 100) {
                        showBrowserState();
                    }
                }
            }

            // The main point of work after a navigation: address text, bookmark icon, local
            // history, host timing, nav buttons, an interstitial trigger, download-button
            // visibility and extraction for site codes 1, 3 and 10.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                String url = view.getUrl();
                if (url.contains("https://gamecenter.example")) {
                    url = "GameCenter";
                }
                searchEditText.setText(url);
                favBookmarkIcon.setImageResource(BookmarkManager.getInstance().hasBookmark(activity.getApplicationContext(), url) ? R.drawable.icon_favorited : R.drawable.icon_bookmark_favorite);
                new StringBuilder().append("onReceivedTitle,").append("url = ").append(url).append(", title = ").append(title);
                recordVisitLocal(url, title);
                onUrlChanged(url);
                updateNavButtonsState();

                AdTriggerManager.getInstance().triggerInterstitial(activity, "vt-switch-page");

                // Codes 6 and 4 always show the button because they work from the clipboard. Code
                // 1 keeps its current state here and is handled below; every other code hides it
                // until extractMediaLocal finds media.
                if (pageType == 6 || pageType == 4) {
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    if (pageType != 1) {
                        downloadView.setVisibility(View.GONE);
                    }
                }

                if (pageType == 1) {
                    // Code 1 extracts only when the URL differs from the last one handled, so
                    // repeated title updates for one page start one extraction; the button stays
                    // hidden until results arrive.
                    if (!TextUtils.equals(currentMediaUrl, url)) {
                        currentMediaUrl = url;
                        downloadView.setVisibility(View.GONE);
                        synchronized (WebCommonFragment.this) {
                            extractMediaLocal(currentMediaUrl, new HashMap<>(requestHeaders));
                        }
                    }
                } else if (pageType == 3) {
                    // Codes 3 and 10 extract on every title update, code 3 with a copy of the
                    // captured headers.
                    synchronized (WebCommonFragment.this) {
                        extractMediaLocal(url, new HashMap<>(requestHeaders));
                    }
                } else if (pageType == 10) {
                    extractMediaLocal(url, null);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                new StringBuilder().append("onJsPrompt =").append(message);

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // Only tabs whose initialUrl starts with the game-center prefix get popups. They
            // receive a hidden WebView whose first navigation is handed to IntentUtils.openLink
            // instead of loading there. Setting the transport's WebView and sending resultMsg is
            // what completes the window creation. Other tabs use the default handling.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                new StringBuilder().append("resultMsg =").append(resultMsg);
                if (!TextUtils.isEmpty(initialUrl) && initialUrl.startsWith("https://gamecenter.example")) {
                    if (popupWebView != null) {
                        popupWebView.destroy();
                    }
                    WebView thirdCurrentWebView = new WebView(AppThread.getMainContext());
                    popupWebView = thirdCurrentWebView;
                    thirdCurrentWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            int flag = AdcManager.DEFAULT_FLAG;
                            IntentUtils.openLink(activity, url, null);
                            return true;
                        }
                    });
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(thirdCurrentWebView);
                    resultMsg.sendToTarget();
                    return true;
                } else {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
            }

        });

        // Arguments are read only after both clients are set, so the loadPage call below already
        // has interception and the bridge in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            visitSource = bundle.getString("visitSource");
            sourceType = bundle.getString("source");
            initialUrl = bundle.getString("url");
        }

        // "home_top" focuses the search box after 500 ms; the focus listener added below by
        // initSearchListeners then opens the search screen and keyboard.
        if ("home_top".equals(sourceType)) {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                }
            }, 500L);
        } else if ("create_new".equals(sourceType)) {
            showHomeState();
        } else {
            loadPage(initialUrl);
            new StringBuilder().append("type:").append(pageType);
        }

        initSearchListeners();
        // Sets the star icon for the start URL before any page finishes loading.
        favBookmarkIcon.setImageResource(BookmarkManager.getInstance().hasBookmark(activity.getApplicationContext(), initialUrl) ? R.drawable.icon_favorited : R.drawable.icon_bookmark_favorite);
    }

    /**
     * Releases the main WebView and any popup WebView, and forgets this tab's visited URLs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewCleaner.destroyWebView(webView);
        if (popupWebView != null) {
            popupWebView.destroy();
            popupWebView = null;
        }
        visitedUrls.clear();
    }

    /**
     * Only the visible tab that is the parent's current child pauses its WebView and ends visit
     * timing; hidden or background tabs return early.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!isVisible()) {
            new StringBuilder().append("child onPause return, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
            return;
        }

        WebViewMainFragment frag = mainFragment;
        if (frag == null || frag.getCurrentFragment() != this) {
            new StringBuilder().append("child onPause return, not me, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
            return;
        }

        if (webView != null) {
            webView.onPause();
        }
        reportVisitEnd();
        new StringBuilder().append("child onPause ok, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
    }

    /**
     * Mirror of onPause: only the visible current tab resumes its WebView and starts a new timing
     * period.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isVisible()) {
            new StringBuilder().append("child onResume return, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
            return;
        }

        WebViewMainFragment frag = mainFragment;
        if (frag == null || frag.getCurrentFragment() != this) {
            new StringBuilder().append("child onResume return, not me, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
            return;
        }

        if (webView != null) {
            webView.onResume();
        }
        markNavigationStart();
        new StringBuilder().append("child onResume ok, ").append(mainFragment.findWindowInfo(this).getLinkUrl());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window count is read again on every start, not only when the view is created.
        windowsNum.setText(mainFragment != null ? String.valueOf(mainFragment.getWindowCount()) : null);
    }

    /**
     * Steps back in WebView history when possible and returns true; returns false when there is no
     * history to go back to.
     */
    @Override
    public boolean isFullScreen() {
        if (canGoBackInWebView()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
