/*
 * Renders a banner-format ad into an inflated AdcView container and tears it down again.
 * onRenderAd inflates the container, adds the content layout chosen by LayoutRegistry, then picks
 * one binder from mediaType and layoutType. mediaType 4 or 5 moves the preloaded webView into a
 * web stub; otherwise layoutType selects the small-image, banner-image or video stub, each filled
 * from mediaData and the drawable inherited from BpBaseAd. Only CTA clicks are forwarded, through
 * onViewClicked. onDestroy evicts cached video, detaches the player and container, cancels any
 * pending preload and clears the callbacks and queued handler messages.
 */
package com.priraro.ssp.platform.nativeads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarinex.base.AppThread;
import com.priraro.ssp.LayoutRegistry;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;
import com.priraro.ssp.ui.vd.VideoCache;
import com.priraro.ssp.util.AdNativeHelper;
import com.priraro.ssp.util.SystemUtils;

import pl.droidsonroids.gif.GifImageView;

public class BpBannerAd extends BpBaseAd {

    public BpBannerAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int id) {
        super.onRenderAd(activity, spaceId, id);
        // The container is inflated with no root, so it has no parent until a caller attaches it;
        // onDestroy later removes it from whatever parent it has by then.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        int layoutId = LayoutRegistry.getLayoutResId(id,"BP");
        // The content view is inflated with attachToRoot false and then added explicitly, so its
        // layout params are resolved against adView.
        View contentView = LayoutInflater.from(activity).inflate(layoutId, adView, false);
        adView.addView(contentView);
        adView.setSpaceId(spaceId);
        adView.setAdSource("BP");
        adView.setBpAdData(mediaData);

        // The order of checks matters: mediaType 4 or 5 wins over any layoutType, so web creatives
        // never reach the image or video binders. Example: mediaType 1 with layoutType 6 goes to
        // bindBannerImage, while a layoutType outside 1, 2, 4 and 6 leaves every content stub
        // uninflated.
        if (mediaType == 4 || mediaType == 5) {
            bindWebLayout(adView);
        } else if (layoutType == 1 || layoutType == 2) {
            bindSmallImage(adView);
        } else if (layoutType == 6) {
            bindBannerImage(adView);
        } else if (layoutType == 4) {
            bindVideo(adView);
        }

        adView.setOnAdViewClickListener(isCtaButton -> {
            onViewClicked(isCtaButton);
        });

        // showCallback is fetched before bindAd, so clicks raised once the ad is bound already
        // find a callback to notify.
        showCallback = getShowCallback();

        AdTracker.trackFilled(adConfig, placement, this);
        adView.bindAd(this);
    }

    private void onViewClicked(boolean isCtaButton) {
        // Clicks outside the CTA are dropped completely: there is no click callback and no video
        // event.
        if (!isCtaButton) return;

        onAdClicked();

        BPJZVideoPlayer player = adView.getVideoPlayer();
        if (player != null) {
            // Event code 10 is sent with position and duration divided by 1000 as floats; for
            // example, 12500 becomes 12.5.
            player.trackEvent(10, player.getCurrentPosition() / 1000.0F, player.getDurationTime() / 1000.0F);
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void onDestroy() {
        AdDetail.Creative creative = getMediaData();
        // For a video ad, the cached file for the creative's resource URL is evicted.
        if (isVideoAd() && creative != null) {
            String url = SystemUtils.buildSourceUrl(creative.getResourceUrl());
            VideoCache.evict(AppThread.getMainContext(), url, 0L);
        }

        if (adView != null) {
            adView.setOutlineProvider(null);

            // Clearing the image view's drawable together with the drawable field below drops both
            // references to the downloaded bitmap or GIF.
            ImageView imageView = adView.findViewById(R.id.native_main_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            BPJZVideoPlayer player = adView.getVideoPlayer();
            // The player is released and removed from its own parent before the container itself
            // is released and detached.
            if (player != null) {
                player.release();
                player.clearReferences();
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent != null) {
                    parent.removeView(player);
                }
            }

            adView.release();

            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }

            // Nulling adView makes a repeated onDestroy skip this block. The steps after it
            // tolerate repetition, because cancelPreload returns early once webView is null.
            adView = null;
        }

        cancelPreload();

        drawable = null;
        loadListener = null;
        showCallback = null;
        // This also drops the pending preload timeout Runnable, even when cancelPreload returned
        // early.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void bindSmallImage(AdcView adcView) {
        ViewStub viewStub = adcView.findViewById(R.id.vs_anchor_image_small);
        // A ViewStub can be inflated only once, so each binder must run at most once per
        // container.
        View smallView = viewStub.inflate();

        GifImageView mainImage = smallView.findViewById(R.id.native_main_image);
        TextView mainTitle = smallView.findViewById(R.id.adc_tv_title);
        TextView cta = smallView.findViewById(R.id.adc_btn_cta);

        // 显示封面图
        mainImage.setImageDrawable(drawable);

        // 显示标题
        mainTitle.setText(mediaData.getAdTitle());

        // 显示CTA
        cta.setText(mediaData.getCtaButtonText());
        // The CTA is hidden when its text is null or empty, but it is still registered as the CTA
        // button below.
        cta.setVisibility(TextUtils.isEmpty(mediaData.getCtaButtonText()) ? View.GONE : View.VISIBLE);

        adcView.setCtaButton(cta, true);
    }

    private void bindBannerImage(AdcView adcView) {
        ViewStub viewStub = adcView.findViewById(R.id.vs_anchor_image_banner);
        View bannerView = viewStub.inflate();

        GifImageView mainImage = bannerView.findViewById(R.id.native_main_image);

        // 显示封面图
        mainImage.setImageDrawable(drawable);

    }

    /**
     * mediaType 5 always uses the small web stub. mediaType 4 uses the banner stub for layoutType
     * 6 and the small stub for layoutType 1 or 2; any other layoutType leaves layoutId at -1 and
     * nothing is bound. Title and CTA are filled only when the small stub is used.
     */
    private void bindWebLayout(AdcView adcView) {
        // 根据类型创建布局
        int layoutId=-1;
        if (5 == mediaType) {
            layoutId = R.id.vs_ad_web_layout_small;
        } else {
            if (layoutType == 6) {
                layoutId = R.id.vs_ad_web_layout_banner;
            } else if (layoutType == 1 || layoutType == 2) {
                layoutId = R.id.vs_ad_web_layout_small;
            }
        }

        if (layoutId == -1) return;

        ViewStub viewStub = adcView.findViewById(layoutId);
        View baseView = viewStub.inflate();

        if (layoutId == R.id.vs_ad_web_layout_small) {
            TextView mainTitle = baseView.findViewById(R.id.adc_tv_title);
            TextView cta = baseView.findViewById(R.id.adc_btn_cta);

            // 显示CTA
            cta.setText(mediaData.getCtaButtonText());
            cta.setVisibility(TextUtils.isEmpty(mediaData.getCtaButtonText()) ? View.GONE : View.VISIBLE);

            // 显示标题
            mainTitle.setText(mediaData.getAdTitle());

            adcView.setCtaButton(cta, true);
        }

        // A view cannot be added while it still has a parent, so the reused webView's old parent
        // is emptied first, which also removes any siblings it had.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        FrameLayout flContainer = baseView.findViewById(R.id.fl_web_container);
        // The attach listener is registered before addView, so the attach that follows reports the
        // visible state to the page.
        bindWebViewAttachListener();
        flContainer.removeAllViews();
        flContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        adcView.setFlWebContainer(flContainer);
    }

    private void bindVideo(AdcView adcView) {
        ViewStub viewStub = adcView.findViewById(R.id.vs_anchor_video);
        View baseView = viewStub.inflate();

        BPJZVideoPlayer player = baseView.findViewById(R.id.native_main_video);
        TextView mainTitle = baseView.findViewById(R.id.adc_tv_title);
        TextView cta = baseView.findViewById(R.id.adc_btn_cta);
        ImageView voiceImage = baseView.findViewById(R.id.adc_video_voice);

        // Player and voice icon are registered with the container before bindVideoAd, whose
        // callback refreshes that icon; playback is then set to start muted.
        adcView.setCtaButton(cta, true);
        adcView.setVideoPlayer(player, voiceImage);
        cta.setText(mediaData.getCtaButtonText());
        cta.setVisibility(TextUtils.isEmpty(mediaData.getCtaButtonText()) ? View.GONE : View.VISIBLE);
        mainTitle.setText(mediaData.getAdTitle());
        AdNativeHelper.bindVideoAd(AppThread.getMainContext(), player, this, () -> adcView.updateVoiceIcon());
        AdNativeHelper.setVideoMuted(player, true);
    }
}
