package app.player;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.musicplayer.Playlist;
import com.drasavik.vidtubeapp.util.PrefsUtils;

/**
 * 播放器控制中心，持有 {@link MusicPlayer} 实例，管理多曲列表选择与播放流转。
 */
public class PlayerController {

    /**
     * Built in the constructor with an EngineCallback, whose handlers read this controller's
     * playlist, listener and counters.
     */
    public final MusicPlayer engine;
    public final Playlist playlist = new Playlist();
    public @Nullable PlaybackListener listener;

    /**
     * Time of the last error passed to the listener; onError forwards at most one error per 2000
     * ms.
     */
    public long lastErrorTime;
    /**
     * Errors counted since the last onProgress tick; onError uses it to stop skipping once as many
     * errors as tracks have occurred.
     */
    public int completedTracks;

    public PlayerController() {
        engine = new MusicPlayer(new EngineCallback());
    }

    public class EngineCallback implements PlayerCallback {
        @Override
        public void onResume() {
            if (null != listener) listener.onResumed();
            // State is pushed only while SessionManager holds a session; the reported position is
            // the engine position plus 300, the same offset onSeekTo adds.
            if (null != SessionManager.getInstance().getSession()) {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setState(isPrepared() && isReady()
                        ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        getPosition() + 300, getSpeed());
                stateBuilder.setActions(playbackActions());
                SessionManager.getInstance().getSession().setPlaybackState(stateBuilder.build());
            }
        }

        @Override
        public void onStopped() {
            if (null != listener) listener.onStopped();
        }

        @Override
        public Playlist getPlaylist() {
            return playlist;
        }

        @Override
        public void onProgress(int position) {
            completedTracks = 0;
            if (null != listener) listener.onTrackIndexChanged(position);
        }

        @Override
        public void onBuffering(int percent) {
            if (null != listener) listener.onProgress(percent);
        }

        @Override
        public void onError(int errorCode, String message) {
            // The session is marked paused and the skip logic runs on every error; only the
            // listener call is rate-limited.
            if (null != SessionManager.getInstance().getSession()) {
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                builder.setState(PlaybackStateCompat.STATE_PAUSED, getPosition() + 300, getSpeed());
                builder.setActions(playbackActions());
                SessionManager.getInstance().getSession().setPlaybackState(builder.build());
            }
            if (null != listener && System.currentTimeMillis() - lastErrorTime > 2000L) {
                lastErrorTime = System.currentTimeMillis();
                listener.onError2(errorCode, message);
            }
            completedTracks++;
            // 模式 3 为单曲循环
            if (3 != playlist.getPlayMode()
                    && playlist.size() > 1) {
                // Example with 3 tracks and no index change in between: errors 1 and 2 skip ahead,
                // error 3 reaches the size, stops and resets the count.
                if (completedTracks < playlist.size()) {
                    playNext();
                } else {
                    stop();
                    completedTracks = 0;
                }
            } else {
                // Repeat-one or a list of at most one track stops instead of moving on.
                stop();
            }
        }

        @Override
        public void onComplete() {
            // 模式 3：单曲循环；模式 2：顺序播放，到列表末尾停止
            if (3 == playlist.getPlayMode()) {
                // Restarts the selected track through play(true), which reaches startTrack with
                // seekToZero true and no forced reload.
                play(true);
            } else if (2 == playlist.getPlayMode()
                    && playlist.getSelectedIndex() == playlist.size() - 1) {
                stop();
            } else {
                // Any other mode, or mode 2 before the last index, advances via playNext.
                playNext();
            }
        }

        @Override
        public void onStart() {
            MusicFile track = playlist.getSelectedTrack();
            if (null != listener && null != track) listener.onTrackChanged(track);

            // MediaSession 快速更新
            if (null != SessionManager.getInstance().getSession()) {
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                builder.setState(isPrepared() && isReady()
                        ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        getPosition() + 300, getSpeed());
                builder.setActions(playbackActions());
                SessionManager.getInstance().getSession().setPlaybackState(builder.build());
            }
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            if (null != listener) listener.onPlayStateChanged(isPlaying);
        }

        @Override
        public void onPlay() {
            if (null != listener) listener.onPrepared();
            if (null != SessionManager.getInstance().getSession()) {
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                // Always reported as paused here; onStart and onResume report playing when the
                // engine is prepared and playing.
                builder.setState(PlaybackStateCompat.STATE_PAUSED,
                        getPosition() + 300, getSpeed());
                builder.setActions(playbackActions());
                SessionManager.getInstance().getSession().setPlaybackState(builder.build());
            }
        }

        /**
         * Unlike SessionManager.getPlaybackActions this set has no ACTION_STOP, so states pushed
         * from these callbacks drop the stop action the session started with.
         */
        public final long playbackActions() {
            return PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_REWIND
                    | PlaybackStateCompat.ACTION_FAST_FORWARD
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        }
    }

    // -------------------------------------------------------------------------
    //  公开 API（供 PlaybackManager 委托调用）
    // -------------------------------------------------------------------------

    public void play(boolean forcePlay) {
        startTrack(forcePlay, false);
    }

    public void skipToNext() {
        // Ignored on an empty list. Unlike playNext it goes through play(true), so the engine is
        // not asked to force a reload.
        if (playlist.isEmpty()) return;
        playlist.selectNext(false);
        play(true);
    }

    public void skipToPrevious() {
        playlist.selectPrev();
        play(true);
    }

    public void pause() {
        if (null != engine) engine.pausePlayback();
    }

    public int getPosition() {
        return null != engine ? engine.getPosition() : 0;
    }

    public int getBufferPercent() {
        return null != engine ? engine.getBufferPercent() : 0;
    }

    public void seekTo(int position) {
        if (null != engine) engine.seekTo(position);
    }

    public void stop() {
        if (null != engine) engine.stopPlayback();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public boolean isPlaying() {
        return null != engine && engine.isPlayRequested();
    }

    public boolean isPrepared() {
        return null != engine && engine.isPlayRequested();
    }

    public boolean isReady() {
        return null != engine && engine.isPlaying();
    }

    public float getSpeed() {
        return null != engine ? engine.getSpeed() : 1.0f;
    }

    public void toggleRepeatMode() {
        int mode = playlist.getPlayMode();
        // 播放模式按 0 -> 1 -> 2 -> 3 -> 0 循环切换
        switch (mode) {
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 3;
                break;
            case 0:
                mode = 1;
                break;
            case 3:
                mode = 0;
                break;
        }
        // A value outside 0..3 falls through the switch and is applied, saved and reported
        // unchanged.
        playlist.setPlayMode(mode, false);
        PrefsUtils.putInt("play_mode", mode);
        if (null != listener) listener.onRepeatModeChanged(mode);
    }

    public void setListener(@Nullable PlaybackListener listener) {
        this.listener = listener;
    }

    public final void startTrack(boolean seekToZero, boolean forceReload) {
        MusicFile track = playlist.getSelectedTrack();
        // Nothing is loaded when no track is selected, so the engine never receives null.
        if (null == track) return;
        engine.loadWithOptions(track, seekToZero, forceReload);
    }

    /**
     * Used for automatic advance after completion or error; unlike play() it passes forceReload
     * true.
     */
    public void playNext() {
        if (playlist.isEmpty()) return;
        playlist.selectNext(true);
        startTrack(true, true);
    }
}
