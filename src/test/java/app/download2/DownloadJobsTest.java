/*
 * Robolectric tests that run downloads end to end against a local MediaServer serving a
 * 60,000-byte file. Downloads start from the browser's media sheet, from the rows and menu of the
 * My Files queue, from the floating panel's service, and directly through DownloadController.
 * setUp empties the download state, resets boosts, hides the download speed ad space and records
 * every DOWNLOAD_STATUS posting; tearDown undoes each of these. Tests use holdAt to gate the
 * server so a download can be watched, paused or boosted mid-file, then release it and check the
 * saved bytes with assertServed.
 */
package app.download2;

import static app.download2.Downloads.assertServed;
import static app.download2.Downloads.slice;
import static app.download2.Downloads.status;
import static app.download2.Downloads.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.extractor.pb.PbMedia;
import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.adc.AdSpace;
import com.drasavik.vidtubeapp.adc.AdcManager;
import com.drasavik.vidtubeapp.adc.bean.AdSpaceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.services.SuspendwindowService;
import com.drasavik.vidtubeapp.ui.dialog.DownloadSpeedDialog;
import com.drasavik.vidtubeapp.ui.dialog.DownloadTipDialog;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.download.DownloadQueueFragment;
import com.drasavik.vidtubeapp.ui.download.activity.MyDownloadActivity;
import com.drasavik.vidtubeapp.ui.mainweb.WebCommonFragment;
import com.drasavik.vidtubeapp.ui.mainweb.WebViewMainActivity;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.ads.BoostManager;
import app.download.SimpleDownloadMachine;
import app.download.SlicedDownloadTask;
import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import backend.BackendServer;
import event.DownloadHolder;
import testutil.FreshProcess;
import testutil.MediaServer;
import testutil.TestBackend;
import testutil.Wait;

