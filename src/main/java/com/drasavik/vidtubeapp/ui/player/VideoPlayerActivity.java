/*
 * Hosts a full-screen video player view whose playback follows the shared PlaylistManager
 * singleton. Setup starts the current video, and event-bus messages drive later actions: a
 * playlist index to play, a request to start the current video or close the screen when the
 * playlist is empty, and a request to release the player. Lifecycle callbacks pause and resume
 * playback through the manager, and destruction releases the video and clears the playlist.
 */
package com.drasavik.vidtubeapp.ui.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.videoplayer.BpVideoPlayerView;

import app.playlist.PlaylistManager;

import stats.AppEvents;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    public BpVideoPlayerView playerView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // Looked up before setupPlayer and the observers, because both use it.
        playerView = findViewById(R.id.bpv_player);

        setupPlayer();
        observeLiveEvents();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaylistManager.getInstance().pause(playerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaylistManager.getInstance().resume(playerView);
        AppEvents.logPageVisit("video_player");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.releaseVideo();
        PlaylistManager.getInstance().clear();
    }

    private void observeLiveEvents() {
        // Observers are tied to this activity's lifecycle, so events stop reaching the player once
        // the screen is destroyed.
        LiveEventBus.get("video_item_play", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {
                playerView.playFromPlaylist(index);
            }
        });

        LiveEventBus.get("video_start_play").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // An empty playlist leaves nothing to play, so the screen closes instead.
                if (PlaylistManager.getInstance().isEmpty()) {
                    finish();
                } else {
                    playerView.playCurrentVideo();
                }
            }
        });

        LiveEventBus.get("video_stop").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                playerView.releasePlayer();
            }
        });
    }

    private void setupPlayer() {
        playerView.setOnBackClickListener(this);
        playerView.playCurrentVideo();
    }

    @Override
    public void onBackPressed() {
        // The player consumes the back press itself, e.g. to leave fullscreen
        if (!playerView.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The player's own back button is routed through onBackPressed, so its handleBackPressed
        // check applies to taps as well.
        if (v.getId() == R.id.vd_back) {
            onBackPressed();
        }
    }
}
