/*
 * Base class for every network and format ad implementation, holding the configs, the request, the
 * load listener and the state flags that callers poll. A load result is handed over exactly once
 * through deliverResponse or deliverFailure, which clear the listener, stamp responseTime and post
 * the callback to the main thread; that timestamp then feeds isFresh and getLoadDuration.
 * Show-time events go through a lazily built showCallback that tracks each event and forwards it
 * to the manager matching the ad's format. The static create method picks the concrete subclass,
 * and render or renderNative turn placementConfig into a layout choice for the subclass render
 * hooks.
 */
package com.priraro.ssp.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.adcolony.AdColonyBannerAd;
import com.priraro.ssp.platform.adcolony.AdColonyInterstitialAd;
import com.priraro.ssp.platform.adcolony.AdColonyRewardedAd;
import com.priraro.ssp.platform.al.AlBannerAd;
import com.priraro.ssp.platform.al.AlInterstitialAd;
import com.priraro.ssp.platform.al.AlRewardedAd;
import com.priraro.ssp.platform.nativeads.BpInterstitialAd;
import com.priraro.ssp.platform.nativeads.NativeAd2;
import com.priraro.ssp.platform.nativeads.BpBannerAd;
import com.priraro.ssp.platform.nativeads.AppOpenAd2;
import com.priraro.ssp.platform.chartboost.ChartboostBannerAd;
import com.priraro.ssp.platform.chartboost.ChartboostInterstitialAd;
import com.priraro.ssp.platform.chartboost.ChartboostRewardedAd;
import com.priraro.ssp.platform.fb.FacebookBannerAd;
import com.priraro.ssp.platform.fb.FacebookInterstitialAd;
import com.priraro.ssp.platform.fb.FacebookNativeAd;
import com.priraro.ssp.platform.fb.FacebookRewardedAd;
import com.priraro.ssp.platform.fb.FacebookRewardedInterstitialAd;
import com.priraro.ssp.platform.go.BannerAdProvider;
import com.priraro.ssp.platform.go.AdmobAdaptiveBannerAd;
import com.priraro.ssp.platform.go.AdmobBannerAd;
import com.priraro.ssp.platform.go.AdmobCollapsibleBannerAd;
import com.priraro.ssp.platform.go.AdmobInlineAdaptiveBannerAd;
import com.priraro.ssp.platform.go.GoInterstitialAd;
import com.priraro.ssp.platform.go.GoNativeAd;
import com.priraro.ssp.platform.go.GoAppOpenAd;
import com.priraro.ssp.platform.go.RewardedAdProvider;
import com.priraro.ssp.platform.go.RewardedInterstitialAdProvider;
import com.priraro.ssp.platform.go.adsense.AdSenseBannerAd;
import com.priraro.ssp.platform.go.adsense.AdSenseInterstitialAd;
import com.priraro.ssp.platform.go.adsense.AdSenseOpenAd;
import com.priraro.ssp.platform.go.adsense.AdSenseRewardedAd;
import com.priraro.ssp.platform.goam.GoAmBanner;
import com.priraro.ssp.platform.goam.GoAmInterstitial;
import com.priraro.ssp.platform.goam.GoAmNative;
import com.priraro.ssp.platform.goam.RewardedAdPlatform;
import com.priraro.ssp.platform.goam.RewardedInterstitialAdPlatform;
import com.priraro.ssp.platform.is.IronSourceBannerAd;
import com.priraro.ssp.platform.is.IronSourceInterstitialAd;
import com.priraro.ssp.platform.is.IronSourceRewardedAd;
import com.priraro.ssp.platform.max.MaxBannerController;
import com.priraro.ssp.platform.max.MaxInterstitialAd;
import com.priraro.ssp.platform.max.MaxNativeController;
import com.priraro.ssp.platform.max.MaxAppOpenController;
import com.priraro.ssp.platform.max.MaxRewardedController;
import com.priraro.ssp.platform.mintegral.MintegralBannerAd;
import com.priraro.ssp.platform.mintegral.MintegralInterstitialAd;
import com.priraro.ssp.platform.mintegral.MintegralNativeAd;
import com.priraro.ssp.platform.mintegral.MintegralSplashAd;
import com.priraro.ssp.platform.mintegral.MintegralRewardAd;
import com.priraro.ssp.platform.unity.UnityBannerAd;
import com.priraro.ssp.platform.unity.UnityInterstitialAd;
import com.priraro.ssp.platform.unity.UnityRewardedAd;
import com.priraro.ssp.platform.vungle.VungleBannerAd;
import com.priraro.ssp.platform.vungle.VungleInterstitialAd;
import com.priraro.ssp.platform.vungle.VungleNativeAd;
import com.priraro.ssp.platform.vungle.VungleRewardedAd;
import com.priraro.ssp.request.AdLoadListener;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.InterstitialAdManager;
import com.priraro.ssp.util.OpenAdManager;
import com.priraro.ssp.util.RewardedAdController;