/** The download jobs, from the browser's media sheet, the My Files queue and the floating panel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private BackendServer backend;
    private MediaServer media;
    /**
     * Copy of the AdcManager spaces taken in setUp and put back in tearDown, since the singleton
     * outlives each test and a test may add or remove spaces.
     */
    private final Map<String, AdSpace> adSpaces = new HashMap<>();
    /**
     * DOWNLOAD_STATUS indices in the order they are posted; the tests expect 2 then 5 for a
     * completed sheet download, 6 after a failure and 8 after a boost.
     */
    private final List<Integer> events = new ArrayList<>();
    private final Observer<DownloadHolder> statusObserver = holder -> events.add(holder.getIndex());

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // The size labels below show 60,000 as the total, and ranges are asked in 10,000-byte
        // slices, so slice 1 covers bytes 10,000 to 19,999.
        media = new MediaServer(60_000, 1);
        Downloads.reset();
        // The boost state is a singleton too; resetting it keeps a boost from an earlier test from
        // carrying over.
        BoostManager.getInstance().reset();
        // Spaces loaded by earlier tests stay in the singleton; with no rank the boost is shared.
        adSpaces.putAll(AdcManager.getInstance().spaces);
        AdcManager.getInstance().spaces.remove("vt-download-speed");
        // observeForever needs no lifecycle owner, so the observer must be removed in tearDown or
        // it would keep filling a finished test's list.
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).observeForever(statusObserver);
    }

    @After
    public void tearDown() {
        LiveEventBus.get("DOWNLOAD_STATUS", DownloadHolder.class).removeObserver(statusObserver);
        // Clearing before putting back means a space a test registered, such as the ad test's,
        // does not reach the next test.
        AdcManager.getInstance().spaces.clear();
        AdcManager.getInstance().spaces.putAll(adSpaces);
        media.stop();
        backend.stop();
    }

    private WebViewMainActivity browser() {
        Intent intent = new Intent().putExtra("url", media.url("page.html"));
        // setup() takes the activity through create, start and resume, so the web fragment and its
        // views exist before the sheet is driven.
        return Robolectric.buildActivity(WebViewMainActivity.class, intent).setup().get();
    }

    /** The page's media reach the sheet as the extractor hands them over; the user taps download twice. */
    private DownloadTipDialog downloadFromSheet(WebViewMainActivity activity, String name) {
        WebCommonFragment web = (WebCommonFragment) activity.fragment.getCurrentFragment();
        PbMedia found = new PbMedia();
        found.title = name;
        found.url = media.url(name + ".mp4");
        web.mediaDialog.updateMedia(Collections.singletonList(found), 0);
        web.getView().findViewById(R.id.download).performClick();
        // Idling the main looper lets the sheet, and after the second click the tip, finish
        // showing before their views are looked up.
        ShadowLooper.idleMainLooper();
        web.mediaDialog.getDialog().findViewById(R.id.download).performClick();
        ShadowLooper.idleMainLooper();
        return (DownloadTipDialog) activity.getSupportFragmentManager().findFragmentByTag("download_tip_dialog");
    }

    private DownloadFile download(String name) {
        // Starts a download with no UI, so the queue tests have an item in flight before My Files
        // opens.
        return DownloadController.getInstance().createDownload(video(media, name));
    }

    private static RecyclerView queueList(MyDownloadActivity activity) {
        // The first of My Files' fragments is the download queue.
        DownloadQueueFragment queue = (DownloadQueueFragment) activity.myFilesFragment.fragments.get(0);
        return queue.getView().findViewById(R.id.rcv_queue);
    }

    /** The queue row of a download, once the queue lists it. */
    private static View row(RecyclerView list, DownloadFile file) {
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        // Rows are bound asynchronously, so the list is searched again until a row with this title
        // shows up or 10 seconds pass.
        Wait.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A download with a download time is finished and titled in tv_video_title; a
                // queued one uses tv_media_title, so the lookup follows the item's state.
                TextView title = child.findViewById(file.getDownloadTime() > 0 ? R.id.tv_video_title : R.id.tv_media_title);
                if (title != null && file.getTitle().contentEquals(title.getText())) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        }, 10_000);
        return found[0];
    }

    @Test
    public void sheetDownloadShowsProgressAndLandsInMyFiles() throws Exception {
        // Holding the server at 35,000 of the 60,000 bytes keeps the download running while the
        // tip's size line is checked.
        CountDownLatch gate = media.holdAt(35_000);
        WebViewMainActivity activity = browser();
        DownloadTipDialog tip = downloadFromSheet(activity, "Harbour ferry");
        DownloadFile file = tip.downloadFile;
        TextView sizeInfo = tip.getDialog().findViewById(R.id.tv_media_size_info);
        String held = AppUtils.formatSize(35_000) + "/" + AppUtils.formatSize(60_000);
        // With the bytes held, the label reads formatSize(35000), a slash, then formatSize(60000),
        // and the tip is still up.
        Wait.until(() -> held.contentEquals(sizeInfo.getText()), 20_000);
        assertTrue(tip.getDialog().isShowing());

        gate.countDown();
        assertServed(media, file);
        // Completion is posted as 5, after which the tip closes by itself.
        Wait.until(() -> events.contains(5), 5_000);
        assertFalse(tip.isAdded());
        // Exactly two postings, 2 then 5, for a download that runs straight through.
        assertEquals(Arrays.asList(2, 5), events);
        // The finished file is registered in the local media library under the same path and is
        // listed as completed in the download cache.
        assertEquals(file.getFilePath(), LocalMediaCache.getInstance().getVideo(file.getDownloadId()).getFilePath());
        assertEquals(file, DownloadCache.getInstance().findCompleted(file.getDownloadId()));
    }

    @Test
    public void tipStaysOpenUntilItsOwnDownloadFinishes() throws Exception {
        WebViewMainActivity activity = browser();
        CountDownLatch firstGate = media.holdAt(5_000);
        DownloadTipDialog first = downloadFromSheet(activity, "First");
        first.getDialog().findViewById(R.id.tv_no).performClick();
        Wait.until(() -> slice(first.downloadFile, 0).length() == 5_000, 10_000);

        CountDownLatch secondGate = media.holdAt(5_000);
        DownloadTipDialog second = downloadFromSheet(activity, "Second");
        Wait.until(() -> slice(second.downloadFile, 0).length() == 5_000, 10_000);
        // The first download finishing must not close the second tip; only the second download's
        // own completion does.
        firstGate.countDown();
        assertServed(media, first.downloadFile);
        // Idling runs any pending dismiss, so the check below would catch a tip closed by the
        // other download's end.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isAdded());

        secondGate.countDown();
        assertServed(media, second.downloadFile);
        Wait.until(() -> !second.isAdded(), 5_000);
    }

    @Test
    public void queuePauseAndResumeContinueFromTheBytesOnDisk() throws Exception {
        CountDownLatch gate = media.holdAt(15_000);
        DownloadFile file = download("Queued");
        MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        RecyclerView list = queueList(activity);
        // Slice 1 at 5,000 bytes means slice 0 is done and the hold sits mid-slice: 10,000 plus
        // 5,000 is 15,000.
        Wait.until(() -> slice(file, 1).length() == 5_000, 10_000);

        row(list, file).findViewById(R.id.iv_start_pause).performClick();
        // A pause from the row sets status 1 at once; the resume below sets 2.
        assertEquals(1, status(file));
        // Released while paused, so the bytes past 15,000 can arrive only through the resumed
        // request.
        gate.countDown();
        row(list, file).findViewById(R.id.iv_start_pause).performClick();
        assertEquals(2, status(file));

        assertServed(media, file);
        // The third request asks for bytes 15,000 to 19,999, so slice 1 resumes from the 5,000
        // bytes already on disk and not from its start.
        assertEquals("bytes=15000-19999", media.ranges.get(2));
        assertNotNull(row(list, file)); // now a finished row, titled in tv_video_title
    }

    @Test
    public void queuePausesAllResumesAllAndDeletesMany() throws Exception {
        // Each download is held at 5,000 bytes of its first slice before the next one starts.
        media.holdAt(5_000);
        DownloadFile one = download("One");
        Wait.until(() -> slice(one, 0).length() == 5_000, 10_000);
        media.holdAt(5_000);
        DownloadFile two = download("Two");
        Wait.until(() -> slice(two, 0).length() == 5_000, 10_000);
        MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        RecyclerView list = queueList(activity);
        View menu = activity.myFilesFragment.titleBar.findViewById(R.id.iv_end_first);

        // The title bar's end icon opens the operation window with pause all, resume all and
        // delete.
        menu.performClick();
        View window = activity.myFilesFragment.operationWindow.getContentView();
        window.findViewById(R.id.tv_pause_all).performClick();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(status(one), status(two)));
        // Two holds at 7,000 bytes keep both downloads in flight after resume all, so the delete
        // below meets running tasks.
        media.holdAt(7_000);
        media.holdAt(7_000);
        window.findViewById(R.id.tv_resume_all).performClick();
        assertEquals(Arrays.asList(2, 2), Arrays.asList(status(one), status(two)));
        Wait.until(() -> slice(one, 0).length() == 7_000 && slice(two, 0).length() == 7_000, 10_000);

        // Delete switches the queue to selection: the two row clicks pick both items, and the
        // title bar icon then opens the delete_confirm dialog.
        window.findViewById(R.id.tv_delete).performClick();
        row(list, one).performClick();
        row(list, two).performClick();
        menu.performClick();
        ShadowLooper.idleMainLooper();
        OperationConfirmDialog confirm = (OperationConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("delete_confirm");
        confirm.getDialog().findViewById(R.id.tv_delete).performClick();

        // Deleted items report status -1 and their slice files are gone at once; the database
        // entry and the empty view may lag, so those two are polled.
        assertEquals(Arrays.asList(-1, -1), Arrays.asList(status(one), status(two)));
        assertFalse(slice(one, 0).exists() || slice(two, 0).exists());
        Wait.until(() -> {
            // The first element returned by loadAll is a map keyed by download id.
            Map<?, ?> left = (Map<?, ?>) DownloadCache.getInstance().database.loadAll()[0];
            return !left.containsKey(one.getDownloadId()) && !left.containsKey(two.getDownloadId());
        }, 5_000);
        TextView empty = activity.myFilesFragment.fragments.get(0).getView().findViewById(R.id.tv_no_data);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE, 5_000);
    }

    @Test
    public void serverErrorLeavesAFailedRowWithItsTip() throws Exception {
        // Every GET fails, so the download can only end as failed.
        media.failGets = Integer.MAX_VALUE;
        media.headGate = new CountDownLatch(1);
        WebViewMainActivity browser = browser();
        DownloadTipDialog tip = downloadFromSheet(browser, "Broken");
        DownloadFile file = tip.downloadFile;
        media.headGate.countDown();
        // Status 4 is failed; the tip closes by itself after a failure as it does after a success.
        Wait.until(() -> status(file) == 4, 20_000);
        Wait.until(() -> !tip.isAdded(), 5_000);
        // The first slice is requested twice and no other range is asked for, so the failure stops
        // the download at its first slice.
        assertEquals(Arrays.asList("bytes=0-9999", "bytes=0-9999"), media.ranges);
        // A failure is posted as 6.
        assertTrue(events.contains(6));

        MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        View row = row(queueList(activity), file);
        // A queue opened afterwards still lists the item, with the failure tip visible on its row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_failed_tip).getVisibility());
    }

    @Test
    public void boostByShareRunsTheRemainingSlicesTogether() throws Exception {
        // The app's start registers the chooser's callback receiver once per process; Robolectric
        // gives each test a new application, so the start runs again here.
        FreshProcess.startupNotRun();
        AppStartupManager.getInstance().initializeApp();
        // The start runs asynchronously, so the test waits for it to report done.
        Wait.until(AppStartupManager.getInstance()::isInitialized, 10_000);

        CountDownLatch gate = media.holdAt(5_000);
        WebViewMainActivity activity = browser();
        DownloadTipDialog tip = downloadFromSheet(activity, "Boosted");
        DownloadFile file = tip.downloadFile;
        Wait.until(() -> slice(file, 0).length() == 5_000, 10_000);
        // Tapping boost opens a share chooser and takes the task off the active list until the
        // chooser reports a pick.
        tip.getDialog().findViewById(R.id.fl_boost_now).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(DownloadController.getInstance().isTaskActive(file.getDownloadId()));

        // The user picks an app: the system calls back through the chooser's IntentSender.
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        callback.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent(), null, null);
        // Six ranges: slice 0's request from before the boost plus the five remaining slices, now
        // requested together.
        Wait.until(() -> media.ranges.size() == 6, 10_000);
        // The task is active again, and 8 has been posted for the boost.
        assertTrue(DownloadController.getInstance().isTaskActive(file.getDownloadId()));
        assertTrue(events.contains(8));
        gate.countDown();
        assertServed(media, file);
    }

    @Test
    public void boostByAdFromTheQueueRunsTheRemainingSlicesTogether() throws Exception {
        // The ad space list the backend would send: the first boost here must come from an ad.
        AdcManager.getInstance().updateSpaces(new Gson().fromJson("[{\"spaceName\":\"vt-download-speed\","
                + "\"spaceId\":\"1006\",\"adSources\":[{\"type\":\"MG\",\"adUnitId\":\"RV_VIDEO_AD_UNIT_ID_PROD\"}],"
                + "\"strategy\":{\"requestRank\":[1]}}]", new TypeToken<List<AdSpaceBean>>() {}.getType()));
        CountDownLatch gate = media.holdAt(5_000);
        DownloadFile file = download("Rewarded");
        MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        RecyclerView list = queueList(activity);
        Wait.until(() -> slice(file, 0).length() == 5_000, 10_000);
        // The row's speed button opens the offer; with an ad space ranked, boost now leads to the
        // ad and not to the chooser.
        row(list, file).findViewById(R.id.iv_do_speed).performClick();
        ShadowLooper.idleMainLooper();
        DownloadSpeedDialog offer = (DownloadSpeedDialog) activity.getSupportFragmentManager().findFragmentByTag("download_speed_dialog");
        offer.getDialog().findViewById(R.id.fl_boost_now).performClick();

        // Shown, failed or timed out (the reward timer's 8 s), the ad ends in the boost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Wait.until(() -> media.ranges.size() == 6, 10_000);
        // No started activity is a chooser, so this boost did not come through sharing.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
        // After the boost, the row's speed button is disabled.
        Wait.until(() -> !row(list, file).findViewById(R.id.iv_do_speed).isEnabled(), 5_000);
        gate.countDown();
        assertServed(media, file);
    }

    @Test
    public void floatingPanelAndQueueShowLiveProgressAndSpeed() throws Exception {
        // The first hold at 3,000 bytes lets the panel and the queue show a download still in
        // progress.
        CountDownLatch first = media.holdAt(3_000);
        DownloadFile file = download("Live");
        MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        RecyclerView list = queueList(activity);
        SuspendwindowService service = Robolectric.buildService(SuspendwindowService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // Of the service's windows that hold rl_downloading, the last one is taken as the panel.
        View panel = windows.getViews().stream().filter(v -> v.findViewById(R.id.rl_downloading) != null).reduce((a, b) -> b).get();
        Wait.until(() -> slice(file, 0).length() == 3_000, 10_000);
        // A down and an up at the same point make a tap, after which the downloading section must
        // be visible.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_downloading).getVisibility());

        // Two seconds pass on the clock before the next bytes arrive: the speed window closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second hold at 8,000 bytes keeps the download running while the speed is read.
        CountDownLatch second = media.holdAt(8_000);
        first.countDown();
        TextView panelSize = panel.findViewById(R.id.ing_video_size);
        String held = AppUtils.formatSize(8_000) + "/" + AppUtils.formatSize(60_000);
        // Once the panel shows 8,000 of 60,000 with a speed window already closed, the file's
        // speed must be positive and the queue row must show the same value formatted.
        Wait.until(() -> held.contentEquals(panelSize.getText()), 10_000);
        assertTrue(file.getSpeed() > 0);
        String speed = AppUtils.formatSpeed(file.getSpeed());
        TextView speedInfo = row(list, file).findViewById(R.id.tv_speed_info);
        Wait.until(() -> speed.contentEquals(speedInfo.getText()), 5_000);
        second.countDown();
        assertServed(media, file);
    }

    @Test
    public void theOtherMachineTypesDownloadToo() throws Exception {
        DownloadController controller = DownloadController.getInstance();
        // Type 1 reads one stream, so a host without Range support serves it whole.
        media.rangeSupport = false;
        DownloadFile single = DownloadFile.newDownloadFile(video(media, "single"));
        DownloadCache.getInstance().addDownload(single);
        // Type 1 runs a SimpleDownloadMachine, and its single request carries an empty range.
        assertTrue(controller.startTask(single, 1));
        assertTrue(controller.tasks.get(single.getDownloadId()) instanceof SimpleDownloadMachine);
        assertServed(media, single);
        assertEquals(Collections.singletonList(""), media.ranges);

        // Type 2 starts every slice at once.
        media.rangeSupport = true;
        // Cleared so the count below sees only the sliced download's requests.
        media.ranges.clear();
        CountDownLatch gate = media.holdAt(5_000);
        DownloadFile sliced = DownloadFile.newDownloadFile(video(media, "sliced"));
        DownloadCache.getInstance().addDownload(sliced);
        assertTrue(controller.startTask(sliced, 2));
        // All six slices are requested while the first is still held at 5,000 bytes, which is only
        // possible when they start together.
        Wait.until(() -> media.ranges.size() == 6, 10_000);
        assertTrue(controller.tasks.get(sliced.getDownloadId()) instanceof SlicedDownloadTask);
        gate.countDown();
        assertServed(media, sliced);
    }
}
