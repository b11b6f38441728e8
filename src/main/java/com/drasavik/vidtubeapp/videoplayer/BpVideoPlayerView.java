package com.drasavik.vidtubeapp.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ads.AdTriggerManager;
import app.playlist.PlaylistManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bp.downloader.videoplayer.JzvdStd;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.MediaPlayListDialog;
import com.drasavik.vidtubeapp.util.DensityUtils;

import stats.AppEvents;

import settings.PlayerSettings;

/**
 * Player view with separate normal and fullscreen control sets. Time labels and play icons are
 * written to both sets, so either one is current after a mode switch.
 */
public class BpVideoPlayerView extends JzvdStd {

    public View backButton;
    public LottieAnimationView startButton;
    public ImageView middlePlayButton;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView currentTimeFullscreenView;
    public TextView totalTimeFullscreenView;
    public LottieAnimationView fullscreenPlayButton;
    public View bottomOperationView;
    public View fullscreenOperationView;

    /**
     * Holds the last current value passed to onProgress(). getCurrentPosition returns it without asking the
     * player.
     */
    public long currentPosition;

    public BpVideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public BpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.view_bp_video_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // Top-to-bottom gradient from transparent (0) through color_50_black to opaque black, used
        // as the background of bottomContainer.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setColors(new int[] {
                0, ContextCompat.getColor(AppThread.getMainContext(), R.color.color_50_black), Color.BLACK });
        bottomContainer.setBackground(gradientDrawable);

        ImageView shrinkButton = findViewById(R.id.iv_shrink);
        fullscreenPlayButton = findViewById(R.id.iv_fullscreen_play);
        currentTimeView = findViewById(R.id.vd_current_time);
        currentTimeFullscreenView = findViewById(R.id.vd_current_time_fullscreen);
        totalTimeView = findViewById(R.id.vd_total_time);
        totalTimeFullscreenView = findViewById(R.id.vd_total_time_fullscreen);
        bottomOperationView = findViewById(R.id.ll_operation_bottom);
        fullscreenOperationView = findViewById(R.id.fl_full_screen_operation);
        backButton = findViewById(R.id.vd_back);
        middlePlayButton = findViewById(R.id.iv_middle_play);
        startButton = findViewById(R.id.vd_start_btn);
        middlePlayButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        findViewById(R.id.vd_prev).setOnClickListener(this);
        findViewById(R.id.vd_next).setOnClickListener(this);
        findViewById(R.id.fl_playlist).setOnClickListener(this);
        findViewById(R.id.fl_full_screen).setOnClickListener(this);
        findViewById(R.id.iv_fullscreen_play).setOnClickListener(this);
        findViewById(R.id.iv_fullscreen_next).setOnClickListener(this);
        findViewById(R.id.iv_fullscreen_playlist).setOnClickListener(this);
        shrinkButton.setOnClickListener(this);

        // The cast requires the shrink button's parent to be a LinearLayout, or it throws
        // ClassCastException. The end margin shifts the button by notchWidth pixels.
        if (PlayerSettings.notchEnabled) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shrinkButton.getLayoutParams();
            layoutParams.setMarginEnd(PlayerSettings.notchWidth);
        }
    }

    @Override
    public View getStartBtn() {
        // Chooses fullscreenPlayButton while isFullscreen() is true, otherwise startButton.
        return isFullscreen() ? fullscreenPlayButton : startButton;
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        // Normal mode shows the bottom bar and time labels and hides the fullscreen bar.
        // setScreenFullscreen does the reverse.
        bottomOperationView.setVisibility(VISIBLE);
        currentTimeView.setVisibility(VISIBLE);
        totalTimeView.setVisibility(VISIBLE);
        fullscreenOperationView.setVisibility(GONE);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(
                getContext(), R.drawable.seek_progress_player));

        // The cast requires topContainer's parent to be a FrameLayout. The top margin is 24dp here and 15dp
        // in fullscreen.
        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
        topLayoutParams.topMargin = DensityUtils.dpToPx(AppThread.getMainContext(), 24.0F);

        // Margins go back to their base values, dropping the notchWidth that setScreenFullscreen
        // adds. seekBar's parent must be a RelativeLayout.
        if (PlayerSettings.notchEnabled) {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            layoutParam.setMarginEnd(DensityUtils.dpToPx(AppThread.getMainContext(), 5.0F));
            layoutParam = (RelativeLayout.LayoutParams) totalTimeView.getLayoutParams();
            layoutParam.setMarginEnd(DensityUtils.dpToPx(AppThread.getMainContext(), 20.0F));
        }
    }
    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        bottomOperationView.setVisibility(GONE);
        currentTimeView.setVisibility(GONE);
        totalTimeView.setVisibility(GONE);
        fullscreenOperationView.setVisibility(VISIBLE);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(
                getContext(), R.drawable.seek_progress_videoplayer_orange));

        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
        topLayoutParams.topMargin = DensityUtils.dpToPx(AppThread.getMainContext(), 15.0F);

        // Uses the same base margins as normal mode plus notchWidth: 5dp+notchWidth on seekBar and
        // 20dp+notchWidth on totalTimeView.
        if (PlayerSettings.notchEnabled) {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            layoutParam.setMarginEnd(DensityUtils.dpToPx(AppThread.getMainContext(), 5.0F) + PlayerSettings.notchWidth);
            layoutParam = (RelativeLayout.LayoutParams) totalTimeView.getLayoutParams();
            layoutParam.setMarginEnd(DensityUtils.dpToPx(AppThread.getMainContext(), 20.0F) + PlayerSettings.notchWidth);
        }
    }

    /**
     * Writes to both label sets so the hidden one is already current when the mode switches. setCurrentTimeText()
     * does the same for the current time.
     */
    @Override
    public void setTotalTimeText(String text) {
        totalTimeView.setText(text);
        totalTimeFullscreenView.setText(text);
    }

    @Override
    public void setCurrentTimeText(String text) {
        currentTimeView.setText(text);
        currentTimeFullscreenView.setText(text);
    }

    @Override
    public void applyPlayerState(int state) {
        // Clears any view animation on both buttons before a new icon or animation is chosen.
        startButton.clearAnimation();
        fullscreenPlayButton.clearAnimation();
        // States 1 and 2 update both buttons. State 3 swaps both to buffering animations and
        // starts them. Any other state resets both buttons to play icons and shows the middle
        // button.
        if (state == 1) {
            middlePlayButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.icon_player_play);
            fullscreenPlayButton.setImageResource(R.drawable.icon_video_fullscreen_play);
        } else if (state == 2) {
            middlePlayButton.setVisibility(GONE);
            startButton.setImageResource(R.drawable.icon_player_pause);
            fullscreenPlayButton.setImageResource(R.drawable.icon_video_fullscreen_pause);
        } else if (state == 3) {
            middlePlayButton.setVisibility(GONE);
            startButton.setAnimation(R.raw.player_buffering);
            fullscreenPlayButton.setAnimation(R.raw.player_buffering_fullscreen);
            startButton.playAnimation();
            fullscreenPlayButton.playAnimation();
        } else {
            middlePlayButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.icon_player_play);
            fullscreenPlayButton.setImageResource(R.drawable.icon_video_fullscreen_play);
        }
    }

    @Override
    public void onProgress(int percent, long current, long duration) {
        super.onProgress(percent, current, duration);

        // Stored after super.onProgress() so getCurrentPosition reflects the latest reported value.
        currentPosition = current;
    }

    @Override
    public void clickStart() {
        VideoFile videoFile = PlaylistManager.getInstance().getCurrentFile();
        // If the playlist's current file has a different URL from the loaded one, that file is
        // started instead. A null file or a matching URL falls through to super.clickStart().
        // TextUtils.equals treats two nulls as equal.
        if (videoFile != null && !TextUtils.equals(videoFile.getPlayingUrl(), getCurrentUrl())) {
            playVideo(videoFile);
        } else {
            super.clickStart();
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Moves on to the next playlist entry after super.onCompletion(). playVideo ignores a null result.
        playNextVideo();
    }

    @Override
    public void startVideo() {
        super.startVideo();
    }

    @Override
    public void onClick(View v) {
        // Super handles its own ids first. The ids below are this view's extra controls.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fl_playlist || id == R.id.iv_fullscreen_playlist) {
            MediaPlayListDialog dialog = new MediaPlayListDialog();
            dialog.setPlayType(2);
            dialog.setPlayer(this);
            // The cast requires the view's context to be an Activity, or it throws
            // ClassCastException. playVideo makes the same assumption.
            dialog.show((Activity) getContext());
        } else if (id == R.id.vd_prev) {
            playPreviousVideo();
        } else if (id == R.id.vd_next || id == R.id.iv_fullscreen_next) {
            playNextVideo();
        } else if (id == R.id.vd_start_btn || id == R.id.iv_fullscreen_play
                || id == R.id.iv_middle_play) {
            clickStart();
        } else if (id == R.id.fl_full_screen || id == R.id.iv_shrink) {
            toggleFullscreen();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Passes the duration from getDurationTime() to the playlist after super.onPrepared().
        PlaylistManager.getInstance().updateDuration(getDurationTime());
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void playCurrentVideo() {
        playVideo(PlaylistManager.getInstance().getCurrentFile());
    }

    public void playFromPlaylist(int index) {
        VideoFile videoFile = PlaylistManager.getInstance().select(index);
        // The source is switched to "video_playlist" only for this call, so playVideo logs the
        // play with it. The previous source is then restored.
        String source = PlaylistManager.getInstance().getSource();
        PlaylistManager.getInstance().setSource("video_playlist");
        playVideo(videoFile);
        PlaylistManager.getInstance().setSource(source);
    }

    public void releaseVideo() {
        // Unlike releasePlayer, this clears the size-change listener and does not call release().
        setVideoSizeChangeListener(null);
        reset();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void releasePlayer() {
        reset();
        release();
    }

    public void setOnPaused(boolean isOnPaused) {
        // When mediaPlayer is null the flag is dropped, not kept for later.
        if (mediaPlayer != null) {
            mediaPlayer.isOnPaused = isOnPaused;
        }
    }

    public final void playPreviousVideo() {
        playVideo(PlaylistManager.getInstance().previous());
    }

    public final void playNextVideo() {
        playVideo(PlaylistManager.getInstance().next());
    }

    public final void playVideo(VideoFile videoFile) {
        // A null file, for example when select(), previous() or next() yield null, returns before
        // any setup, ad or event.
        if (videoFile == null) {
            return;
        }
        setUp(videoFile.getPlayingUrl(), videoFile.getTitle());
        startVideo();
        AdTriggerManager.getInstance().triggerInterstitial((Activity) getContext(), "vt-play");
        // The event reads PlaylistManager's source at this point, which playFromPlaylist
        // temporarily replaces.
        AppEvents.logContentPlay(videoFile, PlaylistManager.getInstance().getSource());
    }
}
