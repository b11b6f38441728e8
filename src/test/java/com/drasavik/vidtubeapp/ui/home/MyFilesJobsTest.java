/*
 * Runs My Files and the private space from the main screen under Robolectric, over files that the
 * test puts into the media store. setUp starts the test backend, installs DeviceMediaStore,
 * empties the downloads database and finds the public Movies and Music folders. Each test adds
 * files, and past downloads where needed, before startApp, so the pages list them when they load.
 * The statically imported MyFilesScreen helpers open pages, press title-bar buttons, tap rows and
 * compare row titles in order. Jobs that change MediaStore files wait on the user's consent, which
 * store.answer gives; the request code it returns is checked against a fixed value per job.
 */
package com.drasavik.vidtubeapp.ui.home;

import static com.drasavik.vidtubeapp.ui.home.MyFilesScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.dialog.OperationConfirmDialog;
import com.drasavik.vidtubeapp.ui.dialog.RenameMediaDialog;
import com.drasavik.vidtubeapp.ui.download.activity.MyFilesSearchActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.FileTransferPermissionActivity;
import com.drasavik.vidtubeapp.ui.lockfile.LockMediaActivity;
import com.drasavik.vidtubeapp.ui.lockfile.MyPrivateFileActivity;
import com.drasavik.vidtubeapp.ui.lockfile.MyPrivateFileFragment;
import com.drasavik.vidtubeapp.ui.lockfile.MyPrivatePasswordFragment;
import com.drasavik.vidtubeapp.ui.mainweb.WebViewMainFragment;
import com.drasavik.vidtubeapp.ui.player.MusicPlayerActivity;
import com.drasavik.vidtubeapp.util.PrefsUtils;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.drasavik.vidtubeapp.ui.player.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.download2.DownloadController;
import app.library.cache.DownloadCache;
import app.player.PlaybackManager;
import backend.BackendServer;
import testutil.DeviceMediaStore;
import testutil.MediaServer;
import testutil.TestBackend;
import testutil.Wait;

