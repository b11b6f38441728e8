package com.priraro.ssp.ui.vd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * The view side of the ad video player: play state, the texture view the video is drawn on, the
 * source and the mute flag, and the hooks the media engine calls on the main thread.
 * playState: 0 normal, 1 preparing, 2 preparing a changed url, 3 playing, 5 paused,
 * 6 completed, 7 error.
 */
public abstract class VideoLayout extends FrameLayout {

    public interface OnVideoSizeChangeListener {
        void onVideoSizeChanged(int width, int height);
    }

    public int playState;
    public TextureView surfaceContainer;
    public MediaSource mediaSource;
    /**
     * Read by the engine at prepare: a muted video starts at volume 0.
     */
    public boolean muted;
    public int videoWidth;
    public int videoHeight;
    public OnVideoSizeChangeListener videoSizeChangeListener;

    public VideoLayout(Context context) {
        super(context);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops and frees the media.
     */
    public abstract void release();

    public void setVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
        videoSizeChangeListener = listener;
    }

    public void onPlay() {
        playState = 3;
    }

    public void onPause() {
        playState = 5;
    }

    public void onStop() {
        playState = 0;
    }

    /**
     * A finished video starts from the beginning next time.
     */
    public void onCompletion() {
        playState = 6;
        if (mediaSource != null) {
            VideoCache.saveProgress(getContext(), mediaSource.getCurrentUrl(), 0L);
        }
    }

    public void onError(int what, int extra) {
        playState = 7;
    }

    /**
     * The first frame is on screen: playing.
     */
    public void onRenderingStart() {
        onPlay();
    }

    /**
     * Other player infos; the base shows none of them.
     */
    public void onInfo(int what, int extra) {
    }

    /**
     * The base shows no buffering indicator.
     */
    public void onBufferingStart() {
    }

    public void onSeekComplete() {
    }

    /**
     * The base shows no buffer bar.
     */
    public void setBufferProgress(int percent) {
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (surfaceContainer != null) {
            surfaceContainer.requestLayout();
        }
        if (videoSizeChangeListener != null) {
            videoSizeChangeListener.onVideoSizeChanged(width, height);
        }
    }
}
