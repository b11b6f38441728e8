/*
 * Plays a MediaSource with Android's MediaPlayer for the view held as jzvd. Start, pause, seek and
 * volume commands are posted to a media thread that prepare creates, and the listener callbacks
 * other than onPrepared are posted back to the main thread through uiHandler before reaching the
 * view. The first available surface texture is saved in SAVED_SURFACE and starts prepare; once
 * prepared, the player starts or stays paused according to isOnPaused. Each prepare releases the
 * previous player, whose teardown runs on its own short-lived thread.
 */
package com.priraro.ssp.ui.vd;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.Map;

public class JZMediaSystem extends MediaPlayerBase implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Bound to the main looper, so view calls posted here run on the main thread; release removes
     * anything still queued.
     */
    public final Handler uiHandler;
    /**
     * Built on the media thread in prepare and set to null in release, so every access checks for
     * null first.
     */
    public MediaPlayer mediaPlayer;

    public JZMediaSystem(VideoLayout videoPlayer) {
        super(videoPlayer);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        uiHandler.post(() -> jzvd.setBufferProgress(percent));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        uiHandler.post(() -> jzvd.onCompletion());
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        uiHandler.post(() -> jzvd.onError(what, extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { // 播放器开始渲染
            // Rendering start reaches the view only in play states 1 or 2; buffering end is
            // reported to the view as onPlay.
            if(jzvd.playState == 1 ||
                    jzvd.playState == 2){
                uiHandler.post(() -> jzvd.onRenderingStart());
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // MediaPlayer暂时不播放，以缓冲更多的数据
            uiHandler.post(() -> jzvd.onBufferingStart());
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { // 填充缓冲区后，MediaPlayer恢复播放/暂停
            uiHandler.post(() -> jzvd.onPlay());
        } else {
            uiHandler.post(() -> jzvd.onInfo(what, extra));
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player is built on the media thread, whose looper receives its callbacks, so this
        // one can call the player directly without posting.
        if(isOnPaused){
            mp.pause();
        }else {
            mp.start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        uiHandler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is saved and starts prepare; a later one is swapped for the saved
        // texture so the running player keeps drawing into it.
        if (SAVED_SURFACE == null){
            SAVED_SURFACE = surface;
            prepare();
        }else{
            jzvd.surfaceContainer.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps the texture from being released when the view goes away, so
        // SAVED_SURFACE stays usable for the next onSurfaceTextureAvailable.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        uiHandler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    @Override
    public void pause() {
        // Commands before the first prepare are dropped because no media thread exists yet; start,
        // seekTo and setVolume follow the same rule.
        if(mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        });
    }

    /**
     * Each prepare first releases the old player and starts a new media thread. The player is then
     * built on that thread, so the other calls check for null. Setting the volume to zero before
     * start keeps a muted start silent. setDataSource is called by reflection so the request
     * headers go with the URL string. The surface is attached after prepareAsync. Any exception
     * here is reported to the view as an error.
     */
    @Override
    public void prepare() {
        // Releasing first means a second prepare never leaves the earlier player running alongside
        // the new one.
        release();

        HandlerThread mediaHandlerThread = new HandlerThread("JZVD");
        mediaHandlerThread.start();
        mMediaHandler = new Handler(mediaHandlerThread.getLooper());
        mMediaHandler.post(() -> {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(jzvd.mediaSource.looping);
                if(jzvd.muted){
                    mediaPlayer.setVolume(0, 0);
                }
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);

                Class<MediaPlayer> clazz = MediaPlayer.class;
                Method method = clazz.getDeclaredMethod("setDataSource", String.class, Map.class);
                // A null current URL throws here and ends in the catch, so the view gets an error
                // instead of a crash.
                method.invoke(mediaPlayer, jzvd.mediaSource.getCurrentUrl().toString(), jzvd.mediaSource.headers);
                mediaPlayer.prepareAsync();
                Surface mSurface = new Surface(SAVED_SURFACE);
                mediaPlayer.setSurface(mSurface);
            } catch (Exception e) {
                uiHandler.post(() -> jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            }
        });
    }

    @Override
    public void release() {

        try {
            if(mMediaHandler != null){
                // The field is cleared first so commands still queued see null; stop, reset and
                // release run on a separate thread so the caller is not blocked, and a failing
                // stop still lets reset and release be tried.
                final MediaPlayer tmpMediaPlayer = mediaPlayer;
                mediaPlayer = null;
                new Thread(){
                    public void run(){
                        if (tmpMediaPlayer != null){
                            try {
                                tmpMediaPlayer.setSurface(null);
                                tmpMediaPlayer.stop();
                            } catch (Exception ignored) {}
                            try {
                                tmpMediaPlayer.reset();
                                tmpMediaPlayer.release();
                            }catch (Exception ignored) {
                            }
                        }
                    }
                }.start();

                // quitSafely lets messages already queued on the old media thread finish before
                // its looper stops.
                mMediaHandler.getLooper().quitSafely();
            }
        } catch (Exception ignored) {
        }

        // Drops view updates from the old player that have not yet run on the main thread.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long time) {
        if(mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            try {
                if (mediaPlayer != null) {
                    // From API 26 the seek lands on the closest frame; below that the long is cast
                    // to int milliseconds, which holds positions up to about 24 days.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo((int) time);
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
            mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float left, float right) {
        if(mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(left, right);
            }
        });
    }

    @Override
    public void start() {
        if(mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        });
    }
}
