/*
 * Tests of the video screen reached as a user reaches it: main screen, My Files, the Video tab,
 * then a tap on a clip row. The activity is built from the intent that tap records, and the tests
 * then check its title and time, the playback controls, the queue dialog, full screen and leaving
 * the screen. setUp installs a store with a 60000 ms clip and a 120000 ms clip before the service
 * starts. waitPlaying treats a clip as playing only when the view, its MediaPlayer and that
 * player's data source all agree.
 */
package players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.ui.dialog.MediaPlayListDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import app.playlist.PlaylistManager;
import testutil.DeviceMediaStore;
import testutil.Wait;

/** The video player from My Files: own player view over MediaPlayer, queue, full screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServiceController<PlayerService> service;
    private String first;
    private String second;

    @Before
    public void setUp() throws Exception {
        PlayerApp.reset();
        DeviceMediaStore store = DeviceMediaStore.install();
        // First Clip is dated one second newer than Second Clip; the durations back the time and
        // seek checks below.
        first = store.addVideo(folder.getRoot(), "first.mp4", "First Clip", 60000).getPath();
        second = store.addVideo(folder.getRoot(), "second.mp4", "Second Clip", 120000).getPath();
        service = PlayerApp.start();
    }

    @After
    public void tearDown() {
        PlayerApp.stop(service);
        DeviceMediaStore.uninstall();
    }

    /** Main screen, My Files, Video, tap a clip: the video screen it opens, started. */
    private ActivityController<VideoPlayerActivity> playFromMyFiles(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the My Files screen build its tabs before one is looked up by text.
        main.findViewById(R.id.fl_my_files).performClick();
        ShadowLooper.idleMainLooper();
        PlayerViews.tapText(main.findViewById(R.id.mi_category), "Video");
        // Waits until the list holds both clips before it finds the row.
        PlayerViews.row(main.findViewById(R.id.rcv_videos), 2, R.id.tv_video_title, title).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs create, start and resume, which begins playback.
        return Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
    }

    private static void waitPlaying(BpVideoPlayerView view, String path) {
        // The data source check ties the playing player to the expected file, so a skip that did
        // not change clips cannot pass.
        Wait.until(() -> view.mediaPlayer != null && view.isPlaying() && view.mediaPlayer.isPlaying()
                && DataSource.toDataSource(path).equals(shadowOf(view.mediaPlayer).getDataSource()), 10000);
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappedClipFromMyFilesPlaysInTheVideoScreen() {
        BpVideoPlayerView view = playFromMyFiles("Second Clip").get().playerView;
        waitPlaying(view, second);
        assertEquals("Second Clip", ((TextView) view.findViewById(R.id.vd_title)).getText().toString());
        // 120000 ms is shown as 02:00.
        assertEquals("02:00", ((TextView) view.findViewById(R.id.vd_total_time)).getText().toString());
        assertEquals(120000, PlaylistManager.getInstance().getCurrentFile().getDuration());
        // Each play asks the ad library's "vt-play" interstitial.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "ad_status".equals(intent.getAction())));
    }

    @Test
    public void controlsPauseResumeSeekSkipAndPickFromTheQueue() {
        VideoPlayerActivity screen = playFromMyFiles("First Clip").get();
        BpVideoPlayerView view = screen.playerView;
        waitPlaying(view, first);

        // The pause shows right away after the idle, with no wait needed.
        tap(view.findViewById(R.id.vd_start_btn));
        assertTrue(view.isPaused());
        assertFalse(view.mediaPlayer.isPlaying());
        tap(view.findViewById(R.id.vd_start_btn));
        waitPlaying(view, first);

        SeekBar seek = view.findViewById(R.id.vd_progress);
        // Called directly around setProgress, as a drag would call them, because setting the
        // progress from code alone does not seek.
        view.onStartTrackingTouch(seek);
        seek.setProgress(50);
        view.onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        // Progress 50 on the 60000 ms clip lands at 30000 ms, the middle of the clip.
        assertEquals(30000, view.mediaPlayer.getCurrentPosition());

        tap(view.findViewById(R.id.vd_next));
        waitPlaying(view, second);
        tap(view.findViewById(R.id.vd_prev));
        waitPlaying(view, first);

        tap(view.findViewById(R.id.fl_playlist));
        MediaPlayListDialog queue = (MediaPlayListDialog) screen.getSupportFragmentManager().findFragmentByTag("play_list_dialog");
        // Picking Second Clip makes index 1 current.
        PlayerViews.row(queue.getDialog().findViewById(R.id.rcv_playlist), 2, R.id.tv_media_title, "Second Clip").performClick();
        ShadowLooper.idleMainLooper();
        waitPlaying(view, second);
        assertEquals(1, PlaylistManager.getInstance().getCurrentIndex());

        tap(view.findViewById(R.id.fl_playlist));
        queue = (MediaPlayListDialog) screen.getSupportFragmentManager().findFragmentByTag("play_list_dialog");
        // The delete icon is on the row of the clip that is playing.
        PlayerViews.row(queue.getDialog().findViewById(R.id.rcv_playlist), 2, R.id.tv_media_title, "Second Clip")
                .findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // The playing clip went: the one left plays.
        waitPlaying(view, first);
        // The title counts what is left in the queue: one video.
        assertEquals("Play queue (1 video)", ((TextView) queue.getDialog().findViewById(R.id.tv_queue_title)).getText().toString());
    }

    @Test
    public void fullScreenAndBackOutOfItThenBackLeaves() {
        ActivityController<VideoPlayerActivity> controller = playFromMyFiles("First Clip");
        VideoPlayerActivity screen = controller.get();
        BpVideoPlayerView view = screen.playerView;
        // Kept so the test can check the view goes back to the same parent after full screen.
        View normalParent = (View) view.getParent();
        waitPlaying(view, first);

        tap(view.findViewById(R.id.fl_full_screen));
        assertTrue(view.isFullscreen());
        // In full screen the view is moved under the activity's content root and the screen asks
        // for sensor landscape.
        assertSame(screen.findViewById(android.R.id.content), view.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_full_screen_operation).getVisibility());

        // The first back press only leaves full screen; the activity stays open and the clip keeps
        // playing.
        screen.onBackPressed();
        assertFalse(view.isFullscreen());
        assertSame(normalParent, view.getParent());
        assertFalse(screen.isFinishing());
        assertTrue(view.isPlaying());

        tap(view.findViewById(R.id.vd_back));
        assertTrue(screen.isFinishing());
        // Taking the activity through to destroy empties the playlist.
        controller.pause().stop().destroy();
        assertTrue(PlaylistManager.getInstance().isEmpty());
    }
}