import java.util.HashMap;

/**
 * 各个平台的广告策略抽象类
 */
public abstract class UniformAd {
    /**
     * Bound to the main looper so load callbacks run on the UI thread whatever thread the subclass
     * delivers results from.
     */
    protected final Handler mainHandler;
    /**
     * Only read here through getAdView; this class never assigns it.
     */
    protected AdcView adView;
    /**
     * One-shot: deliverResponse and deliverFailure null it before posting, so at most one load
     * outcome reaches a listener.
     */
    protected AdLoadListener loadListener;
    protected MagnetRequest request;
    /**
     * Set only by setAdConfig and stays null until then; the show callback's tracking calls read
     * it, while load tracking and rendering use placementConfig.
     */
    protected AdGroupConfig adConfig;
    /**
     * Source config for this attempt; supplies the cache window for isFresh and the id for
     * getAdPlacementId.
     */
    protected AdSourceConfig placement;
    /**
     * Set by the constructor; read by renderInternal for size, format and space id, and passed to
     * load tracking.
     */
    protected AdGroupConfig placementConfig;
    /**
     * Created lazily by getShowCallback; onShowFailed2 reports only if it already exists.
     */
    protected AdRequestListener showCallback;

    private boolean closed;

    /**
     * 是否完成广告加载流程
     */
    private boolean loaded;

    /**
     * Changed only through setFullScreen.
     */
    private boolean fullScreen;

    /**
     * 是否已获得激励
     */
    private boolean rewardEarned;

    /**
     * 是否开启静音
     */
    protected boolean muted;

    /**
     * 广告是否隐藏
     */
    private boolean hidden;

    /**
     * Not assigned in this class; getLoadDuration subtracts it from responseTime, so left at 0 the
     * duration equals the raw elapsedRealtime of the response.
     */
    protected long requestStartTime;
    /**
     * Stamped with SystemClock.elapsedRealtime when a load result is delivered; stays 0 before
     * that.
     */
    protected long responseTime;

    /**
     * @param placementConfig 广告配置
     * @param placement       当前流程的广告源配置
     * @param request         广告请求描述
     */
    public UniformAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        this.placementConfig = placementConfig;
        this.placement = placement;
        this.request = request;
        // adConfig is not set here and remains null until setAdConfig is called.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 获取广告来源
     */
    public abstract String getAdNetwork();

    /**
     * 获取广告展示格式
     */
    public abstract String getAdFormat();

    public AdGroupConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Null-safe: returns null instead of throwing when no source config was given.
     */
    public String getAdPlacementId() {
        return placement != null ? placement.getPlacementId() : null;
    }

    public AdcView getAdView() {
        return adView;
    }
    //退后台暂停

    public abstract void onPause();

    //返回前台

    public abstract void onResume();


    public abstract boolean onBackPressed();

    public abstract void onDestroy();


