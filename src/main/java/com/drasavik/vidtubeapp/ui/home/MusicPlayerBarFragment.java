/*
 * Shows the playlist's selected track in a small bar with cover, title, a play/pause icon and a
 * progress bar. The track is read from PlaybackManager when the view is created, and again
 * whenever a "music_changed" or "local_media_cache_initialized" event arrives; when there is no
 * track the bar is hidden. Between onResume and onPause, playerListener is registered with
 * PlaybackManager to keep the icon and progress current, and it is cleared on pause. Clicks open
 * the full player, toggle playback, open the playlist dialog, or hide the bar and broadcast an
 * exit intent. barHidden keeps setBarVisible from reshowing a bar hidden this way.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.imageload.ImageLoader;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.ui.dialog.MediaPlayListDialog;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.ImageUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import app.library.cache.LocalMediaCache;

import app.player.PlaybackManager;
import app.player.PlaybackListener;

public class MusicPlayerBarFragment extends BaseFragment {

    @BindView(R.id.rl_bar_root)
    RelativeLayout rlBarRoot;

    @BindView(R.id.riv_cover)
    ImageView rivCover;

    @BindView(R.id.tv_music_title)
    TextView tvMusicTitle;

    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;

    @BindView(R.id.iv_play)
    ImageView ivPlay;

    /**
     * Track shown in the bar, re-read from the playlist's selected track; null means nothing is
     * selected and the bar is hidden.
     */
    public MusicFile currentMusic;

    @BindColor(R.color.color_550a1c)
    int color_550a1c;

    /**
     * Set only through setBarHidden (or directly after it); setBarVisible returns early while it
     * is true, so host-driven toggles cannot reveal a bar that is empty or was closed.
     */
    public boolean barHidden;
    public Activity hostActivity;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_music_player_bar;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Assumes the host context is an Activity, otherwise the cast throws; the image callbacks
        // use it to skip view updates once the activity is destroyed.
        hostActivity = (Activity) context;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the observers are registered; the cache-initialized observer only reloads
        // while this is still null.
        currentMusic = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();

        // Rounded corners of 8dp for the bar
        ViewOutlineProvider vop = new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the bar's current size on each outline query, with an 8dp radius converted
                // to pixels.
                outline.setRoundRect(0, 0, rlBarRoot.getWidth(), rlBarRoot.getHeight(), DensityUtils.dpToPx(view.getContext(), 8.0F));
            }
        };
        // Without clipping, the outline would only shape the shadow and children such as the cover
        // would draw past the rounded corners.
        rlBarRoot.setClipToOutline(true);
        rlBarRoot.setOutlineProvider(vop);

        observeEvents();

        if (currentMusic == null) {
            setBarHidden(true);
        } else {
            setBarHidden(false);

            barHidden = false;
            loadTrackInfo();
            updatePlayButton();
        }
    }

    @OnClick({R.id.rl_bar_root, R.id.iv_close_bar, R.id.iv_play, R.id.iv_playlist})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_bar_root) {
            // An empty playlist leaves the tap with no effect.
            if (!PlaybackManager.getInstance().getPlaylist().isEmpty()) {
                PlaybackManager.openPlayer(getActivity());
            }
        } else if (id == R.id.iv_close_bar) {
            // Also sets barHidden, so setBarVisible will not bring the bar back; playback itself
            // is not paused here.
            setBarHidden(true);

            // 发送广播到通知栏，关闭通知栏
            Intent exitIntent = new Intent("notification.vidtube.exit");
            AppThread.getMainContext().sendBroadcast(exitIntent);
        } else if (id == R.id.iv_play) {
            if (PlaybackManager.getInstance().isPlaying()) {
                PlaybackManager.getInstance().pause();
            } else {
                PlaybackManager.getInstance().play(false);
            }
        } else if (id == R.id.iv_playlist) {

            MediaPlayListDialog mediaPlayListDialog = new MediaPlayListDialog();
            mediaPlayListDialog.setPlayType(1);
            mediaPlayListDialog.showFromFragment(this);
        }
    }

    private void observeEvents() {
        // Both observers are bound to the view lifecycle, so they stop delivering after the view
        // is destroyed.
        LiveEventBus.get("local_media_cache_initialized")
                .observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        // Only matters when no track was found yet; once a track is shown this
                        // event is ignored.
                        if (currentMusic != null) {
                            return;
                        }

                        reloadSelectedTrack();
                    }
                });

        LiveEventBus.get("music_changed").observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Same refresh as reloadSelectedTrack: re-read the selection, then hide the bar or
                // fill in cover, title and icon.
                currentMusic = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
                if (currentMusic == null) {
                    setBarHidden(true);
                } else {
                    setBarHidden(false);
                    loadTrackInfo();
                    updatePlayButton();
                }
            }
        });
    }

    public final void setBarHidden(boolean hidden) {
        // GONE also frees the bar's layout space.
        rlBarRoot.setVisibility(hidden ? View.GONE : View.VISIBLE);
        barHidden = hidden;
    }

    public final void loadTrackInfo() {
        // Precondition: currentMusic is non-null, as every caller checks. The listener tints the
        // bar with the cover's dominant colour, or color_550a1c when loading fails; returning
        // false from both callbacks lets the image request continue its normal handling of the
        // target.
        ImageUtils.loadCoverWithListener(rivCover, currentMusic, R.drawable.icon_ntf_def_104, new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(hostActivity)) {
                    return false;
                }

                // 默认背景色
                rlBarRoot.setBackgroundColor(color_550a1c);

                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(hostActivity)) {
                    return false;
                }

                ImageUtils.extractDominantColor(resource, new ImageUtils.ColorCallback() {
                    @Override
                    public void onColor(int color) {
                        // The colour arrives through a callback, so the activity is checked again
                        // before touching the view.
                        if (ImageLoader.isContextDestroyed(hostActivity)) {
                            return;
                        }

                        rlBarRoot.setBackgroundColor(color);
                    }
                });

                return false;
            }
        });

        // Title is set at once while the cover and background colour fill in through the listener.
        tvMusicTitle.setText(currentMusic.getTitle());

        updatePlayButton();
    }

    private void updatePlayButton() {
        if (PlaybackManager.getInstance().isPlaying()) {
            // Playing and ready, or playing but not yet prepared, shows pause; playing, prepared
            // but not ready shows the buffering icon.
            if (PlaybackManager.getInstance().isReady() || !PlaybackManager.getInstance().isPrepared()) {
                ivPlay.setImageResource(R.drawable.icon_video_fullscreen_pause);
            } else {
                ivPlay.setImageResource(R.drawable.icon_video_fullscreen_buffering);
            }
        } else {
            ivPlay.setImageResource(R.drawable.icon_video_fullscreen_play);
        }
    }

    /**
     * Progress is a 0 to 100 percentage: position 30000 ms of a 120000 ms track gives 3000000 /
     * 120000 = 25. A null track or reset clears both bars.
     */
    private void updateProgress(MusicFile music, boolean reset) {
        if (music == null) {
            pbProgress.setProgress(0);
            pbProgress.setSecondaryProgress(0);
            return;
        }
        long duration = music.getDuration();
        if (reset) {
            pbProgress.setProgress(0);
            pbProgress.setSecondaryProgress(0);
        } else {
            long pos = PlaybackManager.getInstance().getPosition();
            pbProgress.setProgress((int) ((float) (pos * 100L) / duration));
            // Local files and tracks already in LocalMediaCache are fully available, so the
            // secondary bar is filled to 100; otherwise it shows the player's buffer percent.
            if (music.isLocal() || LocalMediaCache.getInstance().containsFile(music.getId())) {
                pbProgress.setSecondaryProgress(100);
            } else {
                pbProgress.setSecondaryProgress(PlaybackManager.getInstance().getBufferPercent());
            }
        }
    }

    /**
     * Host-driven show or hide; ignored while barHidden, and rlBarRoot is null-checked because the
     * call can come when no views are bound.
     */
    public void setBarVisible(boolean resume) {
        if (barHidden) {
            return;
        }

        if (rlBarRoot != null) {
            rlBarRoot.setVisibility(resume ? View.VISIBLE : View.GONE);
        }
    }

    public final void reloadSelectedTrack() {
        currentMusic = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
        if (currentMusic == null) {
            setBarHidden(true);
        } else {
            setBarHidden(false);
            loadTrackInfo();
            updatePlayButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the manager's listener so callbacks stop reaching this fragment's views while it
        // is not resumed.
        PlaybackManager.getInstance().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the icon and progress for changes missed while paused, then resumes receiving
        // callbacks.
        updatePlayButton();
        updateProgress(currentMusic, false);

        PlaybackManager.getInstance().setListener(playerListener);
    }

    /**
     * Every callback touches views and runs only while registered between onResume and onPause.
     */
    public final PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onPrepared() {
            updatePlayButton();
        }

        @Override
        public void onError2(int what, String extra) {
            ToastUtils.showToast(extra);
        }

        @Override
        public void onPlayStateChanged(boolean playWhenReady) {
            updatePlayButton();
            updateProgress(currentMusic, false);
        }

        @Override
        public boolean onTrackChanged(MusicFile musicFile) {
            return false;
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onResumed() {
            updatePlayButton();
        }


        @Override
        public void onTrackIndexChanged(int currentPositionMillis) {
            // 播放进度更新
            long totalDuration = currentMusic != null ? currentMusic.getDuration() : 0;
            // A zero or unknown duration gives 0 instead of dividing by zero; 45000 ms of a 180000
            // ms track gives 4500000 / 180000 = 25.
            int percent = totalDuration == 0 ? 0 : (int) ((float) (currentPositionMillis * 100) / totalDuration);

            pbProgress.setProgress(percent);
        }

        @Override
        public void onProgress(int progress) {
            // 更新加载缓存进度
            pbProgress.setSecondaryProgress(progress);
        }

        @Override
        public void onStopped() {
            updatePlayButton();
            // Passing reset clears both the played and buffered bars to 0.
            updateProgress(currentMusic, true);
        }
    };
}
