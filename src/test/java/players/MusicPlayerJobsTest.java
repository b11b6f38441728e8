/*
 * Exercises the music player as a user reaches it, starting from the main screen's My Files music
 * list and continuing through the foreground service, its notification, the bottom bar, the full
 * player, the queue sheet and system controls. Each test puts two audio files into a fake media
 * store before the lazily created application starts, so the app's media cache sees them at
 * startup. PlayerApp starts and delivers commands to the PlayerService by hand, and it resets the
 * app's player singletons between tests. `playFromMyFiles` taps a song and blocks until the engine
 * is really playing it, and nearly every test starts from that state.
 */
package players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.ui.dialog.MediaPlayListDialog;
import com.drasavik.vidtubeapp.ui.player.MusicPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import app.player.PlaybackManager;
import app.player.SessionManager;
import backend.BackendServer;
import testutil.DeviceMediaStore;
import testutil.TestBackend;
import testutil.Wait;

/** The music player from the app's start: My Files' music list, service, notification, bar, full player, queue. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MusicPlayerJobsTest {
    /**
     * A new folder for each test holds the audio files that the media store entries point to.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServiceController<PlayerService> service;
    private BackendServer server;
    /**
     * Path of the second file, kept so its data source can be compared with the one the
     * MediaPlayer was given.
     */
    private String second;

    /**
     * The order matters. reset runs before the application exists, the media goes in next, and
     * only then does `start` create the application, so its startup scan finds both songs.
     */
    @Before
    public void setUp() throws Exception {
        PlayerApp.reset();
        DeviceMediaStore store = DeviceMediaStore.install();
        // Durations are in milliseconds: 180000 is 3:00 and 240000 is 4:00.
        store.addAudio(folder.getRoot(), "first.mp3", "First Song", 180000);
        second = store.addAudio(folder.getRoot(), "second.mp3", "Second Song", 240000).getPath();
        service = PlayerApp.start();
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the media store is removed.
        PlayerApp.stop(service);
        DeviceMediaStore.uninstall();
        server.stop();
    }

    /** Main screen, My Files, Music, tap a song: it plays, the player opens, the service shows it. */
    private MainActivity playFromMyFiles(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_my_files).performClick();
        // Runs the My Files screen's pending work so its category view exists before "Music" is
        // tapped.
        ShadowLooper.idleMainLooper();
        PlayerViews.tapText(main.findViewById(R.id.mi_category), "Music");
        PlayerViews.row(main.findViewById(R.id.rcv_musics), 2, R.id.tv_music_title, title).performClick();
        // Returns only once the engine plays the song and the service has received its commands.
        // Tests can therefore read the notification and the started activity right away.
        waitPlaying(title);
        return main;
    }

    private void waitPlaying(String title) {
        PlayerApp.waitPlaying(service, title);
    }

    private static MediaPlayer player() {
        return PlayerApp.player();
    }

    /** The service's foreground notification once it shows the track and the play/pause button so. */
    private Notification notification(String title, String button) {
        // The notification is rebuilt as playback changes, so this waits for the one with the
        // wanted title and with `button` on actions[1], the middle button. Prev is at 0 and Next
        // at 2.
        Wait.until(() -> {
            Notification n = shadowOf(service.get()).getLastForegroundNotification();
            return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE))
                    && button.equals(n.actions[1].title.toString());
        }, 10000);
        // The foreground notification is read again after the wait, so the caller gets the latest
        // one.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void tappedSongFromMyFilesPlaysInTheForegroundWithPlayerAndBar() {
        MainActivity main = playFromMyFiles("Second Song");

        // The MediaPlayer was given the tapped file, not the first song in the list.
        assertEquals(DataSource.toDataSource(second), shadowOf(player()).getDataSource());
        // Tapping the song also opens the full player.
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Notification shown = notification("Second Song", "Pause");
        assertEquals("Previous", shown.actions[0].title.toString());
        assertEquals("Next", shown.actions[2].title.toString());
        assertEquals("Second Song", text(main.findViewById(R.id.rl_bar_root), R.id.tv_music_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bar_root).getVisibility());
    }

    @Test
    public void notificationButtonsGoBackForwardPauseAndClose() throws Exception {
        playFromMyFiles("First Song");
        Notification shown = notification("First Song", "Pause");
        // Tapping the notification opens the app; the flags its caller asked for are kept.
        assertTrue((shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_UPDATE_CURRENT) != 0);

        // actions[2] is Next. `send()` fires its PendingIntent as the system would.
        shown.actions[2].actionIntent.send();
        waitPlaying("Second Song");
        // Previous returns from the second song to the first.
        notification("Second Song", "Pause").actions[0].actionIntent.send();
        waitPlaying("First Song");

        Thread.sleep(510); // the receiver drops a play/pause or next within 500 ms of the last one it took
        notification("First Song", "Pause").actions[1].actionIntent.send();
        // Both the MediaPlayer and the app's PlaybackManager must report paused.
        Wait.until(() -> !player().isPlaying() && !PlaybackManager.getInstance().isPlaying(), 10000);
        // The middle button now reads Play.
        notification("First Song", "Play");

        // The same exit broadcast the app listens for takes the service out of the foreground.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notification.vidtube.exit"));
        Wait.until(() -> shadowOf(service.get()).isForegroundStopped(), 10000);
    }

    @Test
    public void barShowsProgressPausesResumesOpensPlayerAndQueueAndCloses() {
        MainActivity main = playFromMyFiles("First Song");
        // Takes the player start that came from tapping the song, so the check after the bar click
        // sees only the bar's start.
        shadowOf(main).getNextStartedActivity();
        View bar = main.findViewById(R.id.rl_bar_root);
        ImageView play = bar.findViewById(R.id.iv_play);
        assertEquals(R.drawable.icon_video_fullscreen_pause, PlayerViews.drawableRes(play));

        // Advances the main looper by 45 s. That is a quarter of the 180 s first song, which is
        // the 25 the progress bar is waited for.
        ShadowLooper.idleMainLooper(45, java.util.concurrent.TimeUnit.SECONDS);
        Wait.until(() -> ((ProgressBar) bar.findViewById(R.id.pb_progress)).getProgress() == 25, 5000);

        play.performClick();
        // Each tap toggles playback and swaps the icon. Both are polled because the change is not
        // synchronous.
        Wait.until(() -> !player().isPlaying() && PlayerViews.drawableRes(play) == R.drawable.icon_video_fullscreen_play, 10000);
        play.performClick();
        Wait.until(() -> player().isPlaying() && PlayerViews.drawableRes(play) == R.drawable.icon_video_fullscreen_pause, 10000);

        bar.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        bar.findViewById(R.id.iv_playlist).performClick();
        ShadowLooper.idleMainLooper();
        // The queue sheet lists both songs from the music list.
        assertEquals(2, queue(main).adapter.getItemCount());

        bar.findViewById(R.id.iv_close_bar).performClick();
        // The bar hides as soon as the close click returns. The service leaving the foreground and
        // playback stopping are waited for afterwards.
        assertEquals(View.GONE, bar.getVisibility());
        Wait.until(() -> shadowOf(service.get()).isForegroundStopped() && !player().isPlaying(), 10000);
    }

    /**
     * Overload that looks up the view from an activity. The View overload below is used for the
     * bar.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the queue sheet by the tag it is shown under. It is null if the sheet has not been
     * shown.
     */
    private static MediaPlayListDialog queue(FragmentActivity activity) {
        return (MediaPlayListDialog) activity.getSupportFragmentManager().findFragmentByTag("play_list_dialog");
    }

    @Test
    public void fullPlayerSeeksSkipsAndCyclesRepeatModes() {
        Intent open = shadowOf(playFromMyFiles("First Song")).getNextStartedActivity();
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("First Song", text(screen, R.id.tv_music_title));
        // The 180000 ms duration is shown as minutes and seconds.
        assertEquals("03:00", text(screen, R.id.tv_total_time));

        SeekBar seek = screen.findViewById(R.id.sb_progress_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // Calling the listener around `setProgress` imitates a finger drag. With progress 50 on
        // the 3:00 song, the player should seek to 50% of 180000, which is 90000 ms.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(50);
        drag.onStopTrackingTouch(seek);
        Wait.until(() -> player().getCurrentPosition() == 90000, 10000);

        // Next loads the second song, and the screen's title follows it.
        screen.findViewById(R.id.iv_next).performClick();
        waitPlaying("Second Song");
        assertEquals("Second Song", text(screen, R.id.tv_music_title));
        screen.findViewById(R.id.iv_prev).performClick();
        waitPlaying("First Song");

        // The two arrays run in parallel. Each tap on the mode button moves to the next mode,
        // shown by its icon and a toast with its name.
        int[] icons = {R.drawable.icon_play_mode_shuffle, R.drawable.icon_play_mode_order, R.drawable.icon_play_mode_single, R.drawable.icon_play_mode_loop};
        String[] names = {"Shuffle", "Play in order", "Repeat one", "Repeat all"};
        for (int i = 0; i < icons.length; i++) {
            screen.findViewById(R.id.fl_play_mode).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(icons[i], PlayerViews.drawableRes(screen.findViewById(R.id.iv_play_mode)));
            assertEquals(names[i], PlayerViews.toastText());
        }

        screen.findViewById(R.id.fl_playlist).performClick();
        ShadowLooper.idleMainLooper();
        // The full player's queue button opens the same sheet as the bar.
        assertEquals(2, queue(screen).adapter.getItemCount());
    }

    @Test
    public void queueSheetPlaysTheTappedSongAndRemovesDeletedOnes() {
        Intent open = shadowOf(playFromMyFiles("First Song")).getNextStartedActivity();
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        screen.findViewById(R.id.fl_playlist).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a queue row switches playback to that song.
        PlayerViews.row(queue(screen).getDialog().findViewById(R.id.rcv_playlist), 2, R.id.tv_media_title, "Second Song").performClick();
        waitPlaying("Second Song");

        screen.findViewById(R.id.fl_playlist).performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayListDialog sheet = queue(screen);
        // Deletes the song that is not playing. The title counts the one left, and playback
        // carries on.
        PlayerViews.row(sheet.getDialog().findViewById(R.id.rcv_playlist), 2, R.id.tv_media_title, "First Song").findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Play queue (1 song)", ((TextView) sheet.getDialog().findViewById(R.id.tv_queue_title)).getText().toString());
        assertEquals(1, PlaybackManager.getInstance().getPlaylist().size());
        assertTrue(player().isPlaying());

        // Deleting the last song, the one playing, stops playback and closes the full player.
        PlayerViews.row(sheet.getDialog().findViewById(R.id.rcv_playlist), 1, R.id.tv_media_title, "Second Song").findViewById(R.id.iv_delete).performClick();
        Wait.until(() -> !player().isPlaying() && screen.isFinishing(), 10000);
    }

    @Test
    public void mediaSessionAudioFocusAndUnpluggedHeadphonesControlPlayback() {
        playFromMyFiles("First Song");
        // What the system hands the app's session when a controller (headset, car, lock screen) asks.
        assertTrue(SessionManager.getInstance().getSession().isActive());
        // The session's callback is invoked directly, as a controller's request would arrive.
        MediaSessionCompat.Callback controls = SessionManager.getInstance().sessionCallback;
        controls.onPause();
        Wait.until(() -> !player().isPlaying(), 10000);
        controls.onPlay();
        Wait.until(() -> player().isPlaying(), 10000);
        controls.onSkipToNext();
        waitPlaying("Second Song");

        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The listener from the app's last audio-focus request. A transient loss pauses playback,
        // and regaining focus resumes it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Wait.until(() -> !player().isPlaying(), 10000);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Wait.until(() -> player().isPlaying(), 10000);

        // The system's "audio becoming noisy" broadcast, sent when headphones are unplugged,
        // pauses playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Wait.until(() -> !player().isPlaying(), 10000);
        // The service lets go of that receiver when it goes.
        BroadcastReceiver noisy = service.get().noisyReceiver;
        // The field is cleared after destroying the service, so that tearDown's `PlayerApp.stop`
        // skips a second destroy.
        service.destroy();
        service = null;
        // No registered receiver may be the service's noisy receiver once the service is gone.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(noisy, registered.broadcastReceiver);
        }
    }
}
