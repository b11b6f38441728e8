/*
 * Bridges ad WebViews and video players to native code. The two preload methods register a native
 * listener on the AdWebView and start loading the ad page. Each command the page sends back is
 * parsed into a BridgeCommand and dispatched by handleWebViewNative or handleAdSenseNative. Those
 * handlers answer the page through WebViewJsBridge, report readiness or failure through
 * NativeCallback, or act on the hosting view or activity. The video helpers set up, pause, mute
 * and toggle sound on a BPJZVideoPlayer. The only shared state is the lazily cached base URL used
 * for the platform's own H5 ads.
 */
package com.priraro.ssp.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.NetworkUtil;
import com.priraro.ssp.Callback2;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.bean.BridgeCommand;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.nativeads.BpBannerAd;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.platform.go.adsense.AdSenseAd;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.WebViewJsBridge;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;
import com.priraro.ssp.ui.vd.MediaSource;
import com.priraro.ssp.ui.vd.VideoCache;
import com.priraro.ssp.ui.vd.VideoLayout;
import com.priraro.ssp.ui.vw.BPInterstitialAdActivity;
import com.priraro.ssp.ui.vw.GoAdSenseInterstitialActivity;
import com.priraro.ssp.ui.vw.GoAdSenseOpenActivity;

import org.json.JSONObject;

public class AdNativeHelper {

    /**
     * Cached H5 ad page URL, filled on the first getBaseUrl call and reused by later calls.
     */
    private static String baseUrl;

    /**
     * 调用Native的回调
     */
    public interface NativeCallback {

        /**
         * 就绪
         */
        void onLoaded();

        /**
         * 出错
         */
        void onError(boolean isPreload, String errorMsg);
    }

    /**
     * 调用GOAdsense的Native交互
     */
    public static void callAdSenseNative(AdWebView webView, AdSenseAd goAdSenseAd, String nCmd, NativeCallback callback) {
        handleAdSenseNative(webView, goAdSenseAd, nCmd, callback);
    }

    /**
     * 调用广告自己Native的回调
     */
    private static void handleWebViewNative(AdWebView webView, BpBaseAd webViewAd, int adFormat, String ncmd, NativeCallback callback) {
        // Any exception while parsing or handling the command is reported as onError(false,
        // "native," + message) rather than thrown to the WebView.
        try {
            BridgeCommand command = BridgeCommand.parse(ncmd);
            // A null parse result is ignored and no callback fires.
            if (command == null) {
                return;
            }
            String cmd = command.getCommand();
            String spaceName = webViewAd.getPlacementConfig().getSpaceName();
            StringBuilder sb = new StringBuilder();
            sb.append("WebView ad callNative()--->preload ");
            sb.append("AdSpaceName = ");
            sb.append(spaceName);
            sb.append(", ncmd = ");
            sb.append(cmd);
            // Info requests are answered back to the page through WebViewJsBridge, with the
            // original command passed along with the reply.
            if ("GetSystemInfo".equals(cmd)) {
                //获取广告设备信息
                WebViewJsBridge.sendDeviceInfo(webView, command);
            } else if ("GetLoginUserInfo".equals(cmd)) {
                //获取当前登录状态信息
                WebViewJsBridge.sendLoginState(webView, command);
            } else if ("GetAdInfo".equals(cmd)) {
                //获取广告信息
                WebViewJsBridge.sendPayload(webView, webViewAd, command);
            } else if ("AdClick".equals(cmd)) {
                //触发行为
                if (adFormat == 5) {
                    // AdClick is acted on only when adFormat is 5; for any other format the
                    // command does nothing.
                    ViewGroup parentView = (ViewGroup) webView.getParent();
                    Context context = parentView.getContext();
                    // Inside an interstitial activity a click unmutes that activity; anywhere else
                    // it is forwarded to the nearest enclosing AdcView.
                    if (context instanceof BPInterstitialAdActivity) {
                        ((BPInterstitialAdActivity) context).setMuted(false);
                    } else {
                        int i = 0;
                        // Checks at most five ancestors, starting with the WebView's direct
                        // parent; if none of them is an AdcView, the click is dropped.
                        while (parentView != null && i < 5) {
                            if (parentView instanceof AdcView) {
                                AdcView adcView = (AdcView) parentView;
                                adcView.handleClick(false);
                                return;
                            }
                            parentView = (ViewGroup) parentView.getParent();
                            i++;
                        }
                    }
                }
            } else if ("AdStatusChange".equals(cmd)) {
                //广告状态变化
                JSONObject nParams = command.getParams();
                // optString returns an empty string for a missing key, so an absent status falls
                // into the error branch, with errorType also empty if it is missing.
                String status = nParams.optString("status");
                if ("LOADED".equals(status)) {
                    //广告加载完毕，可以展示
                    if (callback != null) {
                        callback.onLoaded();
                    }
                } else {
                    String errorType = nParams.optString("errorType");
                    if (callback != null) {
                        // This bridge always reports isPreload as false.
                        callback.onError(false, errorType);
                    }
                }
            } else if ("AdImpress".equals(cmd)) {
                //广告展示
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(false, "native," + e.getMessage());
            }
        }
    }

