/*
 * Plays one stream URL, taken from the launching intent, in an ExoPlayer shown by a PlayerView
 * with its next, previous, rewind and fast-forward buttons hidden. onCreate builds the player
 * before it subscribes to bus events, because the "video_start_play" and "video_stop" observers
 * act on that same player. Those observers resume or stop playback, and the screen closes when the
 * shared playlist is empty at start time. The fullscreen button switches orientation and system
 * bars, onResume and onPause toggle play-when-ready, and onDestroy releases the player.
 */
package com.drasavik.vidtubeapp.ui.player;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;

import app.playlist.PlaylistManager;

import utils.TimeFormatter;

/**
 * 简易直播流播放器 Activity
 */
public class LivePlayerActivity extends BaseActivity implements View.OnClickListener {

    public PlayerView playerView;
    public ExoPlayer player;

    /**
     * Flipped to true by the first playback state callback and never set back to false.
     */
    public boolean playbackStarted = false; // 是否已收到过播放状态回调

    @Override
    public int getLayoutResId() {
        return R.layout.activity_live_player;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar();
        playerView = findViewById(R.id.bpv_player);
        findViewById(R.id.vd_back).setOnClickListener(this);
        // Must run before observeLiveEvents, since the event observers call methods on player and
        // would throw if it were still null.
        initPlayer();
        observeLiveEvents();
    }

    public final void observeLiveEvents() {
        LiveEventBus.get("video_item_play", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {

            }
        });
        LiveEventBus.get("video_start_play").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // With nothing left in the shared playlist there is nothing to return to, so the
                // screen closes instead of playing.
                if (PlaylistManager.getInstance().isEmpty()){
                    finish();
                    return;
                }
                // After "video_stop" calls stop(), the player is idle and play() alone would not
                // reload the stream, so it is prepared again first.
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    player.prepare();
                }
                player.play();
            }
        });
        LiveEventBus.get("video_stop").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                player.stop();
            }
        });
    }

    /**
     * 初始化播放器
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void initPlayer() {
        player = new ExoPlayer.Builder(this).build();
        // 设置 PlayerView UI
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowRewindButton(false);
        playerView.setShowFastForwardButton(false);
        // The PlayerView passes true when entering fullscreen and false when leaving, which
        // selects the branch in setFullscreenMode.
        playerView.setFullscreenButtonClickListener(LivePlayerActivity.this::setFullscreenMode);
        playerView.setPlayer(player);

        // 监听器：记录首次收到播放状态变化
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (!playbackStarted) {
                    playbackStarted = true;
                }
            }
        });
        java.lang.String url = getIntent().getStringExtra("url");
        MediaItem mediaItem = new MediaItem.Builder().setUri(url).build();
        player.addMediaItem(mediaItem);
        // Preparing and then setting play-when-ready makes the stream start on its own as soon as
        // enough is buffered.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * 切换横竖屏
     */
    public final void setFullscreenMode(boolean full) {
        // false restores portrait with status and navigation bars shown; true requests sensor
        // landscape, so either landscape side follows the device, and hides both bars.
        if (!full) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            TimeFormatter.showStatusBar(LivePlayerActivity.this);
            TimeFormatter.showNavigationBar(LivePlayerActivity.this);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TimeFormatter.hideStatusBar(LivePlayerActivity.this);
            TimeFormatter.hideNavigationBar(LivePlayerActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vd_back){
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing via play-when-ready keeps the prepared media, so onResume can continue
            // without preparing again.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // After release the player can no longer be used, so this is done only when the
            // activity is going away.
            player.release();
        }
        super.onDestroy();
    }
}