/** My Files and the private space, run from the main screen on files put on the device. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesJobsTest {
    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Holds the device's media rows and answers consent requests; uninstalled in tearDown.
     */
    private DeviceMediaStore store;
    /**
     * The public folders that the added files are written to, and that tests check for files moved
     * or deleted.
     */
    private File movies;
    private File music;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        store = DeviceMediaStore.install();
        // Completed downloads left by an earlier test would otherwise appear as extra rows.
        DownloadCache.getInstance().database.deleteAll();
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    @After
    public void tearDown() {
        DeviceMediaStore.uninstall();
        server.stop();
    }

    @Test
    public void videoAndMusicPagesListDeviceFilesAndDownloadsInEachSortOrder() throws Exception {
        // Device files take times in seconds: Harbour is at 1,700,000,000 and alps at
        // 1,700,000,100.
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "alps", 1700000100L, 150);
        store.add(false, music, "breeze.mp3", "Breeze", 1700000000L, 150);
        store.add(false, music, "anthem.mp3", "Anthem", 1700000100L, 150);
        // Ferry's 1700000200000, read as milliseconds, is 1,700,000,200 s, the newest of the
        // three.
        pastDownload(store, "Ferry", 1700000200000L, null);
        startApp();

        MyFilesFragment files = openMyFiles(main());
        Fragment videos = page(files, "Video");
        // Newest first.
        assertRows(List.of("Ferry", "alps", "Harbour"), videos::getView);
        // The order menu has to be opened again before each choice.
        button(files.titleBar, R.id.iv_end_second);
        click(files.orderByWindow.getContentView().findViewById(R.id.tv_by_a_z));
        // A–Z puts lowercase alps first, so case is ignored; a case-sensitive order would put
        // Ferry and Harbour before alps.
        assertRows(List.of("alps", "Ferry", "Harbour"), videos::getView);
        button(files.titleBar, R.id.iv_end_second);
        click(files.orderByWindow.getContentView().findViewById(R.id.tv_by_z_a));
        assertRows(List.of("Harbour", "Ferry", "alps"), videos::getView);
        button(files.titleBar, R.id.iv_end_second);
        click(files.orderByWindow.getContentView().findViewById(R.id.tv_by_added));
        // Order by added returns to the same newest-first list.
        assertRows(List.of("Ferry", "alps", "Harbour"), videos::getView);

        Fragment songs = page(files, "Music");
        // Music follows the same default: Anthem (…100) comes before Breeze (…000).
        assertRows(List.of("Anthem", "Breeze"), songs::getView);
    }

    @Test
    public void finishedDownloadShowsTheRedPointAndJoinsTheVideoPage() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment videos = page(files, "Video");
        assertRows(List.of("Harbour"), videos::getView);
        View redPoint = main.findViewById(R.id.iv_files_red_point);
        // No red point shows before any download finishes.
        assertEquals(View.GONE, redPoint.getVisibility());

        MediaServer media = new MediaServer(60_000, 3);
        try {
            VideoFile video = new VideoFile("night-bus");
            video.setTitle("Night bus");
            video.setFormat("mp4");
            video.setDownloadUrl(media.url("bus.mp4"));
            DownloadController.getInstance().createDownload(video);
            // The red point appears once the download has finished.
            Wait.until(() -> redPoint.getVisibility() == View.VISIBLE, 20000);
        } finally {
            media.stop();
        }
        // The finished download joins the Video page ahead of the older device file.
        assertRows(List.of("Night bus", "Harbour"), videos::getView);
        click(main.findViewById(R.id.fl_my_files));
        // Opening My Files from the main screen hides the red point again.
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void searchFindsFilesByTitleAndPlaysTheMatch() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour at night", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "Alps", 1700000100L, 150);
        store.add(false, music, "night.mp3", "Night song", 1700000000L, 150);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        button(files.titleBar, R.id.iv_end_third);

        MyFilesSearchActivity search = next(main, MyFilesSearchActivity.class);
        search.searchTitleBar.getEdtSearch().setText("NIGHT");
        click(search.findViewById(R.id.tv_end_first));
        // "NIGHT" matches both titles whatever their case; the results are grouped under Video and
        // Music headers, and Alps matches nothing.
        assertEquals(List.of("Video", "Harbour at night", "Music", "Night song"), titles(search.findViewById(R.id.rcv_search_result)));
        click(row(search.findViewById(R.id.rcv_search_result), "Harbour at night"));
        // Tapping a video result starts the video player.
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        search.searchTitleBar.getEdtSearch().setText("boat");
        click(search.findViewById(R.id.tv_end_first));
        assertEquals(List.of(), titles(search.findViewById(R.id.rcv_search_result)));
        // A query with no match gives an empty list and shows the no-data view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void deleteModeSelectsAllAndDeletesDeviceFilesAndDownloadsAfterConsent() throws Exception {
        File harbour = new File(movies, "harbour.mp4");
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "Alps", 1700000100L, 150);
        VideoFile ferry = pastDownload(store, "Ferry", 1700000200000L, null);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment videos = page(files, "Video");
        assertRows(List.of("Ferry", "Alps", "Harbour"), videos::getView);

        // The first end button opens the operation menu, and delete enters delete mode.
        button(files.titleBar, R.id.iv_end_first);
        click(files.operationWindow.getContentView().findViewById(R.id.tv_delete));
        tap(videos.getView(), "Alps");
        // Select-all selects every row, and its icon turns to icon_choose_all_not.
        button(files.titleBar, R.id.iv_end_second);
        assertEquals(R.drawable.icon_choose_all_not, drawable(files.titleBar, R.id.iv_end_second));
        // In delete mode the same first end button now confirms.
        button(files.titleBar, R.id.iv_end_first);
        OperationConfirmDialog confirm = find(main, OperationConfirmDialog.class);
        // The count includes all three rows: the two device files and the download.
        assertEquals("Delete these 3 items?", text(confirm.getDialog().findViewById(R.id.tv_count_tip)));
        click(confirm.getDialog().findViewById(R.id.tv_delete));

        // MediaStore asks the user about its two files; the download's file goes after the answer.
        assertEquals(1107, store.answer(main, true));
        waitToast("Deleted");
        assertRows(List.of(), videos::getView);
        assertFalse(harbour.exists());
        assertFalse(new File(ferry.getFilePath()).exists());
        // The download's record is gone as well as its file.
        assertEquals(null, DownloadCache.getInstance().findCompleted(ferry.getId()));
        // Edit mode ends after deleting, and the more icon returns.
        assertEquals(R.drawable.icon_more, drawable(files.titleBar, R.id.iv_end_first));
    }

    @Test
    public void renameFromTheItemMenuRenamesTheFileAfterConsent() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "Alps", 1700000100L, 150);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment videos = page(files, "Video");
        assertRows(List.of("Alps", "Harbour"), videos::getView);
        menu(main, videos, "Harbour", R.id.tv_rename);

        RenameMediaDialog rename = find(main, RenameMediaDialog.class);
        EditText name = rename.getDialog().findViewById(R.id.edt_name);
        // The field starts with the file name without its extension, not with the title.
        assertEquals("harbour", name.getText().toString());
        name.setText("");
        click(rename.getDialog().findViewById(R.id.tv_done));
        // An empty name is refused with a toast, and the dialog stays open.
        assertEquals("file name is empty", lastToast());
        assertTrue(rename.getDialog().isShowing());
        name.setText("   ");
        click(rename.getDialog().findViewById(R.id.tv_done));
        // A name of only spaces is refused as well.
        assertTrue(rename.getDialog().isShowing());
        name.setText("Harbour at dusk");
        click(rename.getDialog().findViewById(R.id.tv_done));

        assertEquals(0x114, store.answer(main, true));
        waitToast("Renamed");
        assertFalse(new File(movies, "harbour.mp4").exists());
        // The new name keeps the .mp4 extension, and the file is renamed only after consent.
        assertTrue(new File(movies, "Harbour at dusk.mp4").exists());
        assertRows(List.of("Alps", "Harbour at dusk"), videos::getView);
    }

    @Test
    public void itemMenuPlaysAsMusicOpensThePageSharesAndLocks() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        VideoFile ferry = pastDownload(store, "Ferry", 1700000200000L, "https://videos.example/ferry");
        startApp();
        // The player service is started before play as music uses the playback manager.
        startPlayerService();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment videos = page(files, "Video");
        assertRows(List.of("Ferry", "Harbour"), videos::getView);

        menu(main, videos, "Ferry", R.id.tv_play_as_music);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Play as music opens the music player with Ferry's file as the selected track.
        assertEquals(ferry.getFilePath(), PlaybackManager.getInstance().controller.getPlaylist().getSelectedTrack().getFilePath());

        menu(main, videos, "Ferry", R.id.tv_go_to_page);
        // Go to page opens the web fragment with the page link that the download was saved with.
        assertEquals("https://videos.example/ferry", find(main, WebViewMainFragment.class).getArguments().getString("url"));

        menu(main, videos, "Harbour", R.id.tv_share_file);
        // Share opens the transfer preparation screen.
        assertEquals(FileTransferPermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        menu(main, videos, "Harbour", R.id.tv_lock_unlock);
        assertEquals(0x112, store.answer(main, true));
        waitToast("Locked");
        assertRows(List.of("Ferry"), videos::getView);
        assertFalse(new File(movies, "harbour.mp4").exists());
        // Locking moves the file from Movies into the private video folder and drops it from the
        // Video page.
        assertTrue(new File(StoragePaths.privateVideoDir, "harbour.mp4").exists());
    }

    @Test
    public void privateSpaceSetsAPinLocksPickedFilesAndUnlocksThemBack() throws Exception {
        store.add(true, movies, "harbour.mp4", "Harbour", 1700000000L, 150);
        store.add(true, movies, "alps.mp4", "Alps", 1700000100L, 150);
        startApp();
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        View pin = page(files, "Private").getView();
        assertEquals("Set a 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));
        typePin(pin, "1234");
        assertEquals("Enter the PIN again", text(pin.findViewById(R.id.tv_hint)));
        // A different second entry is refused with a toast and opens nothing.
        typePin(pin, "1243");
        assertEquals("incorrect password", lastToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        clearPin(pin);
        // The first entry is kept after the mismatch, so typing 1234 again confirms and saves it.
        typePin(pin, "1234");
        assertEquals("1234", PrefsUtils.getString2("private_files_psw", null));

        MyPrivateFileActivity privateSpace = next(main, MyPrivateFileActivity.class);
        MyPrivateFileFragment shelf = privateSpace.currentFragment3;
        // The private shelf starts empty.
        assertRows(List.of(), () -> shelf.getCurrentFragment().getView());
        click(privateSpace.findViewById(R.id.iv_go_lock));
        // The lock options become visible only after the main looper has run 400 ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, privateSpace.findViewById(R.id.fl_lock_video).getVisibility());
        click(privateSpace.findViewById(R.id.fl_lock_video));

        LockMediaActivity picker = next(privateSpace, LockMediaActivity.class);
        View pickList = picker.currentFragment2.getView();
        assertRows(List.of("Alps", "Harbour"), () -> pickList);
        TextView doLock = picker.findViewById(R.id.tv_do_lock);
        tap(pickList, "Alps");
        // The button's label counts the picked files, singular for 1 and plural for 2.
        assertEquals("Lock 1 file", text(doLock));
        tap(pickList, "Harbour");
        assertEquals("Lock 2 files", text(doLock));
        click(doLock);
        assertEquals(0x112, store.answer(picker, true));
        waitToast("Locked");
        // Locking after consent closes the picker.
        assertTrue(picker.isFinishing());
        assertTrue(new File(StoragePaths.privateVideoDir, "alps.mp4").exists());
        assertFalse(new File(movies, "alps.mp4").exists());
        // The order of locked rows is not fixed, so any order is accepted.
        assertRowsInAnyOrder(List.of("Alps", "Harbour"), () -> shelf.getCurrentFragment().getView());
        assertRows(List.of(), page(files, "Video")::getView);

        // The third end button starts selecting on the shelf, and the first end button then asks
        // for confirmation.
        button(shelf.titleBar, R.id.iv_end_third);
        tap(shelf.getCurrentFragment().getView(), "Alps");
        button(shelf.titleBar, R.id.iv_end_first);
        OperationConfirmDialog confirm = find(privateSpace, OperationConfirmDialog.class);
        // With one item picked, the prompt is singular; its delete-id button confirms the unlock.
        assertEquals("Unlock this item?", text(confirm.getDialog().findViewById(R.id.tv_count_tip)));
        click(confirm.getDialog().findViewById(R.id.tv_delete));
        waitToast("Unlocked");
        File back = new File(StoragePaths.publicVideoDir, "alps.mp4");
        assertTrue(back.exists());
        // The unlocked file returns to the public video folder and is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(back.getPath()));
        assertRows(List.of("Harbour"), () -> shelf.getCurrentFragment().getView());
        assertRows(List.of("Alps"), page(files, "Video")::getView);
    }

    @Test
    public void pinEnteredAgainRefusesAWrongOneAndIsResetFromTheMenu() throws Exception {
        startApp();
        // The PIN is stored before the main screen is fetched, so the page opens asking for it.
        PrefsUtils.putString("private_files_psw", "2580");
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        MyPrivatePasswordFragment pinPage = (MyPrivatePasswordFragment) page(files, "Private");
        View pin = pinPage.getView();
        assertEquals("Enter your 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));
        typePin(pin, "1111");
        // A wrong PIN shows a toast and opens nothing.
        assertEquals("incorrect password", lastToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        clearPin(pin);
        typePin(pin, "2580");
        next(main, MyPrivateFileActivity.class);
        // The field is cleared after a correct PIN opens the private space.
        assertEquals("", text(pin.findViewById(R.id.edt_first)));

        button(pinPage.titleBar, R.id.iv_end_first);
        // Reset from the menu goes back to setting a new PIN.
        click(pinPage.resetPopupWindow.getContentView().findViewById(R.id.tv_reset_psw));
        assertEquals("Set a 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));
        typePin(pin, "1357");
        // The old PIN stays stored until the new one is confirmed.
        assertEquals("2580", PrefsUtils.getString2("private_files_psw", null));
        typePin(pin, "1357");
        assertEquals("1357", PrefsUtils.getString2("private_files_psw", null));
        assertEquals("Enter your 4-digit PIN", text(pin.findViewById(R.id.tv_hint)));
        next(main, MyPrivateFileActivity.class);
    }

    @Test
    public void editModeDrivesTheTitleBarAndSelectAllOnThePublicAndPrivatePages() throws Exception {
        store.add(false, music, "breeze.mp3", "Breeze", 1700000000L, 150);
        store.add(false, music, "anthem.mp3", "Anthem", 1700000100L, 150);
        // A locked music file already sits on the private shelf.
        lockedEarlier("Lullaby", 1700000000000L);
        startApp();
        PrefsUtils.putString("private_files_psw", "2580");
        MainActivity main = main();
        MyFilesFragment files = openMyFiles(main);
        Fragment songs = page(files, "Music");
        assertRows(List.of("Anthem", "Breeze"), songs::getView);
        button(files.titleBar, R.id.iv_end_first);
        click(files.operationWindow.getContentView().findViewById(R.id.tv_delete));
        // Edit mode turns the left button into close and the second button into select-all, and
        // hides the third button.
        assertEquals(R.drawable.icon_close_white, drawable(files.titleBar, R.id.iv_left_btn));
        assertEquals(R.drawable.icon_choose_all, drawable(files.titleBar, R.id.iv_end_second));
        assertEquals(View.GONE, files.titleBar.findViewById(R.id.iv_end_third).getVisibility());
        tap(songs.getView(), "Anthem");
        // With one of two rows picked, select-all still offers to select everything.
        assertEquals(R.drawable.icon_choose_all, drawable(files.titleBar, R.id.iv_end_second));
        tap(songs.getView(), "Breeze");
        // Picking every row by hand turns the icon to icon_choose_all_not.
        assertEquals(R.drawable.icon_choose_all_not, drawable(files.titleBar, R.id.iv_end_second));
        button(files.titleBar, R.id.iv_end_second);
        // Pressing it then clears the selection, while the choose marks stay visible in edit mode.
        assertEquals(R.drawable.icon_choose_all, drawable(files.titleBar, R.id.iv_end_second));
        assertEquals(View.VISIBLE, row(songs.getView(), "Anthem").findViewById(R.id.iv_choose).getVisibility());
        // Close leaves edit mode, bringing back the order icon and the third button and hiding the
        // choose marks.
        button(files.titleBar, R.id.iv_left_btn);
        assertEquals(R.drawable.icon_order_by, drawable(files.titleBar, R.id.iv_end_second));
        assertEquals(View.VISIBLE, files.titleBar.findViewById(R.id.iv_end_third).getVisibility());
        assertEquals(View.GONE, row(songs.getView(), "Anthem").findViewById(R.id.iv_choose).getVisibility());

        typePin(page(files, "Private").getView(), "2580");
        MyPrivateFileActivity privateSpace = next(main, MyPrivateFileActivity.class);
        MyPrivateFileFragment shelf = privateSpace.currentFragment3;
        // Switches the shelf to its Music tab, where the locked song is.
        clickText(shelf.getView(), "Music");
        assertRows(List.of("Lullaby"), () -> shelf.getCurrentFragment().getView());
        // On the shelf the first end button enters edit mode directly, without a menu.
        button(shelf.titleBar, R.id.iv_end_first);
        assertEquals(R.drawable.icon_choose_all, drawable(shelf.titleBar, R.id.iv_end_second));
        assertEquals(View.GONE, shelf.titleBar.findViewById(R.id.iv_end_third).getVisibility());
        tap(shelf.getCurrentFragment().getView(), "Lullaby");
        // With its only row picked, the shelf counts as all selected.
        assertEquals(R.drawable.icon_choose_all_not, drawable(shelf.titleBar, R.id.iv_end_second));
        button(shelf.titleBar, R.id.iv_end_second);
        assertEquals(R.drawable.icon_choose_all, drawable(shelf.titleBar, R.id.iv_end_second));
        button(shelf.titleBar, R.id.iv_left_btn);
        assertEquals(R.drawable.icon_order_by, drawable(shelf.titleBar, R.id.iv_end_second));
        assertEquals(View.VISIBLE, shelf.titleBar.findViewById(R.id.iv_end_third).getVisibility());
        // Leaving edit mode closes only the mode, not the private space.
        assertFalse(privateSpace.isFinishing());
    }
}