    /**
     * 调用WebView广告的Native交互
     */
    public static void callWebViewNative(AdWebView webView, BpBaseAd webViewAd, int adFormat, String nCmd, NativeCallback callback) {
        handleWebViewNative(webView, webViewAd, adFormat, nCmd, callback);
    }

    /**
     * 播放视频广告
     */
    public static void bindVideoAd(final Context context, final BPJZVideoPlayer mVideoPlayer, BpBaseAd uniformAd, Callback2 exitFullScreen) {
        // Returns without touching the player when there is no ad, no creative, no player, or the
        // built play URL is empty.
        final AdDetail.Creative mediaData = uniformAd != null ? uniformAd.getMediaData() : null;
        if (mediaData == null) {
            return;
        }
        String playUrl = SystemUtils.buildSourceUrl(mediaData.getResourceUrl());
        if (mVideoPlayer == null || TextUtils.isEmpty(playUrl)) {
            return;
        }
        mVideoPlayer.setAdPlayer(true);
        mVideoPlayer.setAdData(mediaData); //设置广告事件bean
        mVideoPlayer.setUniformAd(uniformAd); //设置广告bean
        mVideoPlayer.setPlayUrl(playUrl, "");
        // Banner ads skip VideoCache.preloadVideo; every other ad starts it right away.
        if (!(uniformAd instanceof BpBannerAd)) {
            VideoCache.preloadVideo(context, playUrl, 0L);
        }
        // Re-lays out the player on every reported video size change.
        mVideoPlayer.setVideoSizeChangeListener(new VideoLayout.OnVideoSizeChangeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                mVideoPlayer.onLayoutChanged();
            }
        });
        mVideoPlayer.setVideoExitFullScreenListener(exitFullScreen);
        mVideoPlayer.setAdImageVisibility(View.GONE);
        // Playback starts automatically only on Wi-Fi; on other networks the player is set up but
        // does not start.
        if (NetworkUtil.isWifi()) {
            mVideoPlayer.restartPlayback();
        }
    }

    /**
     * 打开或关闭广告视频的音量
     */
    public static void toggleVideoSound(BPJZVideoPlayer mVideoPlayer, ImageView ivSoundOnOff) {
        // Does nothing unless the player holds ad data and the device is on Wi-Fi.
        if (mVideoPlayer == null || mVideoPlayer.adData == null || !mVideoPlayer.hasAdData() || !NetworkUtil.isWifi()) {
            return;
        }
        mVideoPlayer.setPaused(false);
        MediaSource mediaSource = mVideoPlayer.mediaSource;
        // The video is prepared only when the current URL belongs to the media source. The icon
        // and sound then switch from the current soundOn value: sound on shows the closed icon and
        // mutes, and sound off shows the open icon and unmutes. Muting or unmuting happens only
        // while the video is playing.
        if (mediaSource != null && mediaSource.containsUrl(mediaSource.getCurrentUrl())) {
            mVideoPlayer.prepareVideo();
            if (ivSoundOnOff != null) {
                if (mVideoPlayer.soundOn) {
                    ivSoundOnOff.setImageResource(R.drawable.adc_icon_sound_close);
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.mute();
                    }
                } else {
                    ivSoundOnOff.setImageResource(R.drawable.adc_icon_sound_open);
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.unmute();
                    }
                }
            }
        }
    }

    /**
     * 调用GOADSense的native交互
     */
    private static void handleAdSenseNative(AdWebView webView, AdSenseAd goAdSenseAd, String ncmd, NativeCallback callback) {
        try {
            BridgeCommand command = BridgeCommand.parse(ncmd);
            if (command == null) {
                return;
            }
            String cmd = command.getCommand();
            String spaceName = goAdSenseAd.getPlacementConfig().getSpaceName();
            StringBuilder sb = new StringBuilder();
            sb.append("AdSense ad callNative()--->preload ");
            sb.append("AdSpaceName = ");
            sb.append(spaceName);
            sb.append(", ncmd = ");
            sb.append(cmd);
            if ("AdStatusChange".equals(cmd)) {
                //广告状态变化
                JSONObject nParams = command.getParams();
                String status = nParams.optString("status");
                String type = nParams.optString("type");
                if ("LOADED".equals(status)) {
                    //广告加载完毕，可以展示
                    sb.setLength(0);
                    sb.append("AdSense ad callNative()--->preload ");
                    sb.append("LOADED");
                    sb.append(", nCmd = ");
                    sb.append(cmd);
                    sb.append(", type=");
                    sb.append(type);
                    if (callback != null) {
                        callback.onLoaded();
                        // The ad is marked paused when type is "video" and unpaused for any other
                        // type; this and onLoaded happen only when a callback is given.
                        boolean isMP4 = TextUtils.equals(type, "video");
                        goAdSenseAd.setPaused(isMP4);
                    }
                } else {
                    String errorType = nParams.optString("errorType");
                    if (callback != null) {
                        callback.onError(false, errorType);
                        sb.setLength(0);
                        sb.append("AdSense ad callNative()--->preload ");
                        sb.append("ERROR, nCmd = ");
                        sb.append(cmd);
                        sb.append(", nParams = ");
                        sb.append(nParams);
                    }
                }
            } else if ("UserEarnedReward".equals(cmd)) {
                // The reward is reported through the WebView's own operation callback, not through
                // NativeCallback.
                webView.getOnAdOperationCallback().onRewardEarned();
            } else if ("AdClose".equals(cmd)) {
                // Only the two AdSense fullscreen activities are finished; in any other host
                // AdClose has no effect.
                ViewGroup parentView = (ViewGroup) webView.getParent();
                Context context = parentView.getContext();
                if (context instanceof GoAdSenseInterstitialActivity) {
                    ((GoAdSenseInterstitialActivity) context).finish();
                } else if (context instanceof GoAdSenseOpenActivity) {
                    ((GoAdSenseOpenActivity) context).finish();
                }
            } else if ("AdTrackEvent".equals(cmd)) {
                //上报H5的广告事件
                JSONObject params = command.getParams();
                // Forwards the page's tracking params unchanged to AdTracker together with this
                // ad.
                AdTracker.trackH5Event(params, goAdSenseAd);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(false, "native," + e.getMessage());
            }
        }
    }

    /**
     * 设置视频暂停
     */
    public static void setVideoPaused(BPJZVideoPlayer player) {
        if (player == null || player.adData == null) {
            return;
        }
        // The paused flag is set even when the player is idle; progress is saved and playback
        // stopped only if it is playing.
        player.setPaused(true);
        if (player.isPlaying()) {
            player.saveProgress();
            player.stopPlayback();
        }
    }

    /**
     * 设置视频是否静音
     */
    public static void setVideoMuted(BPJZVideoPlayer player, boolean isMuted) {
        if (player == null) {
            return;
        }
        if (isMuted) {
            // Volume is applied to both channels in every case; mute or unmute on the player
            // happens only once it reports ready.
            player.setVolume(0.0f, 0.0f);
            if (player.isPlayerReady()) {
                player.mute();
            }
        } else {
            player.setVolume(1.0f, 1.0f);
            if (player.isPlayerReady()) {
                player.unmute();
            }
        }
    }

    /**
     * Resolves the H5 ad page URL, first from MediationManager and, if that is empty, from a
     * built-in default chosen by AppCommonUtil.isTestEnv(). Once the value is non-empty it is
     * cached, and MediationManager is not asked again.
     */
    private static String getBaseUrl() {
        if (TextUtils.isEmpty(AdNativeHelper.baseUrl)) {
            String h5RenderAdUrl = MediationManager.getInstance().getH5RenderAdUrl();
            AdNativeHelper.baseUrl = h5RenderAdUrl;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AppCommonUtil.isTestEnv() ? "https://test.adserver.example/Ad/" : "https://mediation.adserver.example/Ad/";
        }
        return baseUrl;
    }

    private static String appendTimestamp(String url) {
        // Appends bp_noc=1 and the current time in whole seconds as a new query string; for
        // example, 1234567 ms gives bp_ts=1234. The URL must not already contain a query, since
        // '?' is always added.
        return url + "?bp_noc=1&bp_ts=" + System.currentTimeMillis() / 1000;
    }

    /**
     * 调用GOADSense
     */
    public static void preloadAdSenseH5(AdWebView bpWebView, AdSenseAd goAdSenseAd, NativeCallback callback) {
        // callback must be non-null, because this guard reports through it directly; the message
        // records whether the WebView is null and whether the ad passed the type check.
        if (bpWebView == null || goAdSenseAd == null) {
            callback.onError(false, "native,bpWebView == null 为" + (bpWebView == null) + ",instanceof GoAdSenseAd 为" + (goAdSenseAd instanceof AdSenseAd));
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AdSense ad H5 start preload---> ");
        sb.append("AdSpaceName = ");
        sb.append(goAdSenseAd.getPlacementConfig().getSpaceName());
        sb.append(", adPlacementId = ");
        sb.append(goAdSenseAd.getPlacement().getPlacementUrl());
        sb.append(", loadState = ");
        sb.append(bpWebView.getLoadState());
        // From here on, every command the page sends is routed to handleAdSenseNative with this ad
        // and callback.
        bpWebView.setOnNativeListener(new AdWebView.NativeListener() {
            @Override
            public void onNativeCommand(String ncmd) {
                //调用natve接口
                callAdSenseNative(bpWebView, goAdSenseAd, ncmd, callback);
            }
        });
        SystemUtils.sendAdStatusBroadcast(-1, "H5侧开始向谷歌请求广告");

        // Every branch sets load state 1 before acting. State 4 asks the loaded page for its next
        // ad through NextAdSense, state 5 reloads the page, and any other state loads the
        // placement URL fresh.
        if (bpWebView.getLoadState() == 4) {
            bpWebView.setLoadState(1);
            String currentAdFormat = goAdSenseAd.getEVLAdFormat(); //当前广告所对应的评估类型
            // Maps the evaluation format to the code sent to the page: APP Open or Interstitial
            // gives 2, Rewarded gives 3, Banner gives 4, and anything else stays 0.
            int format = 0;
            if ("APP Open".equals(currentAdFormat) || "Interstitial".equals(currentAdFormat)) {
                format = 2;
            } else if ("Rewarded".equals(currentAdFormat)) {
                format = 3;
            } else if ("Banner".equals(currentAdFormat)) {
                format = 4;
            }
            sb.setLength(0);
            sb.append("AdSense ad callNative()--->preload ");
            sb.append("AdSpaceName = ");
            sb.append(goAdSenseAd.getPlacementConfig().getSpaceName());
            sb.append(", ncmd = ");
            sb.append("NextAdSense");
            sb.append(", format = ");
            sb.append(format);
            WebViewJsBridge.sendNextAdSense(bpWebView, format);
        } else if (bpWebView.getLoadState() == 5) {
            bpWebView.setLoadState(1);
            bpWebView.reload();
        } else {
            bpWebView.setLoadState(1);
            String placementUrl = goAdSenseAd.getPlacement().getPlacementUrl();
            // The container URL is recorded without the extra parameters; the loaded URL appends
            // them with '&', so the placement URL must already carry a query string.
            bpWebView.setAdContainerUrl(placementUrl);
            String url = placementUrl + "&bp_wvt=1&item=5";
            bpWebView.loadUrl(url);
        }
    }

    /**
     * 调用自己的H5广告的预加载
     */
    public static void preloadWebViewH5(AdWebView bpWebView, UniformAd bpBaseAd, final int adFormat, NativeCallback callback) {
        // Only BpBaseAd instances are handled; any other ad, or a null WebView, is reported
        // through callback, which must therefore be non-null.
        if (bpWebView == null || !(bpBaseAd instanceof BpBaseAd)) {
            callback.onError(false, "native,");
            return;
        }
        final BpBaseAd bpAd = (BpBaseAd) bpBaseAd;
        StringBuilder sb = new StringBuilder();
        sb.append("WebView ad H5 start preload---> ");
        sb.append("AdSpaceName = ");
        sb.append(bpAd.getPlacementConfig().getSpaceName());
        sb.append(", adPlacementId = ");
        sb.append(bpAd.getPlacement().getPlacementUrl());
        // Commands from the page go to handleWebViewNative together with adFormat, which decides
        // whether AdClick is acted on.
        bpWebView.setOnNativeListener(new AdWebView.NativeListener() {
            @Override
            public void onNativeCommand(String ncmd) {
                //调用natve接口
                callWebViewNative(bpWebView, bpAd, adFormat, ncmd, callback);
            }
        });
        String url = getBaseUrl();
        // The container URL is stored without the timestamp query, while the URL actually loaded
        // carries it.
        bpWebView.setAdContainerUrl(url);
        bpWebView.loadUrl(appendTimestamp(url));
    }
}
