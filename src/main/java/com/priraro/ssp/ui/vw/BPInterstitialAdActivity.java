/*
 * Shows a full-screen interstitial ad that callers hand over through a static slot: setPendingAd
 * stores the ad, and onCreate takes it, clears the slot, binds it to the AdcView and fills the
 * title, CTA and one media stub chosen by the creative's material type. Video creatives get a
 * muted player that is bound to the ad. Resume and pause are forwarded to the ad. onDestroy calls
 * resumeAdRequest and asks MagnetCore to destroy the ad. Static accessors let other code reach the
 * view and the ad, and trigger the playback report.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.priraro.ssp.Callback2;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.nativeads.BpInterstitialAd;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;
import com.priraro.ssp.util.AdNativeHelper;

import pl.droidsonroids.gif.GifImageView;

public class BPInterstitialAdActivity extends BaseActivity implements View.OnClickListener {

    private AdcView adView;
    private BpInterstitialAd bpAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnet_activity_bp_ad);

        // A null slot also fails this instanceof test, so launching without setPendingAd closes
        // the screen right away. The layout is already set at this point, and bpAd stays null for
        // the null-checked lifecycle methods.
        if (!(pendingAd instanceof BpInterstitialAd)) {
            finish();
            return;
        }

        bpAd = (BpInterstitialAd) pendingAd;
        // The slot is cleared once it has been read, so the static field no longer holds the ad
        // and a later launch cannot show the same ad again.
        pendingAd = null;
        AdDetail.Creative creative = bpAd.getMediaData();

        adView = findViewById(R.id.adc_view);
        adView.setAdSource("BP");
        adView.setBpAdData(bpAd.getMediaData());
        bpAd.setAdContainer(adView);

        populateAdInfo(creative);
        // This runs after populateAdInfo, which is where a video creative's player is passed to
        // adView through setVideoPlayer.
        bindVideoPlayer();
        bpAd.closeAdRequest();
    }

    /**
     * Holds one ad between setPendingAd and the next onCreate; a second call before launch
     * replaces the first ad.
     */
    private static UniformAd pendingAd;

    public static void setPendingAd(UniformAd uniformAd) {
        pendingAd = uniformAd;
    }

    /**
     * Without a player (non-video material), nothing is bound. When a player exists it starts
     * muted, and the voice icon is refreshed when binding reports done.
     */
    private void bindVideoPlayer() {
        BPJZVideoPlayer player = adView.getVideoPlayer();
        if (player != null) {
            AdNativeHelper.bindVideoAd(AppThread.getMainContext(), player, bpAd, new Callback2() {
                @Override
                public void onDone() {
                    adView.updateVoiceIcon();
                }
            });
            AdNativeHelper.setVideoMuted(player, true);
        }
    }


    private void populateAdInfo(AdDetail.Creative creative) {
        String adTitle = creative.getAdTitle();
        String ctaButtonText = creative.getCtaButtonText();
        // The bottom bar is hidden only when both texts are empty. For example, title "A" with an
        // empty CTA keeps the bar, shows the title and hides just the CTA button.
        if (TextUtils.isEmpty(adTitle) && TextUtils.isEmpty(ctaButtonText)) {
            findViewById(R.id.native_bottom_content).setVisibility(View.GONE);
        } else {
            TextView tvTitle = findViewById(R.id.adc_tv_title);
            tvTitle.setText(adTitle);

            TextView tvDesc = findViewById(R.id.adc_btn_cta);
            tvDesc.setText(ctaButtonText);
            tvDesc.setVisibility(TextUtils.isEmpty(ctaButtonText) ? View.GONE : View.VISIBLE);

            adView.setCtaButton(tvDesc, true);
            adView.setTvNativeTitle(tvTitle);

        }

        // 素材类型：1 图片，2 视频，4/5 网页
        int materialType = creative.getMaterialType();
        // Only material types 1, 2, 4 and 5 inflate a stub; any other value leaves the media area
        // empty.
        if (materialType == 1) {
            ViewStub vsImage = findViewById(R.id.vs_ad_image_layout);
            // inflate returns the stub's root view, so the image layout's root must be a
            // GifImageView for this cast.
            GifImageView ivImage = (GifImageView) vsImage.inflate();
            ivImage.setImageDrawable(bpAd.getDrawable());
        } else if (materialType == 2) {
            ViewStub vsVideo = findViewById(R.id.vs_ad_video_layout);
            View videoLayout = vsVideo.inflate();
            BPJZVideoPlayer player = videoLayout.findViewById(R.id.native_main_video);
            ImageView voice = videoLayout.findViewById(R.id.adc_video_voice);
            adView.setVideoPlayer(player, voice);

        } else if (materialType == 4 || materialType == 5) {
            ViewStub vsWeb = findViewById(R.id.vs_ad_web_layout);
            FrameLayout flWebContainer = (FrameLayout) vsWeb.inflate();

            adView.setFlWebContainer(flWebContainer);
            AdWebView webView = bpAd.getWebView();
            bpAd.bindWebViewAttachListener();
            flWebContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        findViewById(R.id.adc_close).setOnClickListener(this);

        adView.setOnAdViewClickListener(new AdcView.OnAdViewClickListener() {
            @Override
            public void onResult(boolean isClick) {
                // Only a real click pauses the ad request and sends the playback report.
                if (!isClick) return;
                bpAd.pauseAdRequest();
                triggerPlaybackReport();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.adc_close) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bpAd != null) {
            bpAd.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bpAd != null) {
            bpAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bpAd != null) {
            bpAd.resumeAdRequest();
        }
        MagnetCore.getInstance().destroyUniformAd(bpAd);
    }

    public void setMuted(final boolean isMuted) {
        adView.handleClick(isMuted);
    }

    private void triggerPlaybackReport() {
        BPJZVideoPlayer player = adView.getVideoPlayer();
        if (player != null) {
            // Event 10 is sent with the position and duration divided by 1000, e.g. 4500 and 15000
            // become 4.5 and 15.0.
            player.trackEvent(10, player.getCurrentPosition() / 1000.0F, player.getDurationTime() / 1000.0F);
        }
    }

    public static AdcView getAdView(BPInterstitialAdActivity activity) {
        return activity.adView;
    }

    public static BpInterstitialAd getBpAd(BPInterstitialAdActivity activity) {
        return activity.bpAd;
    }

    public static void triggerPlaybackReport(BPInterstitialAdActivity activity) {
        activity.triggerPlaybackReport();
    }


}
