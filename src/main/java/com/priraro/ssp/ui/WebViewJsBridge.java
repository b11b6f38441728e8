/*
 * Sends data from native code to the H5 ad page. Each message wraps a command name, a JSON-string
 * payload and an optional callback into one object, which is loaded as a javascript: URL calling
 * UWNC.callH5. The send methods build device info, a fixed logged-out state, the ad payload,
 * visibility changes or a next-ad request, and every one goes through evaluateJs. evaluateJs posts
 * the load to the main thread and skips any AdWebView whose NativeListener has been cleared.
 * Replies to a BridgeCommand go to that command's callback name.
 */
package com.priraro.ssp.ui;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.NetworkUtil;
import com.priraro.ssp.bean.BridgeCommand;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.ui.wv.ExternalLinkOpener;
import com.priraro.ssp.ui.wv.StatusBarUtils;
import com.priraro.ssp.util.SystemUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和Web端交互的 JS Bridge中转类
 */

public class WebViewJsBridge {

    /**
     * 性能级别(1~3，数字低表示性能低)
     */
    final static int PERFORMANCELEVEL = 3;
    /**
     * UWNC版本号
     */
    final static int UWNC_VERSIONCODE = 4;

    /**
     * 执行javascript
     *
     * @param servicename  H5命令(wcmd)
     * @param methodname   命令参数(wparams)
     * @param paramsString 回调命令(callbackNcmd)
     */
    public static void evaluateJs(WebView webView, String servicename, String methodname, String paramsString) {
        // A null WebView makes every send a no-op.
        if (webView == null) {
            return;
        }
        // org.json drops keys whose value is null, so callers that pass null for the third
        // argument send no callbackNcmd key.
        JSONObject data = new JSONObject();
        try {
            data.put("wcmd", servicename);
            data.put("wparams", methodname);
            data.put("callbackNcmd", paramsString);
        } catch (JSONException e) {
        }
        // For example, sendNextAdSense with format 2 yields UWNC.callH5 with wcmd "NextAdSense"
        // and wparams "{\"format\":2}". The payload is a JSON string nested in JSON, so the page
        // has to parse it again.
        String url = "javascript:UWNC.callH5(" + data.toString() + ")";
        // A WebView created with the application context is posted through the main handler, and
        // any other through webView.post. Both paths run loadUrl on the UI thread.
        if (webView.getContext() instanceof Application) {
            AppThread.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    /*监听器已被移除的AdWebView不再执行*/
                    if (webView instanceof AdWebView && ((AdWebView) webView).getOnNativeListener() == null) {
                        // The listener is checked when the post runs, not when it is queued, so a
                        // destroyAd in between drops the script.
                        return;
                    } else {
                        webView.loadUrl(url);
                    }
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    /*监听器已被移除的AdWebView不再执行*/
                    if (webView instanceof AdWebView && ((AdWebView) webView).getOnNativeListener() == null) {
                        return;
                    } else {
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * setDeviceInfo 设备信息
     */
    public static void sendDeviceInfo(final WebView webView, BridgeCommand command) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("deviceID", MagCoreConfig.deviceId);
            // Manufacturer and model are joined with no separator.
            String ua = Build.MANUFACTURER + Build.MODEL;
            deviceInfo.put("ua", ua);
            deviceInfo.put("channel", MagCoreConfig.channel);
            deviceInfo.put("systemVersionCode", Build.VERSION.SDK_INT);
            deviceInfo.put("uwncVersionCode", UWNC_VERSIONCODE);
            deviceInfo.put("platform", "Android");
            deviceInfo.put("lan", getLanguage());
            deviceInfo.put("pixelRatio", SystemUtils.getDensity(AppThread.getMainContext()));
            String netType = NetworkUtil.getNetworkType();
            if (!TextUtils.isEmpty(netType)) {
                deviceInfo.put("netType", netType.toUpperCase());
            }
            // Window size is reported as equal to the screen size.
            int[] size = SystemUtils.getScreenSize();
            deviceInfo.put("screenWidth", size[0]);
            deviceInfo.put("screenHeight", size[1]);
            deviceInfo.put("windowWidth", size[0]);
            deviceInfo.put("windowHeight", size[1]);

            int statusBarHeightWebSettingValue = StatusBarUtils.getStatusBarHeight(AppThread.getMainContext());
            deviceInfo.put("statusBarHeight", statusBarHeightWebSettingValue);

            // Reports SystemUtils.dpToPx(76) minus the status bar height; for example, a result of
            // 228 with a 72 px status bar reports 156.
            deviceInfo.put("navigationBarHeight",
                    SystemUtils.dpToPx(AppThread.getMainContext(), 76.0F) - statusBarHeightWebSettingValue);
            deviceInfo.put("safeBottomAreaHeight", 0);
            deviceInfo.put("performanceLevel", PERFORMANCELEVEL);
        } catch (JSONException e) {
        }

        // Advertises the native commands the page may call, taken from
        // ExternalLinkOpener.AVAILABLE_COMMANDS.
        JSONArray cmdList = new JSONArray();
        String[] cmds = ExternalLinkOpener.AVAILABLE_COMMANDS;
        for (String cmd : cmds) {
            cmdList.put(cmd);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("deviceInfo", deviceInfo);
            object.put("availableNcmds", cmdList);
        } catch (JSONException e) {
        }
        // The reply is sent to the callback command named by the incoming request.
        evaluateJs(webView, command.getCallbackCommand(), object.toString(), null);
    }

    private static String getLanguage() {
        String language = null;
        try {
            Locale locale = null;
            // On API 24 and later, the first configured system locale is used; earlier releases
            // use the configuration's single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Resources.getSystem().getConfiguration().getLocales().size() > 0) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
            language = locale.getLanguage();
            String country = locale.getCountry();
            // For example, language "en" with country "US" gives "en_US", while an empty country
            // leaves "en". On any exception the method returns whatever was set so far, possibly
            // null.
            if (!TextUtils.isEmpty(country)) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(language)
                        .append("_")
                        .append(country);
                language = buffer.toString();
            }
        } catch (Exception e) {
        }
        return language;
    }

