package com.priraro.ssp.ui.vd;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priraro.ssp.R;

import java.lang.ref.WeakReference;

/**
 * The ad video player: a surface (id surface_container) holding the texture view, a thumb over it
 * until playback starts, and an image for the ad's picture. Progress is reported every 300 ms
 * while playing. screenState 1 is fullscreen.
 */
public class BaseVideoPlayer extends VideoLayout implements View.OnClickListener {

    public final WeakReference<Context> contextRef;
    /**
     * The view that holds the player in fullscreen; the fullscreen controls go into it.
     */
    public ViewGroup container;
    public int screenState;
    public MediaPlayerBase playerBase;
    public boolean soundOn = true;
    public boolean adPlayer;
    public final FrameLayout surfaceHolder;
    public final ImageView thumbView;
    public final ImageView adImageView;

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playState != 3) return;
            long position = playerBase.getCurrentPosition();
            long duration = playerBase.getDuration();
            onProgress(duration > 0 ? (int) (position * 100 / duration) : 0, position, duration);
            postDelayed(this, 300);
        }
    };

    public BaseVideoPlayer(Context context) {
        this(context, null);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        playerBase = new JZMediaSystem(this);
        surfaceHolder = new FrameLayout(context);
        surfaceHolder.setId(R.id.surface_container);
        surfaceHolder.setOnClickListener(this);
        addView(surfaceHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbView = new ImageView(context);
        thumbView.setId(R.id.thumb);
        thumbView.setOnClickListener(this);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adImageView = new ImageView(context);
        adImageView.setVisibility(GONE);
        addView(adImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayUrl(String url, String title) {
        mediaSource = new MediaSource(url, title);
    }

    /**
     * Plays from the top on a new texture view, which prepares the source once it is on screen.
     */
    public void restartPlayback() {
        if (mediaSource == null) return;
        playerBase.release();
        playerBase.SAVED_SURFACE = null;
        if (surfaceContainer != null) surfaceHolder.removeView(surfaceContainer);
        surfaceContainer = new TextureView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (videoWidth <= 0 || videoHeight <= 0) return;
                if ((long) width * videoHeight > (long) height * videoWidth) {
                    width = height * videoWidth / videoHeight;
                } else {
                    height = width * videoHeight / videoWidth;
                }
                setMeasuredDimension(width, height);
            }
        };
        surfaceContainer.setSurfaceTextureListener(playerBase);
        surfaceHolder.addView(surfaceContainer, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playState = 1;
    }

    /**
     * A tap: resumes when paused, plays from the top when nothing is playing.
     */
    public void startPlayback() {
        if (playState == 5) {
            resumePlayback();
        } else if (!isPlaybackActive()) {
            restartPlayback();
        }
    }

    /**
     * Brings back a video whose playback was stopped or failed; a paused or finished one stays.
     */
    public void prepareVideo() {
        if (playState == 0 || playState == 7) restartPlayback();
    }

    public void pausePlayback() {
        if (playState != 3) return;
        playerBase.pause();
        onPause();
    }

    public void resumePlayback() {
        if (playState != 5) return;
        playerBase.start();
        onPlay();
    }

    public void stopPlayback() {
        release();
        onStop();
    }

    @Override
    public void release() {
        removeCallbacks(progressTask);
        playerBase.release();
        playState = 0;
    }

    /**
     * Preparing or playing.
     */
    public boolean isPlaybackActive() {
        return playState == 1 || playState == 2 || playState == 3;
    }

    /**
     * Prepared: playing or paused.
     */
    public boolean isPlayerReady() {
        return playState == 3 || playState == 5;
    }

    public boolean isPlaying() {
        return playerBase.isPlaying();
    }

    public boolean hasAdData() {
        return mediaSource != null && mediaSource.getCurrentUrl() != null;
    }

    public boolean isFullScreen() {
        return screenState == 1;
    }

    /**
     * Leaves fullscreen and brings the status bar back. False when not in fullscreen or without an
     * activity.
     */
    public boolean returnToNormal(Context context) {
        Activity activity = VideoCache.getActivity(context);
        if (screenState != 1 || activity == null) return false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenState = 0;
        return true;
    }

    public void mute() {
        setVolume(0f, 0f);
    }

    public void unmute() {
        setVolume(1f, 1f);
    }

    /**
     * Volume 0 on both sides counts as muted, also for the next prepare.
     */
    public void setVolume(float left, float right) {
        muted = left == 0f && right == 0f;
        soundOn = !muted;
        playerBase.setVolume(left, right);
    }

    /**
     * The saved position of the source is taken up when its first frame shows.
     */
    @Override
    public void onRenderingStart() {
        super.onRenderingStart();
        long position = VideoCache.getProgress(getContext(), mediaSource.getCurrentUrl());
        if (position > 0) playerBase.seekTo(position);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        thumbView.setVisibility(GONE);
        removeCallbacks(progressTask);
        post(progressTask);
    }

    /**
     * Called every 300 ms while playing, with percent 0-100.
     */
    public void onProgress(int progress, long position, long duration) {
    }

    /**
     * A tap on the thumb plays.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.thumb) startPlayback();
    }
}
