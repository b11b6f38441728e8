package com.priraro.ssp.ui.vd;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

/**
 * The media engine behind a VideoLayout. It listens to the layout's texture view and reports the
 * player's events back to jzvd. Positions are milliseconds.
 */
public abstract class MediaPlayerBase implements TextureView.SurfaceTextureListener {

    public final VideoLayout jzvd;
    /**
     * The media thread's handler, null until the first prepare.
     */
    public Handler mMediaHandler;
    /**
     * The texture the video is drawn on, kept when the view is detached so the picture survives a
     * move. Null makes the next available texture start a new prepare.
     */
    public SurfaceTexture SAVED_SURFACE;
    /**
     * Read when preparing ends: true leaves the video paused instead of starting it.
     */
    public boolean isOnPaused;

    public MediaPlayerBase(VideoLayout jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void start();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract void prepare();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float left, float right);

    public abstract void setSurface(Surface surface);
}
