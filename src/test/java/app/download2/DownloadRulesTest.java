/*
 * Runs each download rule against a local media server whose body is 60,005 bytes, as the range
 * assertions show. Every test creates downloads through the shared DownloadController and steers
 * the server with its gates and failure counter. It then waits in Downloads.assertServed until the
 * cached status is 3 and the file equals the served bytes. media.ranges records every Range header
 * the server saw, so tests compare it with the expected split and resume offsets. The last test
 * writes records through DownloadCache and reads them back with a second, freshly loaded cache.
 */
package app.download2;

import static app.download2.Downloads.assertServed;
import static app.download2.Downloads.slice;
import static app.download2.Downloads.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.VideoFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.library.cache.DownloadCache;
import testutil.MediaServer;
import testutil.Wait;

/** The rules the downloads rest on: range split, resume offsets, merge, retry, stored records. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * Replaced in every setUp, so its recorded ranges, gates and failure counter never carry over
     * from an earlier test.
     */
    private MediaServer media;
    /**
     * One controller for all tests; Downloads.reset stops its machines and clears its tasks,
     * listeners and retry counts before each test.
     */
    private final DownloadController controller = DownloadController.getInstance();

    @Before
    public void setUp() throws Exception {
        // A length of 60,005 splits into five 10,000-byte slices plus a last slice of 10,005
        // bytes.
        media = new MediaServer(60_005, 2);
        // Must run before any download is created, so that status lookups and task maps start
        // empty.
        Downloads.reset();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's server.
        media.stop();
    }

    @Test
    public void slicesSplitTheProbedLengthAndMergeInOrder() throws Exception {
        DownloadFile file = controller.createDownload(video(media, "split"));
        assertServed(media, file);
        // Each slice asks for 10,000 bytes, and the last range is open-ended, so it takes
        // everything from 50,000 to the end.
        assertEquals(Arrays.asList("bytes=0-9999", "bytes=10000-19999", "bytes=20000-29999",
                "bytes=30000-39999", "bytes=40000-49999", "bytes=50000-"), media.ranges);
        // 60,005 − 50,000 = 10,005 bytes in the open-ended last slice.
        assertEquals(10_005, file.getSliceInfoMap().get(5).getTotalSize());
        // After the merge every slice file and the intermediate result file are gone; only the
        // final file at getFilePath remains.
        for (int i = 0; i < 6; i++) {
            assertFalse(slice(file, i).exists());
        }
        assertFalse(new File(file.getResultPath()).exists());
    }

    @Test
    public void resumeContinuesFromTheBytesOnDisk() throws Exception {
        // Paused inside the last slice, the same machine resumes after the bytes it wrote.
        CountDownLatch gate = media.holdAt(55_000);
        // The server stalls at byte 55,000, which is 5,000 bytes into slice 5 (it starts at
        // 50,000), matching the wait below.
        DownloadFile last = controller.createDownload(video(media, "last"));
        Wait.until(() -> slice(last, 5).length() == 5_000, 10_000);
        // Pausing before the gate opens means the stalled transfer cannot finish the slice first.
        controller.pauseDownload(last);
        gate.countDown();
        controller.resumeDownload(last);
        assertServed(media, last);
        // Index 6 is the seventh request: after the six original ranges, the resume starts at
        // 50,000 + 5,000 bytes already on disk and stays open-ended.
        assertEquals("bytes=55000-", media.ranges.get(6));

        // After a restart a new machine takes the slices on disk: done ones are skipped.
        media.ranges.clear();
        // 25,000 lies 5,000 bytes into slice 2, which covers 20,000 to 29,999.
        gate = media.holdAt(25_000);
        DownloadFile restarted = controller.createDownload(video(media, "restarted"));
        Wait.until(() -> slice(restarted, 2).length() == 5_000, 10_000);
        controller.pauseDownload(restarted);
        gate.countDown();
        // Dropping the controller's tasks forces resume to build a new machine that has only the
        // slice files on disk to go by.
        controller.tasks.clear();
        controller.resumeDownload(restarted);
        assertServed(media, restarted);
        // Entries 3 to 6 come after the resume: slice 2 continues at 25,000 with its old end,
        // slices 3 to 5 follow, and slices 0 and 1 are not requested again.
        assertEquals(Arrays.asList("bytes=25000-29999", "bytes=30000-39999", "bytes=40000-49999", "bytes=50000-"),
                media.ranges.subList(3, 7));
    }

    @Test
    public void aPausedDownloadThatIsDeletedCanBeDownloadedAgain() throws Exception {
        CountDownLatch gate = media.holdAt(5_000);
        VideoFile item = video(media, "again");
        DownloadFile first = controller.createDownload(item);
        Wait.until(() -> slice(first, 0).length() == 5_000, 10_000);
        controller.pauseDownload(first);
        gate.countDown();
        controller.deleteDownloads(new ArrayList<>(Collections.singletonList(first)));
        // The same VideoFile, with the same id, is downloaded again after its paused download was
        // deleted, and a new download must come back.
        DownloadFile again = controller.createDownload(item);
        assertNotNull(again);
        assertServed(media, again);
    }

    @Test
    public void boostBeforeTheSizeProbeAnswersWaitsForTheRanges() throws Exception {
        // Holding this latch keeps the size probe from answering, so the length is still unknown
        // when the task is boosted.
        media.headGate = new CountDownLatch(1);
        DownloadFile file = controller.createDownload(video(media, "early"));
        // finishTask runs while the probe is still held back.
        controller.finishTask(file.getDownloadId(), "share");
        // The task must still be active rather than ended by the early finishTask call.
        assertTrue(controller.isTaskActive(file.getDownloadId()));
        media.headGate.countDown();
        assertServed(media, file);
        // Six ranges and no empty one show the split waited for the probed length before any GET
        // went out.
        assertEquals(6, media.ranges.size());
        assertFalse(media.ranges.contains(""));
    }

    @Test
    public void aFailedSliceIsRetriedOnce() throws Exception {
        // Only the first GET fails.
        media.failGets = 1;
        DownloadFile file = controller.createDownload(video(media, "retried"));
        assertServed(media, file);
        // The failed first range is requested once more, with the same bounds, before the second
        // slice's range.
        assertEquals(Arrays.asList("bytes=0-9999", "bytes=0-9999", "bytes=10000-19999"), media.ranges.subList(0, 3));
    }

    @Test
    public void downloadRecordsRoundTripThroughSqlite() {
        DownloadCache cache = DownloadCache.getInstance();
        // Four records cover the status cases: 1 (paused), 3 (done), never-updated (read back as
        // 0) and removed (read back as −1).
        DownloadFile paused = DownloadFile.newDownloadFile(video(media, "paused"));
        DownloadFile done = DownloadFile.newDownloadFile(video(media, "done"));
        DownloadFile running = DownloadFile.newDownloadFile(video(media, "running"));
        DownloadFile gone = DownloadFile.newDownloadFile(video(media, "gone"));
        for (DownloadFile file : Arrays.asList(paused, done, running, gone)) {
            cache.addDownload(file);
        }
        paused.setSourceSize(60_005);
        cache.updateFile(paused);
        cache.updateStatus(paused, 1);
        cache.updateStatus(done, 3);
        cache.removeDownloads(Collections.singletonList(gone));
        // Polls the database itself, reading loadAll()[1] as a map from download id to status,
        // until all four writes are visible.
        Wait.until(() -> {
            Map<?, ?> rows = (Map<?, ?>) cache.database.loadAll()[1];
            return Integer.valueOf(1).equals(rows.get(paused.getDownloadId())) && Integer.valueOf(3).equals(rows.get(done.getDownloadId()))
                    && rows.containsKey(running.getDownloadId()) && !rows.containsKey(gone.getDownloadId());
        }, 5_000);

        // A second cache loaded from the database stands in for the state after an app restart.
        DownloadCache restored = new DownloadCache();
        restored.load();
        DownloadFile back = restored.getDownloading(paused.getDownloadId());
        assertEquals(1, restored.getStatus(paused.getDownloadId()));
        assertEquals(60_005, back.getSourceSize());
        assertEquals(paused.getFilePath(), back.getFilePath());
        // Slice paths are rebuilt identically from the restored record.
        assertEquals(slice(paused, 3).getPath(), slice(back, 3).getPath());
        assertEquals(done.getDownloadTime(), restored.findCompleted(done.getDownloadId()).getDownloadTime());
        // The lookup uses an upper-cased path and still finds the done record, so the path match
        // ignores case.
        assertNotNull(restored.getMediaByPath(done.getFilePath().toUpperCase()));
        assertEquals(0, restored.getStatus(running.getDownloadId()));
        assertEquals(-1, restored.getStatus(gone.getDownloadId()));
        List<DownloadFile> downloading = restored.getDownloadingList();
        assertTrue(downloading.contains(paused) && downloading.contains(running) && !downloading.contains(done));
        // hasDownloading is false although the downloading list holds two records, so records with
        // status 1 and 0 do not count for it.
        assertFalse(restored.hasDownloading());
    }
}
