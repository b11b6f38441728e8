/*
 * Robolectric tests that drive the My Files rules end to end through the MyFilesScreen helpers.
 * Before each test a local backend and a fake device media store are started and the download
 * database is emptied. Each test then seeds device files or download records, restarts the app
 * with startApp and acts through MediaFileOps or taps on menus and dialogs. It checks the caches,
 * database records, files on disk and toasts. tearDown removes the store and resets the
 * legacy-storage flag, so no test's setup leaks into the next.
 */
package com.drasavik.vidtubeapp.ui.home;

import static com.drasavik.vidtubeapp.ui.home.MyFilesScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.dialog.RenameMediaDialog;
import com.drasavik.vidtubeapp.ui.lockfile.MyPrivatePasswordFragment;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import app.library.cache.MediaSortComparator;
import app.media.MediaFileOps;
import backend.BackendServer;
import testutil.DeviceMediaStore;
import testutil.TestBackend;

/** The rules under My Files: sort order, the scan, lock and unlock paths, consent, PIN. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesRulesTest {
    /**
     * Started fresh for every test by TestBackend.start and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Fake device media store installed per test; tests add files to it and answer its prompts
     * through it.
     */
    private DeviceMediaStore store;
    private File movies;
    /**
     * Both caches are process-wide singletons shared by all tests; startApp clears their in-memory
     * lists, and setUp clears the download database.
     */
    private final LocalMediaCache media = LocalMediaCache.getInstance();
    private final DownloadCache downloads = DownloadCache.getInstance();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        store = DeviceMediaStore.install();
        // Rows left by an earlier test would otherwise show up as past downloads in this one.
        downloads.database.deleteAll();
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    @After
    public void tearDown() {
        DeviceMediaStore.uninstall();
        // One test turns legacy storage on; without this reset, later tests would also run with it
        // on.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        server.stop();
    }

    @Test
    public void everySortModeIsAConsistentOrder() throws Exception {
        startApp();
        // The seven titles cycle by i % 7, so over 120 songs null appears 18 times and each other
        // title 17 times.
        String[] titles = {null, "", "alps", "Breeze", "breeze", "张", "9 songs"};
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            MusicFile song = new MusicFile("s" + i);
            song.setTitle(titles[i % titles.length]);
            song.setDownloadTime(i % 5);
            song.setLockTime(i % 3);
            media.addMusic(song);
            items.add(song);
        }
        // The null goes only into the pair list, not the cache, so the comparator must accept null
        // while the sorted list still has 120 entries.
        items.add(null);
        for (int mode = 0; mode <= 4; mode++) {
            MediaSortComparator order = new MediaSortComparator(mode);
            for (MediaItem a : items) {
                for (MediaItem b : items) {
                    // Pairs include each item with itself, where sign equals minus sign only if
                    // compare returns 0.
                    assertEquals("mode " + mode, Integer.signum(order.compare(a, b)), -Integer.signum(order.compare(b, a)));
                }
            }
            List<MusicFile> sorted = media.getSortedMusic(mode);
            assertEquals(120, sorted.size());
            if (mode == 1) {
                // Mode 1 puts the newest download time first: times cycle 0 to 4, so 4 leads and 0
                // ends.
                assertEquals(4, sorted.get(0).getDownloadTime());
                assertEquals(0, sorted.get(119).getDownloadTime());
            } else if (mode == 2) {
                assertEquals("9 songs", sorted.get(0).getTitle());
                // With 17 of each title, "9 songs" fills 0–16, "alps" 17–33, the two breeze
                // spellings 34–67 and "张" 68–84. The 35 null or empty titles follow from 85 on.
                assertEquals("张", sorted.get(84).getTitle());
                assertTrue(sorted.get(85).getTitle() == null || sorted.get(85).getTitle().isEmpty());
            } else if (mode == 3) {
                // In mode 3 the 35 blank titles come first (0–34), so "张" starts at 35 and "9
                // songs" ends the list.
                assertEquals("张", sorted.get(35).getTitle());
                assertEquals("9 songs", sorted.get(119).getTitle());
            } else if (mode == 4) {
                // Mode 4 orders by lock time, largest first: 2 leads and 0 ends.
                assertEquals(2, sorted.get(0).getLockTime());
                assertEquals(0, sorted.get(119).getLockTime());
            }
        }
    }

    @Test
    public void scanListsReadableFilesOver100KiBAndDownloadsUnderTheirOwnRecord() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        // Added with 100 where the listed file gets 150; it must not appear.
        store.add(true, movies, "small.mp4", "Small", 1700000000L, 100);
        store.add(true, movies, "gone.mp4", "Gone", 1700000000L, 150);
        // The store still has a row for gone.mp4, but the file is missing on disk, so it must not
        // be listed.
        new File(movies, "gone.mp4").delete();
        store.add(true, movies, "cut.mp4", "Cut", 1700000000L, 150);
        // The store says 150 but the file on disk is cut to 51200 bytes; leaving it out shows the
        // scan checks the real length.
        try (RandomAccessFile f = new RandomAccessFile(new File(movies, "cut.mp4"), "rw")) {
            f.setLength(50 * 1024);
        }
        VideoFile ferry = pastDownload(store, "Ferry", 1700000200000L, null);
        MusicFile lullaby = lockedEarlier("Lullaby", 1700000000000L);
        // The app starts only after seeding, so its scan sees everything added above.
        startApp();

        List<String> listed = new ArrayList<>();
        for (VideoFile v : media.getSortedVideos(1)) {
            // A local file is marked "local"; a download shows its id instead, which tells the two
            // sources apart.
            listed.add(v.getTitle() + (v.isLocal() ? " local" : " " + v.getId()) + " " + v.getDuration());
        }
        // Mode 1 is newest first: Ferry was stored at 1700000200 s and Harbour at 1700000000 s, so
        // Ferry leads.
        assertEquals(List.of(ferry.getTitle() + " " + ferry.getId() + " 60000", "Harbour local 60000"), listed);
        // The locked song must not appear among public music; it is found only among the
        // downloaded music, sorted here by lock time.
        assertEquals(List.of(), media.getSortedMusic(1));
        assertEquals(lullaby.getFilePath(), media.getSortedDownloadedMusic(4).get(0).getFilePath());
    }

    @Test
    public void lockedFilesStayPrivateAcrossARestartAndUnlockBackToPublicStorage() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        pastDownload(store, "Ferry", 1700000200000L, null);
        startApp();
        MainActivity main = main();
        // Mode 3 orders titles descending, so Harbour comes before Ferry.
        VideoFile harbour = media.getSortedVideos(3).get(0);
        VideoFile ferry = media.getSortedVideos(3).get(1);
        // On an unlocked item this call ends in the Locked toast; on a locked one, later, in
        // Unlocked.
        MediaFileOps.deleteItem(main, harbour);
        // Only the device file needs the store's prompt granted; the download below locks without
        // one.
        store.answer(main, true);
        waitToast("Locked");
        MediaFileOps.deleteItem(main, ferry);
        waitToast("Locked");
        assertEquals(ferry.getId(), downloads.getLockedFile(ferry.getId()).getDownloadId());
        assertEquals(harbour.getId(), downloads.getLockedFile(harbour.getId()).getDownloadId());
        // Locking also takes Ferry out of the completed downloads.
        assertTrue(downloads.getCompleted().isEmpty());

        // Second start: the caches are cleared and rebuilt from disk and records only.
        startApp();
        assertEquals(List.of(), media.getSortedVideos(1));
        List<VideoFile> locked = media.getSortedDownloadedVideos(3);
        assertEquals(2, locked.size());
        // The device file keeps its own name inside the private video folder.
        assertEquals(StoragePaths.privateVideoDir + "harbour.mp4", locked.get(0).getFilePath());
        assertEquals(StoragePaths.privateVideoDir + new File(ferry.getFilePath()).getName(), locked.get(1).getFilePath());

        MediaFileOps.deleteItem(main, locked.get(0));
        waitToast("Unlocked");
        MediaFileOps.deleteItem(main, locked.get(1));
        waitToast("Unlocked");
        assertEquals(List.of(), media.getSortedDownloadedVideos(3));
        assertEquals(2, media.getSortedVideos(3).size());
        assertTrue(new File(StoragePaths.publicVideoDir, "harbour.mp4").exists());
        assertNull(downloads.getLockedFile(harbour.getId()));
        // After unlocking, the device file has neither a locked record nor a download status.
        assertEquals(-1, downloads.getStatus(harbour.getId()));
        // The download returns to the completed records under its own id.
        assertEquals(ferry.getId(), downloads.findCompleted(ferry.getId()).getDownloadId());
    }

    @Test
    public void unlockNeverOverwritesAFileInPublicStorage() throws Exception {
        MusicFile lullaby = lockedEarlier("Lullaby", 1700000000000L);
        startApp();
        new File(StoragePaths.publicMusicDir, "Lullaby.mp3").createNewFile();
        MainActivity main = main();
        MediaFileOps.deleteItem(main, media.getSortedDownloadedMusic(4).get(0));
        waitToast("Unlock failed because destination file is already exist");
        assertTrue(new File(lullaby.getFilePath()).exists());
        // Length 0 shows the existing public file was left as it was.
        assertEquals(0, new File(StoragePaths.publicMusicDir, "Lullaby.mp3").length());
        assertTrue(media.getSortedDownloadedMusic(4).get(0).isLocked());
    }

    @Test
    public void lockNeverTakesAnotherPrivateFileOfTheSameName() throws Exception {
        VideoFile ferry = pastDownload(store, "Ferry", 1700000200000L, null);
        startApp();
        File other = new File(StoragePaths.privateVideoDir, new File(ferry.getFilePath()).getName());
        other.getParentFile().mkdirs();
        other.createNewFile();
        MediaFileOps.deleteItem(main(), media.getSortedVideos(3).get(0));
        waitToast("Lock failed because destination file is already exist");
        assertTrue(new File(ferry.getFilePath()).exists());
        assertEquals(0, other.length());
        assertNull(downloads.getLockedFile(ferry.getId()));
    }

    @Test
    public void declinedConsentLeavesTheFileAsItWas() throws Exception {
        File harbour = new File(movies, "harbour.mp4");
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        startApp();
        MainActivity main = main();
        Fragment videos = page(openMyFiles(main), "Video");
        assertRows(List.of("Harbour"), videos::getView);

        menu(main, videos, "Harbour", R.id.tv_delete);
        click(find(main, OperationConfirmDialog.class).getDialog().findViewById(R.id.tv_delete));
        // store.answer declines the pending prompt and returns a value, checked against a fixed
        // number for each action.
        assertEquals(1107, store.answer(main, false));
        assertEquals("Delete cancelled", lastToast());

        menu(main, videos, "Harbour", R.id.tv_lock_unlock);
        assertEquals(0x112, store.answer(main, false));
        assertEquals("Lock cancelled", lastToast());

        menu(main, videos, "Harbour", R.id.tv_rename);
        RenameMediaDialog rename = find(main, RenameMediaDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.edt_name)).setText("Dusk");
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals(0x114, store.answer(main, false));
        assertEquals("Rename cancelled", lastToast());

        assertTrue(harbour.exists());
        assertFalse(new File(movies, "Dusk.mp4").exists());
        assertRows(List.of("Harbour"), videos::getView);
        // The file, list row and lock state are the same as before the three declined actions.
        assertFalse(media.getSortedVideos(1).get(0).isLocked());
    }

    @Test
    public void withLegacyStorageDeviceFilesAreDeletedDirectlyAndReportSuccess() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "Alps", 1700000100L, 150);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment videos = page(files, "Video");
        assertRows(List.of("Alps", "Harbour"), videos::getView);
        // Opens the title bar's operation window, picks delete, then presses the two end buttons
        // before confirming in the dialog.
        button(files.titleBar, R.id.iv_end_first);
        click(files.operationWindow.getContentView().findViewById(R.id.tv_delete));
        button(files.titleBar, R.id.iv_end_second);
        button(files.titleBar, R.id.iv_end_first);
        click(find(main, OperationConfirmDialog.class).getDialog().findViewById(R.id.tv_delete));

        waitToast("Deleted");
        // No intent-sender request shows the system was never asked for consent.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertFalse(new File(movies, "alps.mp4").exists());
        assertEquals(List.of(), store.paths(true));
        assertRows(List.of(), videos::getView);
    }

    @Test
    public void renameRefusesATakenOrTooLongNameAndRenamesADownloadWithoutAsking() throws Exception {
        store.add(true, movies, "alps.mp4", "Alps", 1700000000L, 150);
        VideoFile ferry = pastDownload(store, "Ferry", 1700000200000L, null);
        startApp();
        MainActivity main = main();
        Fragment videos = page(openMyFiles(main), "Video");
        // The list shows Ferry first; its stored time is later than Alps'.
        assertRows(List.of("Ferry", "Alps"), videos::getView);

        menu(main, videos, "Alps", R.id.tv_rename);
        RenameMediaDialog rename = find(main, RenameMediaDialog.class);
        EditText name = rename.getDialog().findViewById(R.id.edt_name);
        name.setText("x".repeat(151));
        // The counter shows 151 against a limit of 150, and done then refuses the name.
        assertEquals("151/150", text(rename.getDialog().findViewById(R.id.tv_count)));
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("file name is too long", lastToast());
        new File(movies, "Taken.mp4").createNewFile();
        name.setText("Taken");
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("A file with this name already exists", lastToast());
        assertNull(shadowOf(main).getLastIntentSenderRequest());

        menu(main, videos, "Ferry", R.id.tv_rename);
        rename = find(main, RenameMediaDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.edt_name)).setText("Ferry home");
        click(rename.getDialog().findViewById(R.id.tv_done));
        assertEquals("Renamed", lastToast());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertTrue(new File(StoragePaths.publicVideoDir, "Ferry home.mp4").exists());
        // The rename also updates the title in the download's record, not just the file name.
        assertEquals("Ferry home", downloads.findCompleted(ferry.getId()).getTitle());
        assertRows(List.of("Ferry home", "Alps"), videos::getView);
    }

    @Test
    public void pinIsTakenOnlyWithFourDigitsAndResetFromTheSelfCentreOpensSetMode() throws Exception {
        startApp();
        MainActivity main = main();
        View pin = page(openMyFiles(main), "Private").getView();
        ((EditText) pin.findViewById(R.id.edt_first)).setText("1");
        ((EditText) pin.findViewById(R.id.edt_second)).setText("2");
        ((EditText) pin.findViewById(R.id.edt_third)).setText("3");
        // After three digits, focus has moved on to the fourth box, and the page still asks for a
        // new PIN.
        assertTrue(pin.findViewById(R.id.edt_forth).isFocused());
        assertEquals("Set a 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));
        ((EditText) pin.findViewById(R.id.edt_forth)).setText("4");
        // The fourth digit completes the first entry and switches the page to confirmation.
        assertEquals("Enter the PIN again", text(pin.findViewById(R.id.tv_hint)));
        typePin(pin, "1234");
        // The confirmed PIN is stored under this preference key.
        assertEquals("1234", PrefsUtils.getString2("private_files_psw", null));
        assertEquals("Enter your 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));

        MainActivity again = main();
        again.showMyFilesTab();
        frame();
        // Index 3 of the My Files pages is the PIN page.
        MyPrivatePasswordFragment pinPage = (MyPrivatePasswordFragment) find(again, MyFilesFragment.class).fragments.get(3);
        frame();
        // Opening My Files through showMyFilesTab shows the set prompt again, while the stored PIN
        // stays as it was.
        assertEquals("Set a 4-digit PIN", text(pinPage.getView().findViewById(R.id.tv_hint)));
        assertEquals("1234", PrefsUtils.getString2("private_files_psw", null));
    }
}