    /**
     * Only setLoaded changes this flag; delivering a load response does not set it.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public AdGroupConfig getPlacementConfig() {
        return placementConfig;
    }

    public void setRequest(MagnetRequest request) {
        this.request = request;
    }

    public MagnetRequest getRequest() {
        return request;
    }

    /**
     * Default for non-video formats; subclasses override it to report true.
     */
    public boolean isVideoAd() {
        return false;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setRewardEarned(boolean rewardEarned) {
        this.rewardEarned = rewardEarned;
    }

    public boolean isRewardEarned() {
        return rewardEarned;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * elapsedRealtime and responseTime are both milliseconds since boot, so cacheTime is compared
     * in milliseconds; e.g. a response at 10000 checked at 3000000 with a cacheTime of 3600000
     * gives 2990000 < 3600000, so the ad is fresh. Before any delivery responseTime is 0, so the
     * age equals device uptime.
     */
    public boolean isFresh() {
        return SystemClock.elapsedRealtime() - responseTime < placement.getCacheTime();
    }

    public abstract String getAdUnitName();

    /**
     * 点亮中对应的广告来源
     */
    public abstract String getEVLAdSource();

    /**
     * 点亮中对应的广告平台
     */
    public abstract String getEVLAdMediationSource();

    /**
     * 点亮中对应的广告样式
     */
    public abstract String getEVLAdFormat();

    /**
     * 加载广告
     */
    public abstract void load(@Nullable Activity activity);

    public AdSourceConfig getPlacement() {
        return placement;
    }

    public UniformAd setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }


    /**
     * Passes no layout params or layout array, so it suits the non-native formats that
     * renderInternal maps to a position.
     */
    public final void render(final Activity activity) {
        renderInternal(activity, null, null);
    }

    /**
     * For format 1 the layoutArray supplies the layout id looked up per native subclass, and
     * layoutParams is passed on to onRenderAdWithParams.
     */
    public final void renderNative(final Activity activity, FrameLayout.LayoutParams layoutParams, final SparseIntArray layoutArray) {
        renderInternal(activity, layoutParams, layoutArray);
    }

    //显示广告
    public abstract void show(Activity activity);

    /**
     * Empty hook; renderInternal calls it with the position it computed passed as layout.
     */
    public void onRenderAd(Activity activity, String placement, int layout) {
    }

    // 用于渲染native广告

    public void onRenderAdWithParams(Activity activity, String placement, @LayoutRes int layoutId, ViewGroup.LayoutParams params) {
    }

    /**
     * When getShowCallback has not yet been called, showCallback is still null and the failure is
     * dropped without tracking.
     */
    public void onShowFailed2(int code, String msg, boolean isShowFailedError) {
        if (showCallback != null) {
            showCallback.onAdFailed(code, msg);
        }
    }

    /**
     * Builds the callback once and caches it, so every event from one ad shares the same captured
     * format and the same rewarded flag. Each event is tracked first; the returned map then goes
     * to the rewarded, interstitial or app-open manager, and any other format is only tracked.
     */
    public AdRequestListener getShowCallback() {
        if (showCallback == null) {
            showCallback = new AdRequestListener() {
                // Read once when the callback is created, so later changes to what getEVLAdFormat
                // returns are not picked up.
                private final String adFormat = UniformAd.this.getEVLAdFormat();
                // Local to this callback and separate from the ad's rewardEarned field; only
                // onAdRewarded sets it.
                private boolean rewarded;

                @Override
                public void onAdImpression() {
                    // The tracker builds the event map, and the same map is passed on to the
                    // manager notified below.
                    HashMap<String, Object> map = AdTracker.trackUserImpress(adConfig, placement, UniformAd.this);
                    if ("Rewarded".equals(adFormat) || "Rewarded Interstitial".equals(adFormat)) {
                        RewardedAdController.getInstance().notifyShow(map);
                    } else if ("Interstitial".equals(adFormat)) {
                        InterstitialAdManager.getInstance().notifyShown(map);
                    } else if ("APP Open".equals(adFormat)) {
                        OpenAdManager.getInstance().notifyShown(map);
                    }
                }

                @Override
                public void onAdRewarded() {
                    rewarded = true;
                    // Marks this ad as rewarded so the later close does not dispatch the
                    // unrewarded result as well.
                    RewardedAdController.getInstance().dispatchReward(true, true);
                    AdTracker.trackRewardedComplete(adConfig, placement, UniformAd.this);
                }

                @Override
                public void onAdClicked() {
                    // This writes the enclosing ad's rewardEarned field, not the callback's
                    // rewarded flag, so onAdClosed's reward decision does not change.
                    rewardEarned = true;
                    HashMap<String, Object> map = AdTracker.trackUserClick(adConfig, placement, UniformAd.this);
                    if ("Rewarded".equals(adFormat) || "Rewarded Interstitial".equals(adFormat)) {
                        RewardedAdController.getInstance().notifyClick(map);
                    } else if ("Interstitial".equals(adFormat)) {
                        InterstitialAdManager.getInstance().notifyClicked(map);
                    } else if ("APP Open".equals(adFormat)) {
                        OpenAdManager.getInstance().notifyClicked(map);
                    }
                }

                @Override
                public void onAdClosed() {
                    HashMap<String, Object> map = AdTracker.trackUserClose(adConfig, placement, UniformAd.this);
                    if ("Rewarded".equals(adFormat) || "Rewarded Interstitial".equals(adFormat)) {
                        // A rewarded ad closed without onAdRewarded first dispatches with false,
                        // before notifyClosed, so the reward outcome is sent ahead of the close
                        // notice.
                        if (!rewarded) {
                            RewardedAdController.getInstance().dispatchReward(true, false);
                        }
                        RewardedAdController.getInstance().notifyClosed(map);
                    } else if ("Interstitial".equals(adFormat)) {
                        InterstitialAdManager.getInstance().notifyClosed(map);
                    } else if ("APP Open".equals(adFormat)) {
                        OpenAdManager.getInstance().notifyClosed(map);
                    }
                }

                @Override
                public void onAdFailed(int errorCode, String message) {
                    new StringBuilder().append("onShowFailed: ").append(message);
                    // Tracked with the error code and message before the format-specific manager
                    // is told.
                    HashMap<String, Object> map = AdTracker.trackClientFilledFail(adConfig, placement, UniformAd.this, errorCode, message);
                    if ("Rewarded".equals(adFormat) || "Rewarded Interstitial".equals(adFormat)) {
                        RewardedAdController.getInstance().notifyShowFailed(map);
                    } else if ("Interstitial".equals(adFormat)) {
                        InterstitialAdManager.getInstance().notifyShowFailed(map);
                    } else if ("APP Open".equals(adFormat)) {
                        OpenAdManager.getInstance().notifyShowFailed(map);
                    }
                }
            };
        }
        return showCallback;
    }

    /**
     * 加载时间，加载结束到加载开始的间隔时间
     *
     * @return 广告加载时长
     */
    public long getLoadDuration() {
        // For example, requestStartTime 5000 and responseTime 5800 give 800 ms; the value is
        // meaningful only after a result has been delivered.
        return responseTime - requestStartTime;
    }

    public UniformAd setLoadListener(AdLoadListener loadListener) {
        this.loadListener = loadListener;
        return this;
    }

    /**
     * The listener is copied to a local and the field cleared before posting, so a second call
     * finds null and does nothing. Success is tracked at once on the calling thread, while the
     * listener itself runs later on the main thread.
     */
    public void deliverResponse(final AdResponse response) {
        AdLoadListener listener = loadListener;
        if (listener != null) {
            loadListener = null;
            responseTime = SystemClock.elapsedRealtime();
            // Posted rather than called directly, so onLoadSuccess always runs on the main thread.
            mainHandler.post(() -> notifyLoaded(listener, response));
            // Tracked with a null error and true, marking this response as a success.
            AdTracker.trackClientResponse(placementConfig, placement, UniformAd.this, null, true);
        }
    }

    private static void notifyLoaded(AdLoadListener listener, AdResponse response) {
        if (listener != null) {
            listener.onLoadSuccess(response);
        }
    }

    /**
     * One-shot like deliverResponse: a later call, or a call after success, finds no listener and
     * reports nothing.
     */
    public void deliverFailure(final int error, final String message, boolean isV2) {
        AdLoadListener listener = loadListener;
        if (listener != null) {
            loadListener = null;
            responseTime = SystemClock.elapsedRealtime();
            // Failure tracking happens inside notifyFailed on the main thread, after the listener
            // has been told.
            mainHandler.post(() -> notifyFailed(listener, error, message));
        }
    }

    private void notifyFailed(AdLoadListener listener, int code, String message) {
        if (listener != null) {
            // Wraps the code and message in an error response so the listener and the tracker see
            // the same error object.
            AdResponse response = AdResponse.createError(UniformAd.this, code, message);
            listener.onLoadFailed(response);

            AdTracker.trackClientResponse(placementConfig, placement, UniformAd.this, response.getError(), false);
        }
    }

    /**
     * Matches the source string and the type from mConfig.getAdType exactly and case-sensitively,
     * and returns on the first match. Any unknown source, or a format the source lacks, falls
     * through to InvalidPlacementAd, so this method never returns null. For example, source
     * "AL-MAX" with "open" gives MaxAppOpenController, while "AL" with "open" gives
     * InvalidPlacementAd.
     */
    public static UniformAd create(AdGroupConfig mConfig, AdSourceConfig mAdSource, MagnetRequest request) {
        final String adFormat = mConfig.getAdType(mAdSource);
        final String adSource = mAdSource.getAdSource();
        // Both source strings share one format table.
        if ("GO".equals(adSource) || "GM".equals(adSource)) {
            if ("native".equals(adFormat)) {
                return new GoNativeAd(mConfig, mAdSource, request);
            } else if ("interstitial".equals(adFormat)) {
                return new GoInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new RewardedAdProvider(mConfig, mAdSource, request);
            } else if ("reward_interstitial".equals(adFormat)) {
                return new RewardedInterstitialAdProvider(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new AdmobBannerAd(mConfig, mAdSource, request);
            } else if ("inline_adaptive_banner".equals(adFormat)) {
                return new AdmobInlineAdaptiveBannerAd(mConfig, mAdSource, request);
            } else if ("anchor_adaptive_banner".equals(adFormat)) {
                return new AdmobAdaptiveBannerAd(mConfig, mAdSource, request);
            } else if ("collapsible_banner".equals(adFormat)) {
                return new AdmobCollapsibleBannerAd(mConfig, mAdSource, request);
            } else if ("splash_banner".equals(adFormat)) {
                return new BannerAdProvider(mConfig, mAdSource, request);
            } else if ("open".equals(adFormat)) {
                return new GoAppOpenAd(mConfig, mAdSource, request);
            }
        } else if ("GO-AM-App".equals(adSource)) {
            if ("native".equals(adFormat)) {
                return new GoAmNative(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new GoAmBanner(mConfig, mAdSource, request);
            } else if ("interstitial".equals(adFormat)) {
                return new GoAmInterstitial(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new RewardedAdPlatform(mConfig, mAdSource, request);
            } else if ("reward_interstitial".equals(adFormat)) {
                return new RewardedInterstitialAdPlatform(mConfig, mAdSource, request);
            }
        } else if ("GO-AdSense".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new AdSenseInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new AdSenseRewardedAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new AdSenseBannerAd(mConfig, mAdSource, request);
            } else if ("open".equals(adFormat)) {
                return new AdSenseOpenAd(mConfig, mAdSource, request);
            }
        } else if ("FB".equals(adSource)) {
            if ("native".equals(adFormat)) {
                return new FacebookNativeAd(mConfig, mAdSource, request);
            } else if ("interstitial".equals(adFormat)) {
                return new FacebookInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new FacebookRewardedAd(mConfig, mAdSource, request);
            } else if ("reward_interstitial".equals(adFormat)) {
                return new FacebookRewardedInterstitialAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new FacebookBannerAd(mConfig, mAdSource, request);
            }
        } else if ("BP".equals(adSource)) {
            if ("native".equals(adFormat)) {
                return new NativeAd2(mConfig, mAdSource, request);
            } else if ("interstitial".equals(adFormat)) {
                return new BpInterstitialAd(mConfig, mAdSource, request);
            } else if ("native_banner".equals(adFormat)) {
                return new BpBannerAd(mConfig, mAdSource, request);
            } else if ("open".equals(adFormat)) {
                return new AppOpenAd2(mConfig, mAdSource, request);
            }
        } else if ("UT".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new UnityInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new UnityRewardedAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new UnityBannerAd(mConfig, mAdSource, request);
            }
        } else if ("MG".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new MintegralInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new MintegralRewardAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new MintegralBannerAd(mConfig, mAdSource, request);
            } else if ("open".equals(adFormat)) {
                return new MintegralSplashAd(mConfig, mAdSource, request);
            } else if ("native".equals(adFormat)) {
                return new MintegralNativeAd(mConfig, mAdSource, request);
            }
        } else if ("AL".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new AlInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new AlRewardedAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new AlBannerAd(mConfig, mAdSource, request);
            }
        } else if ("AL-MAX".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new MaxInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new MaxRewardedController(mConfig, mAdSource, request);
            } else if ("open".equals(adFormat)) {
                return new MaxAppOpenController(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new MaxBannerController(mConfig, mAdSource, request);
            } else if ("native".equals(adFormat)) {
                return new MaxNativeController(mConfig, mAdSource, request);
            }
        } else if ("CB".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new ChartboostInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new ChartboostRewardedAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new ChartboostBannerAd(mConfig, mAdSource, request);
            }
        } else if ("IS".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new IronSourceInterstitialAd(mConfig, mAdSource, request);
            } else if ("reward".equals(adFormat)) {
                return new IronSourceRewardedAd(mConfig, mAdSource, request);
            } else if ("banner".equals(adFormat)) {
                return new IronSourceBannerAd(mConfig, mAdSource, request);
            }
        } else if ("VG".equals(adSource)) {
            // Separate ifs behave like else-if here because each branch returns.
            if ("interstitial".equals(adFormat)) {
                return new VungleInterstitialAd(mConfig, mAdSource, request);
            }
            if ("reward".equals(adFormat)) {
                return new VungleRewardedAd(mConfig, mAdSource, request);
            }
            if ("banner".equals(adFormat)) {
                return new VungleBannerAd(mConfig, mAdSource, request);
            }
            if ("native".equals(adFormat)) {
                return new VungleNativeAd(mConfig, mAdSource, request);
            }
        } else if ("AC".equals(adSource)) {
            if ("interstitial".equals(adFormat)) {
                return new AdColonyInterstitialAd(mConfig, mAdSource, request);
            }
            if ("reward".equals(adFormat)) {
                return new AdColonyRewardedAd(mConfig, mAdSource, request);
            }
            if ("banner".equals(adFormat)) {
                return new AdColonyBannerAd(mConfig, mAdSource, request);
            }
        }

        // Reached for every unmatched pair; its show reports a failure through the load listener.
        return new InvalidPlacementAd(mConfig, mAdSource, request);
    }


    /**
     * Static so it can write the private field from outside; it returns the assigned value,
     * letting callers set and test in one expression.
     */
    public static boolean markRewardEarned(UniformAd uniformAd, boolean rewardEarned) {
        return uniformAd.rewardEarned = rewardEarned;
    }

    public void setAdConfig(AdGroupConfig adConfig) {
        this.adConfig = adConfig;
    }

    // 通过布局渲染
    private void renderInternal(final Activity activity, FrameLayout.LayoutParams layoutParams, final SparseIntArray layoutArray) {
        // Both values come from placementConfig, not adConfig, so rendering works before
        // setAdConfig is called.
        final String adSize = placementConfig.getSize();
        final int adType = placementConfig.getFormat();
        // Format 1 renders only when the size is "custom", case ignored; any other size returns
        // without rendering anything.
        if (adType == 1) {
            int layoutId = -1;
            if (!"custom".equalsIgnoreCase(adSize)) {
                return;
            }
            // SparseIntArray.get returns 0 for a missing key, so an absent entry for this
            // subclass's key means nothing is rendered.
            if (this instanceof GoNativeAd) {
                layoutId = layoutArray.get(1);
            } else if (this instanceof FacebookNativeAd) {
                layoutId = layoutArray.get(2);
            } else if (this instanceof MaxNativeController) {
                layoutId = layoutArray.get(4);
            } else if (this instanceof NativeAd2) {
                layoutId = layoutArray.get(3);
            } else if (this instanceof VungleNativeAd) {
                layoutId = layoutArray.get(5);
            } else if (!(this instanceof MintegralNativeAd)) {
                // MG 原生广告保持 -1，其余类型不渲染
                layoutId = 0;
            }
            if (layoutId != 0) {
                onRenderAdWithParams(activity, placementConfig.getSpaceId(), layoutId, layoutParams);
            }
        } else {
            // Formats other than 2, 3, 4, 5 and 10 keep -1 and render nothing; e.g. format 3 maps
            // to 8 and calls onRenderAd with the space id and 8.
            int pos = -1;
            if (adType == 2) {
                pos = 9;
            } else if (adType == 3) {
                pos = 8;
            } else if (adType == 5) {
                pos = 10;
            } else if (adType == 10) {
                pos = 12;
            } else if (adType == 4) {
                pos = 11;
            }
            if (pos != -1) {
                onRenderAd(activity, placementConfig.getSpaceId(), pos);
            }
        }
    }

    /**
     * Returns this so it can be chained with setMuted and setLoadListener.
     */
    public UniformAd setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
