/*
 * Shows a deprecated WebView screen that runs JavaScript, plays media without a tap and loads a
 * fixed page that uses protected (DRM) media. Its chrome client answers the page's permission
 * requests by granting the protected media ID alone.
 */
package com.drasavik.vidtubeapp.base;

import android.os.Build;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;

@Deprecated
public class DownloadActivity extends BaseActivity {

    public WebView webView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_download;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webview);

        // 启用 JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false); // 允许自动播放和 EME

        // 启用 DRM 支持
        WebChromeClient webChromeClient = new WebChromeClient() {
            // On versions below Lollipop the request is neither granted nor denied.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 必须授予视频保护权限（API >= 21）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Checks each requested resource in turn; a request that lacks the protected
                    // media ID is denied in full.
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                            // Grants only the protected media ID, once that ID is among them.
                            request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
                            return;
                        }
                    }
                    // 如果请求的不是 PROTECTED_MEDIA_ID，默认拒绝
                    request.deny();
                }
            }
        };
        // Set before the page loads so that permission requests from it reach this client.
        webView.setWebChromeClient(webChromeClient);

        // 加载带有 DRM 的视频页面
        webView.loadUrl("https://www.webgames.example/sense/index.html?wvt=1&format=2");
    }
}
