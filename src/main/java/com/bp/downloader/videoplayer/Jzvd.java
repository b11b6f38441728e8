package com.bp.downloader.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import utils.TimeFormatter;

/**
 * Player view base: a MediaPlayer drawing on a TextureView inside vd_surface_container.
 * States: 0 normal, 1 preparing, 3 playing, 5 paused, 6 completed, 7 error. screenType 1 is
 * fullscreen, where the view sits as a full-size child of the activity's content. Progress is
 * 0-100, times are milliseconds.
 */
public abstract class Jzvd extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    /**
     * A MediaPlayer with the paused flag of its screen: a video prepared while isOnPaused is set
     * waits paused instead of starting.
     */
    public static class PlayerEngine extends MediaPlayer {
        public boolean isOnPaused;
    }

    public interface OnVideoSizeChangeListener {
        void onVideoSizeChanged(int width, int height);
    }

    public int state;
    public int screenType;
    public ViewGroup surfaceContainer;
    public View topContainer;
    public View bottomContainer;
    public SeekBar seekBar;
    public ProgressBar bottomProgressBar;
    public TextView titleView;
    public TextureView textureView;
    public SurfaceTexture savedSurface;
    public Surface surface;
    public PlayerEngine mediaPlayer;
    public String url;
    public int videoWidth;
    public int videoHeight;
    public OnVideoSizeChangeListener videoSizeChangeListener;
    public boolean seekBarTouched;

    /**
     * Where the view stood before fullscreen, to go back there.
     */
    public ViewGroup normalParent;
    public int normalIndex;
    public ViewGroup.LayoutParams normalParams;
    public int normalOrientation;

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != 3 || mediaPlayer == null) return;
            long position = mediaPlayer.getCurrentPosition();
            long duration = getDurationTime();
            onProgress(duration > 0 ? (int) (position * 100 / duration) : 0, position, duration);
            postDelayed(this, 300);
        }
    };

    public Jzvd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        surfaceContainer = findViewById(R.id.vd_surface_container);
        topContainer = findViewById(R.id.vd_top_operation);
        bottomContainer = findViewById(R.id.vd_bottom_operation);
        seekBar = findViewById(R.id.vd_progress);
        bottomProgressBar = findViewById(R.id.vd_bottom_progress);
        titleView = findViewById(R.id.vd_title);
        surfaceContainer.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The play/pause control of the current screen mode; the base has none.
     */
    public View getStartBtn() {
        return null;
    }

    public void setUp(String url, String title) {
        this.url = url;
        if (titleView != null) titleView.setText(title);
    }

    public String getCurrentUrl() {
        return url;
    }

    /**
     * 0 until the video is prepared.
     */
    public long getDurationTime() {
        if (mediaPlayer == null || (state != 3 && state != 5 && state != 6)) return 0;
        return mediaPlayer.getDuration();
    }

    public void setVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
        videoSizeChangeListener = listener;
    }

    public boolean isFullscreen() {
        return screenType == 1;
    }

    /**
     * Prepares url from the start, on the player kept from the last video when there is one.
     */
    public void startVideo() {
        if (TextUtils.isEmpty(url)) return;
        removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerEngine();
            mediaPlayer.setOnPreparedListener(mp -> onPrepared());
            mediaPlayer.setOnCompletionListener(mp -> onCompletion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onStateError();
                return true;
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(width, height));
        } else {
            mediaPlayer.reset();
        }
        if (textureView == null) addTextureView();
        videoWidth = 0;
        videoHeight = 0;
        onStatePreparing();
        onProgress(0, 0, 0);
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onStateError();
        }
    }

    /**
     * The texture view keeps the video's aspect ratio, centred in the container.
     */
    public final void addTextureView() {
        textureView = new TextureView(getContext()) {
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
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, 0, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void onPrepared() {
        if (mediaPlayer.isOnPaused) {
            onStatePause();
        } else {
            mediaPlayer.start();
            onStateStart();
        }
        long duration = getDurationTime();
        onProgress(0, 0, duration);
    }

    public void onCompletion() {
        removeCallbacks(progressTask);
        long duration = getDurationTime();
        onProgress(100, duration, duration);
        onStateAutoComplete();
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (textureView != null) textureView.requestLayout();
        if (videoSizeChangeListener != null) videoSizeChangeListener.onVideoSizeChanged(width, height);
    }

    /**
     * Moves the seek bar (unless it is being dragged), the bottom bar and the time labels.
     */
    public void onProgress(int percent, long position, long duration) {
        if (!seekBarTouched) seekBar.setProgress(percent);
        bottomProgressBar.setProgress(percent);
        setCurrentTimeText(TimeFormatter.formatTime(position));
        setTotalTimeText(TimeFormatter.formatTime(duration));
    }

    /**
     * Subclasses show the formatted total time.
     */
    public void setTotalTimeText(String text) {
    }

    /**
     * Subclasses show the formatted current time.
     */
    public void setCurrentTimeText(String text) {
    }

    /**
     * The play/pause control: pauses while playing, resumes when paused, and starts over from
     * the normal, completed and error states.
     */
    public void clickStart() {
        if (state == 3) {
            pausePlayback();
        } else if (state == 5) {
            resumePlayback();
        } else if (state == 0 || state == 6 || state == 7) {
            startVideo();
        }
    }

    /**
     * True while a video is preparing or playing.
     */
    public boolean canPause() {
        return state == 1 || state == 3;
    }

    public void pausePlayback() {
        if (state != 3) return;
        mediaPlayer.pause();
        onStatePause();
    }

    public boolean isPaused() {
        return state == 5;
    }

    public void resumePlayback() {
        if (state != 5) return;
        mediaPlayer.start();
        onStateResume();
    }

    public boolean isPlaying() {
        return state == 3;
    }

    /**
     * Stops and frees the MediaPlayer and goes back to the normal state. The last frame stays.
     */
    public void reset() {
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        onStateReset();
        onProgress(0, 0, 0);
    }

    /**
     * Frees the drawing surface as well; the next video gets a new texture view.
     */
    public void release() {
        if (textureView != null) {
            surfaceContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurface != null) {
            savedSurface.release();
            savedSurface = null;
        }
    }

    /**
     * Fullscreen moves the view into the activity's content at full size, in landscape and
     * without system bars; the second call puts it back where it was.
     */
    public void toggleFullscreen() {
        Activity activity = TimeFormatter.getActivity(getContext());
        if (activity == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (screenType != 1) {
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            normalOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TimeFormatter.hideSystemUi(activity);
            setScreenFullscreen();
        } else {
            content.removeView(this);
            normalParent.addView(this, normalIndex, normalParams);
            activity.setRequestedOrientation(normalOrientation);
            TimeFormatter.showSystemUi(activity);
            setScreenNormal();
        }
    }

    /**
     * True when back was used up here, by leaving fullscreen.
     */
    public boolean handleBackPressed(Activity activity) {
        if (screenType != 1) return false;
        toggleFullscreen();
        return true;
    }

    public void setScreenFullscreen() {
        screenType = 1;
    }

    public void setScreenNormal() {
        screenType = 0;
    }

    public void onStateReset() {
        state = 0;
    }

    public void onStatePreparing() {
        state = 1;
    }

    public void onStateStart() {
        onStatePlaying();
    }

    public void onStateResume() {
        onStatePlaying();
    }

    public void onStatePlaying() {
        state = 3;
        removeCallbacks(progressTask);
        post(progressTask);
    }

    public void onStatePause() {
        state = 5;
    }

    public void onStateAutoComplete() {
        state = 6;
    }

    public void onStateError() {
        state = 7;
    }

    /**
     * The base's own controls are the surface (taps, handled by subclasses) and the seek bar.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) setCurrentTimeText(TimeFormatter.formatTime(progress * getDurationTime() / 100));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarTouched = false;
        if (state == 3 || state == 5) {
            mediaPlayer.seekTo((int) (seekBar.getProgress() * getDurationTime() / 100));
        }
    }

    /**
     * The first texture is kept for the whole playback; when the view comes back after a move
     * (fullscreen and back), the kept one is put back on the new texture view.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (savedSurface == null) {
            savedSurface = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) mediaPlayer.setSurface(surface);
        } else if (textureView != null) {
            textureView.setSurfaceTexture(savedSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * false: the texture outlives a detach, release() frees it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
