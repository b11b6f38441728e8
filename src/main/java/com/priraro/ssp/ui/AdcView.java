/*
 * A FrameLayout that wraps a rendered ad, routes clicks to ad actions, controls an attached
 * video's sound and pausing, and drives exposure tracking. bindAd creates the tracker, frame
 * tracking starts on window attach or at once on request, and it stops on detach or release, while
 * pause and resume forward to both tracker and video. Clicks are wired only by setters:
 * setBpAdData for the whole view, setCtaButton for the button, setVideoPlayer for the sound icon.
 * onClick dispatches by view id.
 */
package com.priraro.ssp.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdAction;
import com.priraro.ssp.bean.AdDetail;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.track.AdExposureTracker;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;
import com.priraro.ssp.ui.wv.AdActionHandler;
import com.priraro.ssp.util.AdNativeHelper;

public class AdcView extends FrameLayout implements View.OnClickListener {
    private TextView ctaButton;
    private ViewGroup flWebContainer;
    private String adSource;
    private String clickUrl;
    private String deepLinkUrl;
    private String spaceId;
    private TextView tvNativeTitle;
    private BPJZVideoPlayer videoPlayer;
    private ImageView voiceIcon;
    /**
     * Mirrors window attachment, updated in the attach and detach callbacks and read through
     * isAttached.
     */
    private boolean attached = false;
    /**
     * Kept so release can remove exactly the listener registered in setVideoPlayer.
     */
    private View.OnAttachStateChangeListener attachStateListener;
    private OnAdViewClickListener onAdViewClickListener;
    private AdExposureTracker adTracker;

    /**
     * tryOpenAction casts this context to Activity; with any other context the cast throws, the
     * exception is caught, and no action opens.
     */
    private final Context context;

    public AdcView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The anonymous attach listener uses this to read the player field at event time.
     */
    public static BPJZVideoPlayer playerOf(AdcView adView) {
        return adView.videoPlayer;
    }

    /**
     * Stops frame tracking and unregisters the player listener before clearing references, so
     * later attach events on that player no longer reach this view.
     */
    public void release() {
        AdExposureTracker.stopTrackingFrames(adTracker);
        adTracker = null;
        onAdViewClickListener = null;
        voiceIcon = null;
        if (videoPlayer != null) {
            if (attachStateListener != null) {
                videoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            }
        }
        videoPlayer = null;
    }

    public void pause() {
        AdExposureTracker.pauseTracking(adTracker);
        AdNativeHelper.setVideoPaused(videoPlayer);
    }

    public void resume() {
        AdExposureTracker.resumeTracking(adTracker);
        // Resume passes the player and sound icon to the same helper the attach listener uses.
        AdNativeHelper.toggleVideoSound(videoPlayer, voiceIcon);
    }

    public void updateVoiceIcon() {
        if (voiceIcon != null) {
            // voiceIcon and videoPlayer are set together in setVideoPlayer and cleared together in
            // release, so a non-null icon implies a player to read muted from.
            voiceIcon.setImageResource(videoPlayer.muted ? R.drawable.adc_icon_sound_close : R.drawable.adc_icon_sound_open);
        }
    }

    public String getAdSource() {
        return adSource;
    }

    public TextView getCtaBt() {
        return ctaButton;
    }

    public ViewGroup getFlWebContainer() {
        return flWebContainer;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public TextView getTvNativeTitle() {
        return tvNativeTitle;
    }

    public BPJZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Paired with the stop in onDetachedFromWindow, frames are tracked only while the view is
        // in a window.
        AdExposureTracker.startTrackingFrames(adTracker);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adc_view) {
            handleClick(false);
        } else if (id == R.id.adc_btn_cta) {
            handleClick(true);
        } else if (id == R.id.adc_video_voice) {
            // Flips the current mute state, then redraws the icon from the player's muted field.
            AdNativeHelper.setVideoMuted(videoPlayer, !videoPlayer.muted);
            updateVoiceIcon();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        AdExposureTracker.stopTrackingFrames(adTracker);
    }

