/*
 * Holds an ad's media area by inflating a fixed layout at construction, then one of three
 * ViewStubs chosen by media type: a GIF-capable image, a video player with a sound icon, or a
 * container hosting a web view. showLayout must run before the other members are used; until then
 * their views are null, the image setters and bindVideo do nothing, and the getters return null.
 * bindVideo leaves the player muted.
 */
package com.priraro.ssp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.ssp.Callback2;
import com.priraro.ssp.R;
import com.priraro.ssp.platform.nativeads.BpBaseAd;
import com.priraro.ssp.ui.vd.BPJZVideoPlayer;
import com.priraro.ssp.util.AdNativeHelper;

import pl.droidsonroids.gif.GifImageView;

public class BPMediaView extends FrameLayout {
    private GifImageView adImage;
    private BPJZVideoPlayer videoPlayer;
    private ImageView videoVoice;
    private FrameLayout flWebContainer;

    public BPMediaView(@NonNull Context context) {
        this(context, null);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.magnet_view_bp_media_view, this);
    }

    public FrameLayout getFlWebContainer() {
        return flWebContainer;
    }

    public BPJZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public ImageView getVideoVoice() {
        return videoVoice;
    }

    public void setAdImage(Drawable drawable) {
        if (adImage != null) {
            adImage.setImageDrawable(drawable);
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        if (adImage != null) {
            adImage.setScaleType(scaleType);
        }
    }

    public BPMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void showLayout(AdWebView adWebView, int mediaType) {
        // Type 1 is image, 2 is video, 4 or 5 is web; any other value inflates nothing. Each stub
        // inflates only once, because inflating replaces it in the hierarchy.
        if (mediaType == 1) {
            ViewStub vs = findViewById(R.id.vs_ad_image_layout);
            adImage = (GifImageView) vs.inflate();
        } else if (mediaType == 2) {
            ViewStub vs = findViewById(R.id.vs_ad_video_layout);
            View videoRootView = vs.inflate();
            videoPlayer = videoRootView.findViewById(R.id.native_main_video);
            videoVoice = videoRootView.findViewById(R.id.adc_video_voice);
        } else if (mediaType == 4 || mediaType == 5) {
            ViewStub vs = findViewById(R.id.vs_ad_web_layout);
            flWebContainer = (FrameLayout) vs.inflate();
            // -1 is MATCH_PARENT in both directions; adWebView must not already have a parent, or
            // addView throws.
            flWebContainer.addView(adWebView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public BPMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public void bindVideo(Activity activity, boolean z, BpBaseAd ad, Callback2 callback) {
        if (videoPlayer != null) {
            videoPlayer.setOpenAdSpace(z);
            AdNativeHelper.bindVideoAd(activity, videoPlayer, ad, callback);
            // Muting comes after binding, so it is the last sound state applied.
            AdNativeHelper.setVideoMuted(videoPlayer, true);
        }
    }
}