    /**
     * setLoginState 登录状态
     */
    public static void sendLoginState(WebView webView, BridgeCommand command) {
        JSONObject loginInfo = new JSONObject();
        try {
            // The login state is fixed: never VIP and always logged out.
            loginInfo.put("isVip", false);
            loginInfo.put("loginState", "LOGOUTED");
        } catch (JSONException e) {
        }
        JSONObject object = new JSONObject();
        try {
            object.put("loginUserInfo", loginInfo);
        } catch (JSONException e) {
        }
        evaluateJs(webView, command.getCallbackCommand(), object.toString(), null);
    }

    /**
     * setPayload 服务器返回数据
     */
    public static void sendPayload(WebView webView, BpBaseAd temp, BridgeCommand command) {
        // The ad's web URL is sent as the payload string as it is, not wrapped in JSON.
        evaluateJs(webView, command.getCallbackCommand(), temp.getWebUrl(), null);
    }


    /**
     * 发送视图可见性
     *
     * @param visibility 可见性
     */
    public static void sendVisibleChange(WebView webView, int visibility) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", visibility);
        } catch (JSONException ignored) {
        }
        // The visibility value is passed through unchanged as "status".
        evaluateJs(webView, "AdVisibleChange", object.toString(), null);
    }

    /**
     * 通知H5切换下一个广告
     *
     * @param format 格式
     */
    public static void sendNextAdSense(WebView webView, int format) {
        JSONObject object = new JSONObject();
        try {
            object.put("format", format);
        } catch (JSONException ignored) {
        }
        evaluateJs(webView, "NextAdSense", object.toString(), null);
    }

}
