/*
 * Robolectric tests of the player rules over a media store filled in setUp with two songs and two
 * clips, started by a PlayerService that tearDown stops again. The tests cover the play mode cycle
 * and whether it survives a restarted service, what happens when a track ends in each mode,
 * wrapping and a skip window on previous/next, play/pause while a track prepares, and skipping
 * files that are gone or fail to open. Screens are built first and then handed the service's list
 * by PlayerApp.deliver. Time moves only through ShadowLooper, and Wait.until polls each expected
 * state for up to 10 s.
 */
package players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static players.PlayerApp.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.ui.player.MusicPlayerActivity;
import com.drasavik.vidtubeapp.ui.player.VideoPlayerActivity;
import com.drasavik.vidtubeapp.videoplayer.BpVideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.library.cache.LocalMediaCache;
import app.player.MusicPlayer;
import app.player.PlaybackItem;
import app.player.PlaybackManager;
import app.playlist.PlaylistManager;
import testutil.DeviceMediaStore;
import testutil.Wait;

/** The rules under the players: play modes and their order, next/previous at the ends, play/pause state, errors. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerRulesTest {
    /**
     * JUnit creates a fresh folder for each test's media files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The first test replaces this with a rebuilt service, so tearDown stops whichever one is
     * current.
     */
    private ServiceController<PlayerService> service;
    private File first;
    private File second;
    /**
     * Kept so the video test can give this clip a prepare delay before it opens.
     */
    private String secondClip;

    @Before
    public void setUp() throws Exception {
        PlayerApp.reset();
        // The store has to be installed before PlayerApp.start, because the rows must already be
        // there when the app scans at start.
        DeviceMediaStore store = DeviceMediaStore.install();
        // addAudio dates each new song one second before the last: First Song gets 1700000000 and
        // Second Song 1699999999, so newest first the list is First Song, Second Song.
        first = store.addAudio(folder.getRoot(), "first.mp3", "First Song", 180000);
        second = store.addAudio(folder.getRoot(), "second.mp3", "Second Song", 240000);
        store.addVideo(folder.getRoot(), "first.mp4", "First Clip", 60000);
        secondClip = store.addVideo(folder.getRoot(), "second.mp4", "Second Clip", 120000).getPath();
        service = PlayerApp.start();
    }

    @After
    public void tearDown() {
        PlayerApp.stop(service);
        DeviceMediaStore.uninstall();
    }

    /** The full player on the list the service loaded at start (newest first, nothing playing yet). */
    private MusicPlayerActivity fullPlayer() {
        // setup() runs create, start and resume before deliver hands the screen the service's
        // list.
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        PlayerApp.deliver(service);
        return screen;
    }

    private void tap(MusicPlayerActivity screen, int id) {
        tap(screen.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        // Runs what the click posted to the main looper before the test looks at the result.
        ShadowLooper.idleMainLooper();
    }

    private void waitPlaying(String title) {
        PlayerApp.waitPlaying(service, title);
    }

    /** The playing track reaches its end (and no more time passes, so the next one is not finished too). */
    private void finishTrack() {
        // The engine and the item playing are read before time moves, so a change of item shows
        // the track really ended.
        MusicPlayer engine = PlaybackManager.getInstance().controller.engine;
        PlaybackItem ending = engine.currentItem;
        // Advances only the time left plus 10 ms, e.g. 180000 − 0 + 10 = 180010 ms for a fresh
        // First Song, so the next track cannot also reach its end.
        ShadowLooper.idleMainLooper(player().getDuration() - player().getCurrentPosition() + 10, TimeUnit.MILLISECONDS);
        // Done once another item plays or the engine state is 8.
        Wait.until(() -> engine.currentItem != ending || engine.state == 8, 10000);
    }

    @Test
    public void repeatModesCycleLoopShuffleOrderSingleAndAreKeptForTheNextStart() {
        MusicPlayerActivity screen = fullPlayer();
        assertEquals(0, PlaybackManager.getInstance().getPlaylist().getPlayMode());
        // Each tap moves to the next mode and 3 wraps to 0, so six taps from 0 end on mode 2.
        int[] order = {1, 2, 3, 0, 1, 2};
        for (int mode : order) {
            tap(screen, R.id.fl_play_mode);
            assertEquals(mode, PlaybackManager.getInstance().getPlaylist().getPlayMode());
        }
        // A new service reads the mode back; seeing 2 shows the last mode was kept.
        service.destroy();
        service = Robolectric.buildService(PlayerService.class).create();
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().getPlayMode());
    }

    @Test
    public void finishedTrackLoopsWrapsRepeatsOrStopsByPlayMode() {
        MusicPlayerActivity screen = fullPlayer();
        tap(screen, R.id.iv_start_btn);
        waitPlaying("First Song");
        finishTrack();
        waitPlaying("Second Song");
        finishTrack();
        waitPlaying("First Song"); // loop: the end of the list goes back to its start

        // From 0, three taps reach mode 3.
        tap(screen, R.id.fl_play_mode);
        tap(screen, R.id.fl_play_mode);
        tap(screen, R.id.fl_play_mode); // repeat one
        finishTrack();
        waitPlaying("First Song");
        // The selection stays on index 0 rather than moving on.
        assertEquals(0, PlaybackManager.getInstance().getPlaylist().getSelectedIndex());

        // Three more taps go 3 → 0 → 1 → 2.
        tap(screen, R.id.fl_play_mode);
        tap(screen, R.id.fl_play_mode);
        tap(screen, R.id.fl_play_mode); // in order: on to the next, then stop at the end
        finishTrack();
        waitPlaying("Second Song");
        finishTrack();
        // Both the manager and the underlying player must report stopped.
        Wait.until(() -> !PlaybackManager.getInstance().isPlaying() && !player().isPlaying(), 10000);
        // At the end of the list in mode 2 the selection stays on the last track instead of
        // wrapping.
        assertEquals("Second Song", PlaybackManager.getInstance().getPlaylist().getSelectedTrack().getTitle());
    }

    @Test
    public void previousFromTheFirstGoesToTheLastAndNextRightAfterIsIgnored() throws Exception {
        MusicPlayerActivity screen = fullPlayer();
        tap(screen, R.id.iv_start_btn);
        waitPlaying("First Song");
        // Previous from index 0 of two songs selects index 1.
        tap(screen, R.id.iv_prev);
        waitPlaying("Second Song");
        tap(screen, R.id.iv_next); // within 400 ms of the last skip: dropped
        // Wall-clock time: after it, the next tap is accepted.
        Thread.sleep(400);
        // Runs anything the dropped tap posted, so the check below sees its full effect.
        ShadowLooper.idleMainLooper();
        assertEquals("Second Song", PlaybackManager.getInstance().getPlaylist().getSelectedTrack().getTitle());
        tap(screen, R.id.iv_next);
        waitPlaying("First Song");
    }

    @Test
    public void barShowsLoadingWhilePreparingAndAPauseThenKeepsTheTrackFromStarting() {
        // MediaInfo(180000, 3000) gives first.mp3 a 3000 ms prepare delay in place of the zero
        // delay the store set, so the preparing state lasts long enough to see.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 3000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerApp.deliver(service);
        // Looked up inside the bar root so the bar's own play button is used.
        ImageView button = main.findViewById(R.id.rl_bar_root).findViewById(R.id.iv_play);
        assertEquals(R.drawable.icon_video_fullscreen_play, PlayerViews.drawableRes(button));

        button.performClick();
        Wait.until(() -> PlaybackManager.getInstance().controller.engine.state == 2 // preparing
                && PlayerViews.drawableRes(button) == R.drawable.icon_video_fullscreen_buffering, 10000);
        // Playing is already true while the track is not yet ready.
        assertTrue(PlaybackManager.getInstance().isPlaying());
        assertFalse(PlaybackManager.getInstance().isReady());

        button.performClick(); // pause while it prepares
        Wait.until(() -> !PlaybackManager.getInstance().isPlaying()
                && PlayerViews.drawableRes(button) == R.drawable.icon_video_fullscreen_play, 10000);
        // Moves past the 3000 ms delay; the prepare completes but must not start the paused track.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Wait.until(() -> PlaybackManager.getInstance().isReady(), 10000);
        assertFalse(player().isPlaying());

        button.performClick();
        waitPlaying("First Song");
        Wait.until(() -> PlayerViews.drawableRes(button) == R.drawable.icon_video_fullscreen_pause, 10000);
    }

    @Test
    public void missingFilesAreReportedAndSkippedUntilEveryTrackFailed() {
        // Deleted before the screen loads, so the first track fails when it is started.
        assertTrue(first.delete());
        MusicPlayerActivity screen = fullPlayer();
        tap(screen, R.id.iv_start_btn);
        waitPlaying("Second Song");
        assertEquals("No song to play", PlayerViews.toastText());

        // With both files gone every track fails, and the engine ends in state 8 and stops.
        assertTrue(second.delete());
        tap(screen, R.id.iv_next);
        Wait.until(() -> PlaybackManager.getInstance().controller.engine.state == 8, 10000);
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsSkippedInsteadOfLoadingForever() {
        // Opening first.mp3 throws, and playback must move on to the next track.
        ShadowMediaPlayer.addException(DataSource.toDataSource(first.getPath()), new IOException("unreadable"));
        MusicPlayerActivity screen = fullPlayer();
        tap(screen, R.id.iv_start_btn);
        waitPlaying("Second Song");
    }

    @Test
    public void videoPreparedWhileItsScreenIsAwayWaitsPausedAndSkipsWrapAtTheEnds() {
        // A 2000 ms prepare delay for the second clip, so it finishes preparing only after the
        // screen is paused.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(secondClip), new ShadowMediaPlayer.MediaInfo(120000, 2000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is the second of the two clips; the started activity is only recorded by
        // Robolectric, so it is built below from that intent.
        PlaylistManager.getInstance().playAt(main, LocalMediaCache.getInstance().getSortedVideos(1), 1, "my_video", true);
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BpVideoPlayerView view = controller.get().playerView;
        // The prepare completes 2 s later while the screen is paused, and the clip must stay
        // paused.
        controller.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(view.isPaused());
        assertFalse(view.mediaPlayer.isPlaying());
        // Resume alone starts playback, with no tap.
        controller.resume();
        assertTrue(view.isPlaying() && view.mediaPlayer.isPlaying());

        // Next from index 1 of two clips wraps to index 0.
        tap(view.findViewById(R.id.vd_next)); // from the last clip to the first
        assertEquals(0, PlaylistManager.getInstance().getCurrentIndex());
        assertEquals("First Clip", ((TextView) view.findViewById(R.id.vd_title)).getText().toString());
        tap(view.findViewById(R.id.vd_prev)); // and back from the first to the last
        assertEquals(1, PlaylistManager.getInstance().getCurrentIndex());
    }
}
