/*
 * Generic web page screen that reads "title_key" and "url_key" from the intent. A URL that does
 * not look like a web address goes to ExternalLinkOpener and the screen finishes. The URL is still
 * placed in a WebViewFragment's arguments. Loading happens in onResume: the fragment loads the URL
 * when the network is available; otherwise an error view is inflated from a stub, and tapping it
 * retries once the network is back. An intent title wins over titles supplied later through
 * setTitleText.
 */
package com.priraro.ssp.ui.vw;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.brarinex.base.util.NetworkUtil;
import com.priraro.ssp.R;
import com.priraro.ssp.ui.AlwaysMarqueeTextView;
import com.priraro.ssp.ui.wv.ExternalLinkOpener;

/**
 * 通用 WebView 页面。
 */
public class WebViewCommonActivity extends BaseActivity implements View.OnClickListener {

    private String url;

    private WebViewFragment webFragment;
    AlwaysMarqueeTextView titleView;
    ImageButton backButton;
    ViewStub errorStub;
    private View errorView;
    private String title;

    public static View getErrorView(WebViewCommonActivity activity) {
        return activity.errorView;
    }

    public static WebViewFragment getWebFragment(WebViewCommonActivity activity) {
        return activity.webFragment;
    }

    /**
     * 展示 WebViewFragment
     */
    public void showWebFragment() {
        Bundle bundle = new Bundle();
        // The fragment gets the URL under the same "url_key" key the intent uses.
        bundle.putString("url_key", url);
        webFragment = new WebViewFragment();
        webFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.web_container, webFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.magnet_activity_common_webview);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        errorStub = findViewById(R.id.error_layout_stub);

        title = getIntent().getStringExtra("title_key");
        url = getIntent().getStringExtra("url_key");
        backButton.setOnClickListener(this);
        backButton.setOnLongClickListener(null);
        titleView.setText(title);
        // Runs before the fragment is added. Because finish does not return from onCreate,
        // showWebFragment still runs after an external link is opened.
        openExternalUrlIfNeeded();
        showWebFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webFragment != null) {
            webFragment.destroyView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Hides the soft keyboard whenever the screen pauses, so it does not stay open over
            // the next screen.
            imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);    //强制隐藏键盘
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, so the first page
        // load happens here rather than in showWebFragment.
        if (NetworkUtil.isNetworkAvailable()) {
            webFragment.loadUrl();
        } else {
            showErrorView(true);
        }
    }

    // 非网页链接交给外部处理，并关闭当前页面
    private void openExternalUrlIfNeeded() {
        if (!TextUtils.isEmpty(url) && !url.startsWith("https") && !url.startsWith("http") && !url.startsWith("www")) {
            ExternalLinkOpener.open(this, url);
            finish();
        }
    }

    public void setTitleText(String text) {
        // A title from the intent takes precedence; text given here is used only when none was
        // passed.
        if (!TextUtils.isEmpty(title)) return;
        titleView.setText(text);
    }


    private void showErrorView(boolean show) {
        // A ViewStub can only be inflated once, so the inflated view is kept and reused on later
        // calls.
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the tap does nothing and the error view stays visible.
                    if (NetworkUtil.isNetworkAvailable()) {
                        errorView.setVisibility(View.INVISIBLE);
                        webFragment.loadUrl();
                    }
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }


}
