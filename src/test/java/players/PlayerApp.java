package players;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.library.cache.LocalMediaCache;
import app.player.MusicNotification;
import app.player.PlaybackItem;
import app.player.PlaybackManager;
import app.player.SessionManager;
import app.playlist.PlaylistManager;
import testutil.FreshProcess;
import testutil.Wait;

/**
 * Starts the app for the player tests: MainApplication's start (run lazily, after the test has
 * put its media in place) and the PlayerService it asks Android for. The app keeps its players
 * in singletons, which outlive one test here; what an earlier test left in them is reset first.
 */
final class PlayerApp {
    private PlayerApp() {
    }

    /** Before the application exists: drop what an earlier test's app left behind. */
    static void reset() {
        FreshProcess.appNotStarted();
        noPlayer();
        PlaybackManager.getInstance().lastActionTime = 0;
        MusicNotification.notificationManager = null;
        MusicNotification.currentTrack = null;
        MusicNotification.suppressNotify = false;
        PlaylistManager.getInstance().clear();
    }

    /** Android stops the service; the app's front end then has no player (none left for later tests). */
    static void stop(ServiceController<PlayerService> service) {
        if (service != null) {
            service.destroy();
        }
        noPlayer();
    }

    private static void noPlayer() {
        PlaybackManager.getInstance().controller = null;
        PlaybackManager.getInstance().listener = null;
    }

    /** Starts the application and the music service it starts; returns the running service. */
    static ServiceController<PlayerService> start() {
        Application app = RuntimeEnvironment.getApplication();
        Wait.until(() -> AppStartupManager.getInstance().isInitialized() && LocalMediaCache.getInstance().isLoaded(), 10000);
        // The media session of an earlier test's app goes with it.
        SessionManager.getInstance().release();
        SessionManager.getInstance().initSession();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        deliver(service);
        return service;
    }

    /** The MediaPlayer the music engine drives. */
    static MediaPlayer player() {
        return PlaybackManager.getInstance().controller.engine.player;
    }

    /** Waits until the engine has loaded and started the track titled so. */
    static void waitPlaying(ServiceController<PlayerService> service, String title) {
        Wait.until(() -> {
            PlaybackItem item = PlaybackManager.getInstance().controller.engine.currentItem;
            return item != null && title.equals(item.getFile().getTitle()) && item.isPlaying() && item.isPlayRequested()
                    && player().isPlaying();
        }, 10000);
        deliver(service);
    }

    /** Hands the service the commands the app has sent it since, as Android would. */
    static void deliver(ServiceController<PlayerService> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
    }
}