    public void setAdSource(String str) {
        adSource = str;
    }

    public void setBpAdData(AdDetail.Creative creative) {
        if (creative != null) {
            clickUrl = creative.getAdTargetRA();
            deepLinkUrl = creative.getAdditionalCreativeRA();
            // The whole view becomes clickable only when a click target exists; with an empty one,
            // taps on it do nothing here.
            if (!TextUtils.isEmpty(clickUrl)) {
                setOnClickListener(this);
            }
        }
    }

    public void setFlWebContainer(ViewGroup viewGroup) {
        flWebContainer = viewGroup;
    }

    public void setOnAdViewClickListener(OnAdViewClickListener onAdViewClickListener) {
        this.onAdViewClickListener = onAdViewClickListener;
    }

    public void setSpaceId(String str) {
        spaceId = str;
    }

    public void setTvNativeTitle(TextView textView) {
        tvNativeTitle = textView;
    }

    public AdcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void handleClick(boolean isCta) {
        String str;
        boolean flag = false;
        // For any other ad source nothing opens, and the listener below receives false.
        if ("BP".equals(adSource)) {
            // The CTA button prefers the additional creative action when one is set.
            if (isCta) {
                // With isCta true and deepLinkUrl empty, the click URL is used instead.
                str = TextUtils.isEmpty(deepLinkUrl) ? clickUrl : deepLinkUrl;
            } else {
                str = clickUrl;
            }
            flag = tryOpenAction(context, str);
        }
        // The listener hears about every handled click, receiving false when no action opened.
        if (onAdViewClickListener != null) {
            onAdViewClickListener.onResult(flag);
        }
    }

    public AdcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public boolean tryOpenAction(Context context, String str) {
        // Returns false for null or empty input and for any exception from parsing, the Activity
        // cast or the handler.
        if (TextUtils.isEmpty(str)) return false;
        try {
            AdAction action = AdAction.fromJson(str);
            return AdActionHandler.handleAction((Activity) context, action);
        } catch (Exception e) {
            return false;
        }
    }

    public void bindAd(UniformAd ad) {
        bindAd(ad, false);
    }

    /**
     * Passing true starts frame tracking at once, which suits a view already in a window, since
     * onAttachedToWindow will not run again for it.
     */
    public void bindAd(UniformAd ad, boolean flag) {
        adTracker = AdExposureTracker.start(ad);
        if (flag) {
            AdExposureTracker.startTrackingFrames(adTracker);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public void setCtaButton(TextView textView, boolean flag) {
        // A null button is ignored; with flag false the button is stored but not made clickable.
        if (textView == null) return;
        ctaButton = textView;
        if (flag) {
            textView.setOnClickListener(this);
        }
    }

    public void setVideoPlayer(BPJZVideoPlayer bpjzVideoPlayer, final ImageView imageView) {
        // Both arguments are required; if either is null, the previous player and icon stay in
        // place.
        if (bpjzVideoPlayer == null || imageView == null) return;
        videoPlayer = bpjzVideoPlayer;
        voiceIcon = imageView;
        updateVoiceIcon();
        imageView.setOnClickListener(this);
        // Attach and detach events are ignored while the player is full screen; otherwise
        // attaching goes to the sound helper and detaching pauses the video.
        videoPlayer.addOnAttachStateChangeListener(attachStateListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!AdcView.playerOf(AdcView.this).isFullScreen()) {
                    AdNativeHelper.toggleVideoSound(AdcView.playerOf(AdcView.this), imageView);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!AdcView.playerOf(AdcView.this).isFullScreen()) {
                    AdNativeHelper.setVideoPaused(AdcView.playerOf(AdcView.this));
                }
            }
        });
    }

    /**
     * onResult receives true only when an action string was parsed and the handler reported
     * success.
     */
    public interface OnAdViewClickListener {
        void onResult(boolean z);
    }
}
