/*
 * Keeps one MediaSessionCompat so system media controls can drive playback. The constructor builds
 * and activates the session through initSession, which also registers a receiver for the
 * "os.keyguard.hall" broadcast. That receiver republishes the last state with the current
 * position. Session callbacks run on the main handler and forward to the PlaybackManager
 * singleton. updateState pushes track metadata and playback state the other way, recreating the
 * session after release.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MediaItem;

public class SessionManager {

    public static final class InstanceHolder {
        public static final SessionManager INSTANCE = new SessionManager();

        public static SessionManager getInstance() {
            return INSTANCE;
        }
    }

    public static SessionManager getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * Set to null by release; updateState then calls initSession again before publishing.
     */
    public MediaSessionCompat session;
    public MediaSessionCompat.Token sessionToken;
    public BroadcastReceiver hallReceiver;
    /**
     * Reused by each updateState call; initSession and onSeekTo build local builders instead.
     */
    public PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
    /**
     * Last state given to updateState, kept so the hall receiver can republish it.
     */
    public int lastState = PlaybackStateCompat.STATE_NONE;

    public SessionManager() {
        initSession();
    }

    public final void initSession() {
        // Any exception while building the session is swallowed. The receiver below is still
        // registered because it sits outside the try.
        try {
            session = new MediaSessionCompat(AppThread.getMainContext(), AppThread.getMainContext().getPackageName());
            sessionToken = session.getSessionToken();
            session.setCallback(sessionCallback, AppThread.getMainHandler());
            session.setActive(true);
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(getPlaybackActions())
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, PlaybackManager.getInstance().getSpeed());
            session.setPlaybackState(stateBuilder.build());


            // Unregisters a receiver left by an earlier call, so rerunning initSession from
            // updateState replaces it rather than adding a second.
            if (null != hallReceiver) {
                AppThread.getMainContext().unregisterReceiver(hallReceiver);
                hallReceiver = null;
            }
        } catch (Exception e) {
        }
        hallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("os.keyguard.hall".equals(intent.getAction())) {
                    updateState(lastState, PlaybackManager.getInstance().getPosition());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("os.keyguard.hall");
        ContextCompat.registerReceiver(AppThread.getMainContext(), hallReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * The commands the session declares it supports; initSession, updateState and onSeekTo all
     * apply this same mask.
     */
    public long getPlaybackActions() {
        return PlaybackStateCompat.ACTION_PLAY
                |PlaybackStateCompat.ACTION_STOP
                |PlaybackStateCompat.ACTION_PAUSE
                |PlaybackStateCompat.ACTION_PLAY_PAUSE
                |PlaybackStateCompat.ACTION_REWIND
                |PlaybackStateCompat.ACTION_FAST_FORWARD
                |PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                |PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                |PlaybackStateCompat.ACTION_SEEK_TO
                |PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                ;
    }

    public MediaSessionCompat getSession() {
        return session;
    }
    public MediaSessionCompat.Token getSessionToken2() {
        return sessionToken;
    }

    /**
     * Both fields are nulled so a later updateState rebuilds the session; any exception here is
     * ignored.
     */
    public void release() {
        try {
            if (null != session) {
                session.release();
                session = null;
            }
            if (null != hallReceiver) {
                AppThread.getMainContext().unregisterReceiver(hallReceiver);
                hallReceiver = null;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Metadata comes from the selected track; with none, duration is 0 and id and title are empty.
     * The title also serves as the display title.
     */
    public void updateState(int state, int position) {
        long duration = 0;
        String id =  "";
        String name = "";
        MediaItem track = PlaybackManager.getInstance().getPlaylist().getSelectedTrack();
        if (null != track) {
            duration = track.getDuration();
            id = track.getId();
            name = track.getTitle();
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        builder.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, name);
        // Session may be null after release or a failed init; it is rebuilt here, and if that
        // fails again the publishing steps are skipped.
        if (null == session) {
            initSession();
        }
        if (null != session) session.setMetadata(builder.build());
        stateBuilder.setActions(getPlaybackActions());
        lastState = state;

        if (null != stateBuilder) stateBuilder.setState(state, position, PlaybackManager.getInstance().getSpeed());
        if (null != session && null != stateBuilder) session.setPlaybackState(stateBuilder.build());
    }
    public MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(@NonNull Intent mediaButtonEvent) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            super.onPause();
            PlaybackManager.getInstance().pause();
        }
        @Override
        public void onPlay() {
            super.onPlay();
            PlaybackManager.getInstance().play(false);
        }
        @Override
        public void onSeekTo(long pos) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // Publishes the position before the seek runs, offset by 300 ms, so a seek to 60000
            // shows 60300. The state is PLAYING when prepared, else PAUSED, and lastState is not
            // changed.
            stateBuilder.setState(PlaybackManager.getInstance().isPrepared() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 300 + pos, PlaybackManager.getInstance().getSpeed());
            stateBuilder.setActions(getPlaybackActions());
            session.setPlaybackState(stateBuilder.build());

            // The long position is narrowed to int; with no controller bound, PlaybackManager
            // hands it to the player service.
            PlaybackManager.getInstance().seekTo((int) pos);
        }
        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            PlaybackManager.getInstance().playNext();
        }
        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            PlaybackManager.getInstance().playPrevious();
        }
        @Override
        public void onStop() {
            super.onStop();
            PlaybackManager.getInstance().stop();
        }
    };

}
