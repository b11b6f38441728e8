/*
 * Renders a native ad from mediaData into an AdcView container inflated around a caller-supplied
 * layout. It fills the title, the CTA button and the media view, routes successful clicks to
 * onAdClicked with a video click event, and tracks the fill. onDestroy undoes this by releasing
 * the image, the video player, the preload and the container, then clears listeners and pending
 * handler messages. The static getAdContainer helpers let anonymous callbacks reach adView.
 * AppOpenAd2 reuses this rendering but is excluded from bindAd.
 */
package com.priraro.ssp.platform.nativeads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priraro.ssp.Callback2;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.BPMediaView;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;

import pl.droidsonroids.gif.GifImageView;

/**
 * 原生广告
 */
public class NativeAd2 extends BpBaseAd {

    public NativeAd2(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    /**
     * Both helpers return the current adView, which is null before rendering and after onDestroy.
     */
    public static AdcView getAdContainer(NativeAd2 ad) {
        return ad.adView;
    }

    public static AdcView getAdContainerForClick(NativeAd2 ad) {
        return ad.adView;
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public void onDestroy() {
        drawable = null;

        if (adView != null) {
            // Clearing the main image drawable drops the view's hold on the bitmap before the
            // container is released.
            GifImageView main = adView.findViewById(R.id.native_main_image);
            if (main != null) {
                main.setImageDrawable(null);
            }

            // The player is released, its references cleared and it is taken off its parent before
            // the container itself is released.
            BPJZVideoPlayer player = adView.getVideoPlayer();
            if (player != null) {
                //释放内存
                player.release();
                //控件引用
                player.clearReferences();
                ViewGroup parent2 = (ViewGroup) player.getParent();
                if (parent2 != null) {
                    parent2.removeView(player);
                }
            }

            // cancelPreload runs in both branches, so a preload is stopped even if the ad was
            // never rendered.
            cancelPreload();
            adView.release();

            adView = null;
        } else {
            cancelPreload();
        }

        loadListener = null;
        showCallback = null;

        // A null token removes every pending callback and message, so none run after the fields
        // above are cleared.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isVideoAd() {
        // True only when mediaType equals 2.
        return mediaType == 2;
    }

    @Override
    public void onRenderAdWithParams(final Activity activity, String spaceId, int lauoutId, ViewGroup.LayoutParams layoutParams) {
        super.onRenderAdWithParams(activity, spaceId, lauoutId, layoutParams);

        // The container has no parent. The content is inflated against adView for its layout
        // params but not attached, then added once: with layoutParams when given, otherwise with
        // its inflated params.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(lauoutId, adView, false);

        adView.setAdSource("BP");
        adView.setSpaceId(spaceId);
        if (layoutParams != null) {
            adView.addView(contentView, layoutParams);
        } else {
            adView.addView(contentView);
        }

        //原始数据
        String title = mediaData.getAdTitle();
        String ctaText = mediaData.getCtaButtonText();

        //标题
        TextView tvTitle = contentView.findViewById(R.id.adc_tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        //行动按钮
        TextView btnCta = contentView.findViewById(R.id.adc_btn_cta);
        if (btnCta != null) {
            btnCta.setText(ctaText);
            // Visibility follows the CTA text: null or empty text hides the button, so a "" CTA
            // gives GONE.
            btnCta.setVisibility(TextUtils.isEmpty(mediaData.getCtaButtonText()) ? View.GONE : View.VISIBLE);
        }
        if (mediaType == 4 || mediaType == 5) {
            // The webView may still sit in a parent from an earlier render; that old parent's
            // children are all removed so the view can be added again without already having a
            // parent.
            if (webView.getParent() instanceof ViewGroup) { //防止重复添加
                ((ViewGroup) webView.getParent()).removeAllViews();
            }

            bindWebViewAttachListener();
        }

        //媒体内容
        BPMediaView mediaView = contentView.findViewById(R.id.adc_media_view);
        // The layout must contain adc_media_view, since the result is used without a null check.
        mediaView.showLayout(webView, mediaType);
        mediaView.setAdImage(drawable);
        // The second argument is true only when the placement's ad type is "open"; the Callback2
        // refreshes the container's voice icon when done.
        mediaView.bindVideo(activity, "open".equals(placementConfig.getAdType(placement)), this, new Callback2() {
            @Override
            public void onDone() {
                getAdContainer(NativeAd2.this).updateVoiceIcon();
            }
        });

        adView.setBpAdData(mediaData);
        adView.setTvNativeTitle(tvTitle);
        adView.setCtaButton(btnCta, true);
        adView.setVideoPlayer(mediaView.getVideoPlayer(), mediaView.getVideoVoice());
        adView.setFlWebContainer(mediaView.getFlWebContainer());

        //回调监听
        showCallback = getShowCallback();
        // showCallback is set before the click listener so the first click already has a listener
        // to report to.
        adView.setOnAdViewClickListener(new AdcView.OnAdViewClickListener() {
            @Override
            public void onResult(boolean success) {
                // Failed click results are ignored. On success, the click is reported and then the
                // video click event is sent with position and duration divided by 1000 as floats,
                // so 12500 becomes 12.5.
                if (!success) {
                    return;
                }
                onAdClicked();

                //上报 video 点击事件
                BPJZVideoPlayer videoPlayer = getAdContainerForClick(NativeAd2.this).getVideoPlayer();
                if (videoPlayer != null) {
                    videoPlayer.trackEvent(10,
                            videoPlayer.getCurrentPosition() / 1000.f,
                            videoPlayer.getDurationTime() / 1000.f);
                }
            }
        });

        // Fill is tracked once the view is built, for every native type including app-open.
        AdTracker.trackFilled(adConfig, placement, this);
        //appOpen的这里内容不需要
        if (!(this instanceof AppOpenAd2)) {
            // Every other type binds the ad to the container here; AppOpenAd2 skips this step.
            adView.bindAd(this);
        }
    }

}
