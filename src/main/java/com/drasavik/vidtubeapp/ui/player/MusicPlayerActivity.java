/*
 * Shows the track currently selected in the shared PlaybackManager playlist as a full-screen
 * player, and closes itself when no track is selected. onCreate waits for
 * MediaSourceResolver.resolveCover to call back before it sizes the cover, fills in the title,
 * artist and cover, and wires the seek bar and the "music_changed" observer. While the screen is
 * resumed, playerListener is registered with PlaybackManager and pushes position, buffering,
 * play-state and repeat-mode changes into the views; onPause clears it again. The seek bar works
 * in percent of the track duration, and its secondary progress shows how much is buffered or
 * cached. Button clicks go straight to PlaybackManager.
 */
package com.drasavik.vidtubeapp.ui.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import utils.TimeFormatter;

import app.imageload.ImageLoader;

import app.library.cache.LocalMediaCache;

import app.player.PlaybackListener;
import app.player.PlaybackManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.dialog.MediaPlayListDialog;
import com.drasavik.vidtubeapp.util.ImageUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import music.MediaSourceResolver;

import stats.AppEvents;

import settings.PlayerSettings;

/**
 * 音乐播放器全屏视图
 */
public class MusicPlayerActivity extends BaseActivity {

    @BindView(R.id.iv_start_btn)
    LottieAnimationView ivStartBtn;
    @BindView(R.id.iv_play_mode)
    ImageView ivPlayMode;
    @BindView(R.id.riv_cover)
    ImageView rivCover;
    @BindView(R.id.tv_music_title)
    TextView tvMusicTitle;
    @BindView(R.id.tv_artist_name)
    TextView tvArtistMame;
    @BindView(R.id.tv_currrent_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;

    @BindView(R.id.sb_progress_bar)
    SeekBar sbProgressBar;

    @BindView(R.id.rl_background)
    View rlBackGround;
    @BindView(R.id.v_translucent_cover)
    View vTranslucentCover;

    /**
     * True while the user drags the seek bar, so that position callbacks do not move the thumb out
     * from under the finger.
     */
    public boolean seeking = false;

    /**
     * Track whose details are on screen; re-read from the playlist on each "music_changed" event,
     * and used as the duration source for all percent conversions.
     */
    public MusicFile currentMusic;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_music_player;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // No selected track means nothing to show, so the screen closes before any view is filled.
        currentMusic = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
        if (currentMusic == null) {
            finish();
            return;
        }
        // The views are filled and the seek bar is wired only in this callback, so until it fires
        // the bar has no listener and no bus observer is attached.
        MediaSourceResolver.resolveCover(rivCover, new MediaSourceResolver.CoverCallback() {
            @Override
            public void onResolved() {
                updateCoverSize();
                updateMusicInfo();
                setupSeekBarAndEvents();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupSeekBarAndEvents() {
        sbProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 仅更新当前时间文本，不改变真实播放进度
                if (fromUser) {
                    long duration = currentMusic.getDuration();
                    // Bar progress is a percent: progress 25 with a duration of 200000 gives 25 *
                    // 200000 / 100 = 50000 for the time label, while the player itself is not
                    // moved until release.
                    tvCurrentTime.setText(TimeFormatter.formatTime((long) (progress * duration / 100f)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                int progress = seekBar.getProgress();
                int secondaryProgress = seekBar.getSecondaryProgress();
                int maxProgress = seekBar.getMax();
                // A release past the buffered mark is ignored, but only while the buffer is
                // partial: with secondary 40 and progress 60 nothing is sent, whereas secondary 0
                // or 100 lets any position through.
                if (secondaryProgress > 0 && secondaryProgress < maxProgress && progress > secondaryProgress) {
                    //不允许超过缓存长度
                    return;
                }
                long duration = currentMusic.getDuration();
                // Same percent-to-position conversion as the label, truncated to int before being
                // handed to PlaybackManager.
                int seekPosition = (int) (seekBar.getProgress() * duration / 100f);
                PlaybackManager.getInstance().seekTo(seekPosition);
            }
        });
        LiveEventBus.get("music_changed").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Re-reading the selection keeps currentMusic in step with the player; a null
                // selection closes the screen rather than leaving stale details.
                currentMusic = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
                if (currentMusic == null) {
                    finish();
                    return;
                }
                updateMusicInfo();
                refreshPlayerUi();
                updatePlayButton();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener stops callbacks from touching this screen's views while it is not
        // in the foreground.
        PlaybackManager.getInstance().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again and redraws at once, so changes that happened while paused are reflected
        // without waiting for the next callback.
        PlaybackManager.getInstance().setListener(playerListener);
        refreshPlayerUi();
        AppEvents.logPageVisit("music_player");
    }

    public final PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onProgress(int progress) {
            //更新进度条缓存进度
            sbProgressBar.setSecondaryProgress(progress);
        }

        @Override
        public void onTrackIndexChanged(int playProgress) {
            // While dragging, the drag handlers own the bar and the time label, so player updates
            // are dropped.
            if (seeking) {
                return;
            }
            long duration = currentMusic == null ? 0 : currentMusic.getDuration();
            // Converts the position to percent, e.g. 50000 of 200000 gives 25; a zero or unknown
            // duration yields 0 instead of dividing by zero.
            int viewProgress = duration == 0 ? 0 : (int) (100 * playProgress / (float) duration);
            tvCurrentTime.setText(TimeFormatter.formatTime(playProgress));
            sbProgressBar.setProgress(viewProgress);
        }

        @Override
        public void onStopped() {
            updatePlayButton();
            // reset = true zeroes the current time and both bar progresses while still showing the
            // total duration.
            updateProgressUi(currentMusic, true);
        }

        @Override
        public void onResumed() {
            updatePlayButton();
        }

        @Override
        public void onRepeatModeChanged(int mode) {
            ivPlayMode.setImageResource(MediaSourceResolver.getPlayModeIcon(mode));
            ToastUtils.showToastRes(MediaSourceResolver.getPlayModeStringRes(mode));
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            long duration = currentMusic == null ? 0 : currentMusic.getDuration();
            // The total time is rewritten on every play-state change, in case the duration was not
            // known when the track was first shown.
            tvTotalTime.setText(TimeFormatter.formatTime(duration));
            updatePlayButton();
            updateProgressUi(currentMusic, false);
        }

        @Override
        public void onError2(int extra, String s) {
            ToastUtils.showToast(s);
        }

        @Override
        public boolean onTrackChanged(MusicFile track) {
            return false;
        }

        @Override
        public void onPrepared() {
            updatePlayButton();
        }
    };

    /**
     * 更新播放按钮
     */
    public final void updatePlayButton() {
        // The button may still be running the buffering animation, so it is cleared before an icon
        // or a new animation is set.
        ivStartBtn.clearAnimation();
        // 播放器是否处于可控状态
        if (PlaybackManager.getInstance().isPrepared()) {
            // 播放器是否还在缓冲
            if (!PlaybackManager.getInstance().isReady() && PlaybackManager.getInstance().isPlaying()) {
                ivStartBtn.setAnimation(R.raw.player_buffering);
                ivStartBtn.playAnimation();
            } else {
                ivStartBtn.setImageResource(R.drawable.icon_player_pause);
            }
        } else {
            ivStartBtn.setImageResource(R.drawable.icon_player_play);
        }
    }

    /**
     * 更新seekBar和播放时间
     */
    public final void updateProgressUi(MusicFile music, boolean reset) {
        // With no track the bar is cleared and disabled so it cannot be dragged.
        if (music == null) {
            sbProgressBar.setProgress(0);
            sbProgressBar.setSecondaryProgress(0);
            sbProgressBar.setEnabled(false);
            return;
        }
        sbProgressBar.setEnabled(true);
        long duration = music.getDuration();
        if (reset) {
            tvCurrentTime.setText(TimeFormatter.formatTime(0));
            tvTotalTime.setText(TimeFormatter.formatTime(duration));
            sbProgressBar.setProgress(0);
            sbProgressBar.setSecondaryProgress(0);
        } else {
            long currentTime = PlaybackManager.getInstance().getPosition();
            tvCurrentTime.setText(TimeFormatter.formatTime(currentTime));
            tvTotalTime.setText(TimeFormatter.formatTime(duration));
            // Position to percent, e.g. a position of 30000 with a duration of 120000 gives 25.
            sbProgressBar.setProgress((int) (currentTime * 100 / (float) duration));
            // Local files and remote tracks already in LocalMediaCache show a full secondary bar,
            // so seeking is never blocked for them; other streams show the player's buffer
            // percent.
            if (!music.isLocal()) {
                if (LocalMediaCache.getInstance().containsFile(music.getId())) {
                    //缓存完成直接显示缓存跑完
                    sbProgressBar.setSecondaryProgress(100);
                } else {
                    //播放器的缓存时间
                    sbProgressBar.setSecondaryProgress(PlaybackManager.getInstance().getBufferPercent());
                }
            } else {
                sbProgressBar.setSecondaryProgress(100);
            }
        }
    }

    /**
     * 更新音乐标题和歌手名字等
     */
    public final void updateMusicInfo() {
        if (currentMusic == null) {
            tvMusicTitle.setText(null);
        } else {
            tvMusicTitle.setText(currentMusic.getTitle());
        }
        // Each Glide and color callback first checks that the activity still exists, because the
        // load can finish after the screen has closed; returning false lets Glide still put the
        // bitmap into the cover view.
        ImageUtils.loadCoverWithListener(rivCover, currentMusic, R.drawable.icon_music_cover_fullscreen_default, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                //判断当前页面是否还存在
                if (ImageLoader.isContextDestroyed(MusicPlayerActivity.this)) {
                    return false;
                }
                // Without a cover the default background is used and the translucent overlay is
                // hidden.
                rlBackGround.setBackgroundResource(R.drawable.bg_music_player);
                vTranslucentCover.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                //判断当前页面是否还存在
                if (ImageLoader.isContextDestroyed(MusicPlayerActivity.this)) {
                    return false;
                }
                // The background takes the cover's dominant color once it is extracted, and the
                // overlay is shown over it.
                ImageUtils.extractDominantColor(resource, new ImageUtils.ColorCallback() {
                    @Override
                    public void onColor(int color) {
                        //判断当前页面是否还存在
                        if (ImageLoader.isContextDestroyed(MusicPlayerActivity.this)) {
                            return;
                        }
                        rlBackGround.setBackgroundColor(color);
                        vTranslucentCover.setVisibility(View.VISIBLE);
                    }
                });
                return false;
            }
        });
        String artistName = currentMusic.getArtist();
        // An empty or missing artist hides the label entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(artistName)) {
            tvArtistMame.setText(null);
            tvArtistMame.setVisibility(View.GONE);
        } else {
            tvArtistMame.setText(artistName);
            tvArtistMame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新播放器ui
     */
    public final void refreshPlayerUi() {
        // Repeat mode is read from the playlist, so the icon is correct even when it changed while
        // this screen was paused.
        int repeatMode = PlaybackManager.getInstance().getPlaylist().getPlayMode();
        ivPlayMode.setImageResource(MediaSourceResolver.getPlayModeIcon(repeatMode));
        updateProgressUi(currentMusic, false);
        updatePlayButton();
    }

    /**
     * 更新封面的尺寸
     */
    public final void updateCoverSize() {
        ViewGroup.LayoutParams layoutParams = rivCover.getLayoutParams();
        // The cover is made square, with width and height both set from PlayerSettings.coverSize.
        layoutParams.width = layoutParams.height = PlayerSettings.coverSize;
        rivCover.setLayoutParams(layoutParams);
    }


    @OnClick({R.id.iv_back, R.id.fl_play_mode, R.id.iv_start_btn, R.id.fl_playlist, R.id.iv_next, R.id.iv_prev})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.fl_play_mode) {
            PlaybackManager.getInstance().toggleRepeatMode();
        } else if (id == R.id.iv_prev) {
            PlaybackManager.getInstance().playPrevious();
        } else if (id == R.id.iv_next) {
            PlaybackManager.getInstance().playNext();
        } else if (id == R.id.iv_start_btn) {
            // The same button pauses when PlaybackManager reports prepared and otherwise starts
            // playback; the icon follows through the listener callbacks.
            if (PlaybackManager.getInstance().isPrepared()) {
                PlaybackManager.getInstance().pause();
            } else {
                PlaybackManager.getInstance().play(false);
            }
        } else if (id == R.id.fl_playlist) {
            MediaPlayListDialog mediaPlayListDialog = new MediaPlayListDialog();
            mediaPlayListDialog.setPlayType(1);
            mediaPlayListDialog.show(this);
        }
    }
}
