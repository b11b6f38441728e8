/*
 * Process-wide front for playback that forwards each call to an optional PlayerController. With no
 * controller, play, next, previous and seek start the player service through PlaybackWakeLock,
 * passing an action string such as "next" or "seek". Pause, stop and repeat toggling do nothing in
 * that case, and queries return neutral values. playNext, playPrevious and play(true) also fire
 * the "vt-play" interstitial trigger for the current activity. playList and loadLocalMusic fill
 * the controller's playlist, and removeTrack keeps playback consistent after a deletion.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.base.AppLifecycleUtils;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.musicplayer.Playlist;
import com.drasavik.vidtubeapp.ui.player.MusicPlayerActivity;
import com.drasavik.vidtubeapp.util.ActivityNavigator;

import app.core.PlaybackWakeLock;
import app.library.cache.LocalMediaCache;
import app.ads.AdTriggerManager;
import stats.AppEvents;

import java.util.ArrayList;
import java.util.List;

public class PlaybackManager {

    /**
     * Nested holder class, so INSTANCE is built once, on the first getInstance call.
     */
    public static final class ManagerHolder {
        public static final PlaybackManager INSTANCE = new PlaybackManager();

        public static PlaybackManager getInstance() {
            return INSTANCE;
        }
    }

    public static PlaybackManager getInstance() {
        return ManagerHolder.getInstance();
    }

    public PlaybackManager() {}

    /**
     * Null until setController is called; every method that uses it checks for null first instead
     * of throwing.
     */
    public PlayerController controller;
    public PlaybackListener listener;

    /**
     * Time in ms of the last next or previous request, shared by playNext and playPrevious for the
     * 400 ms debounce.
     */
    public long lastActionTime = 0;

    public void setController(PlayerController controller) {
        this.controller = controller;
    }

    public boolean isPlaying() {
        return null != controller && controller.isPlaying();
    }

    public boolean isPrepared() {
        return null != controller && controller.isPrepared();
    }

    public boolean isReady() {
        return null != controller && controller.isReady();
    }

    public void playNext() {
        // If the last next or previous was 250 ms ago, diff is 250 and the call is dropped. At 400
        // ms or more, or when diff is 0 or negative, it goes ahead.
        long diff = System.currentTimeMillis() - lastActionTime;
        if (diff > 0 && diff < 400) return;
        lastActionTime = System.currentTimeMillis();
        if (null != controller) {
            controller.skipToNext();
        } else {
            PlaybackWakeLock.getInstance().startPlayerService(new Intent(), "next");
        }
        AdTriggerManager.getInstance().triggerInterstitial(AppLifecycleUtils.getInstance().getCurrentActivity(), "vt-play");

    }

    public void pause() {
        if (null != controller) {
            controller.pause();
        }
    }

    public void play(boolean seekToZero) {
        if (null != controller) {
            controller.play(seekToZero);
        } else {
            PlaybackWakeLock.getInstance().startPlayerService(new Intent(), "play");
        }
        // Only a restart from zero counts as a new play; the media session's resume passes false
        // and so skips the ad trigger and the event log.
        if (seekToZero) {
            AdTriggerManager.getInstance().triggerInterstitial(AppLifecycleUtils.getInstance().getCurrentActivity(), "vt-play");
            AppEvents.logContentPlay(getPlaylist().getSelectedTrack(), getPlaylist().getPlaySource());

        }

    }


    public int getPosition() {
        return null != controller ? controller.getPosition() : 0;
    }

    public int getBufferPercent() {
        return null != controller ? controller.getBufferPercent() : 0;
    }

    public void seekTo(int position) {
        if (null != controller) {
            controller.seekTo(position);
        } else {
            // With no controller to seek directly, the target position travels to the service as
            // the "seek_point" extra.
            Intent intent = new Intent(AppThread.getMainContext(), PlayerService.class);
            intent.putExtra("seek_point", position);
            PlaybackWakeLock.getInstance().startPlayerService(intent, "seek");
        }
    }

    public void stop() {
        if (null != controller) {
            controller.stop();
        }
    }

    public PlaybackListener getListener() {
        return listener;
    }

    @NonNull
    public Playlist getPlaylist() {
        // Never null. Without a controller a fresh Playlist is returned, and edits to it are not
        // kept by any player.
        return null == controller ? new Playlist() : controller.getPlaylist();
    }

    public float getSpeed() {
        return null != controller ? controller.getSpeed() : 1.0f;
    }

    public void playPrevious() {
        // No debounce check here, but the timestamp is still set, so a playNext within 400 ms
        // afterwards is ignored.
        lastActionTime = System.currentTimeMillis();
        if (null != controller) {
            controller.skipToPrevious();
        } else {
            PlaybackWakeLock.getInstance().startPlayerService(new Intent(), "prev");
        }
        AdTriggerManager.getInstance().triggerInterstitial(AppLifecycleUtils.getInstance().getCurrentActivity(), "vt-play");
    }

    public void removeTrack(int position) {
        if (null == controller) return;
        Playlist playlist = controller.getPlaylist();
        if (null == playlist) return;
        // The selection before and after removal is compared by id. If the removed item was
        // current and the playlist then selects another item, the ids differ and the new track is
        // played from zero when prepared, otherwise playback stops. A null on either side counts
        // as replaced.
        MediaItem before = playlist.getSelectedTrack();
        if (!playlist.removeItem(position)) return;
        MediaItem after = playlist.getSelectedTrack();
        boolean currentReplaced = true;
        if (null != before && null != after) {
            currentReplaced = !before.getId().equals(after.getId());
        }
        // An emptied playlist stops playback and notifies "music_changed" subscribers instead of
        // choosing a new track.
        if (playlist.isEmpty()) {
            stop();
            LiveEventBus.get("music_changed").post("");
            return;
        }
        if (currentReplaced) {
            if (isPrepared()) {
                play(true);
            } else {
                stop();
            }
        }
    }

    public void setListener(@Nullable PlaybackListener listener) {
        this.listener = listener;
        // The service is started with "bind_listener" whenever a controller or a new listener
        // exists; clearing the listener with no controller only nulls the field.
        if (null != controller || null != listener) {
            PlaybackWakeLock.getInstance().startPlayerService(new Intent(), "bind_listener");
        }
    }

    public void toggleRepeatMode() {
        if (null != controller) controller.toggleRepeatMode();
    }

    public void playList(Activity activity, List<MusicFile> list, int startPosition, String playSource) {
        // Rejects a null or empty list and an out-of-range start; for a 3-item list only 0 to 2
        // pass.
        if (null == list || list.isEmpty() || startPosition < 0 || startPosition >= list.size()) return;
        if (null == controller) return;
        ArrayList<MusicFile> arrayList = new ArrayList<>(list);

        Playlist playlist = controller.getPlaylist();
        if (null != playlist) {
            // The index returned by addTracksList is selected, not startPosition. play(true) runs
            // even if the controller has no playlist.
            int position = playlist.addTracksList(arrayList, startPosition);
            playlist.select(position);
            playlist.setPlaySource(playSource);
        }
        play(true);
        if (!(activity instanceof MusicPlayerActivity)) {
            openPlayer(activity);
        }
    }

    public static void openPlayer(@NonNull Activity activity) {
        openPlayerAt(activity, -1);
    }

    public static void openPlayerAt(@NonNull Activity activity, int index) {
        // -1 is the no-index value used by openPlayer; any other value is passed to the player
        // screen.
        if (index != -1) {
            ActivityNavigator.openWithIndex(activity, MusicPlayerActivity.class, index);
        } else {
            ActivityNavigator.open(activity, MusicPlayerActivity.class);
        }
    }

    /**
     * Fills and selects the playlist from the cached local music and tags the source "my_music",
     * but does not start playback.
     */
    public void loadLocalMusic() {
        if (null == controller) return;
        List<MusicFile> musicFiles = LocalMediaCache.getInstance().getSortedMusic(1);
        Playlist playlist = controller.getPlaylist();
        if (null != playlist) {
            int position = playlist.addTracksList(musicFiles, 0);
            playlist.select(position);
            playlist.setPlaySource("my_music");
        }
    }
}
