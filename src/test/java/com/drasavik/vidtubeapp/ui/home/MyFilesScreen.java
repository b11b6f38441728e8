/*
 * Test helpers for the My Files tests: they restart the app state, seed past downloads and locked
 * songs, and find and tap views the way a user would. startApp clears the shared caches and runs
 * start-up again, so tests must seed data before calling it. Most tap helpers idle the main looper
 * after each click, so handlers and dialogs run before the next step. assertRows and waitToast
 * poll for at most 5 seconds, because scans and file work can finish after the tap that started
 * them.
 */
package com.drasavik.vidtubeapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drasavik.vidtubeapp.AppStartupManager;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;
import com.drasavik.vidtubeapp.ui.dialog.MediaOperationDialog;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.StoragePaths;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;
import app.player.PlaybackManager;
import testutil.DeviceMediaStore;
import testutil.FreshProcess;
import testutil.Wait;

/** What a user of the My Files screens sees and taps, for the My Files tests. */
final class MyFilesScreen {
    private MyFilesScreen() {
    }

    /**
     * A fresh process: the caches hold nothing yet; then the start step MainApplication runs,
     * which scans MediaStore and loads the download records.
     */
    static void startApp() throws Exception {
        FreshProcess.clicksEnabled();
        AppStartupManager startup = AppStartupManager.getInstance();
        LocalMediaCache media = LocalMediaCache.getInstance();
        // A start this test's Application began may still be running: let it end (bounded).
        for (long end = System.currentTimeMillis() + 10000; startup.initializing.get() && !media.isLoaded()
                && System.currentTimeMillis() < end; ) {
            // If 10 seconds pass, the reset below goes ahead anyway; this loop raises no failure.
            Thread.sleep(10);
        }
        FreshProcess.appNotStarted();
        // All four lists are emptied so the coming scan starts from nothing.
        media.musicFiles.clear();
        media.videoFiles.clear();
        media.downloadedMusic.clear();
        media.downloadedVideos.clear();
        DownloadCache downloads = DownloadCache.getInstance();
        // Marked not loaded so start-up reads the download records again.
        downloads.loaded.set(false);
        FreshProcess.noDownloads();
        downloads.lockedFiles.clear();
        downloads.mediaByPath.clear();
        StoragePaths.createDirs();
        startup.initializeApp();
        // Fails if the scan has not finished within 10 seconds.
        Wait.until(media::isLoaded, 10000);
    }

    /** The record and file a finished download left behind (its file also in MediaStore). */
    static VideoFile pastDownload(DeviceMediaStore store, String title, long downloadTime, String page) throws Exception {
        VideoFile video = new VideoFile("dl-" + title);
        video.setTitle(title);
        video.setFormat("mp4");
        video.setDownloadUrl("http://localhost/" + title + ".mp4");
        video.setWebSite(page);
        DownloadFile file = DownloadFile.newDownloadFile(video);
        // The download was added one minute before it finished.
        file.setAddTime(downloadTime - 60000);
        file.setDownloadTime(downloadTime);
        File path = new File(file.getFilePath());
        // The store takes seconds, so 1700000200000 ms is stored as 1700000200; the file goes
        // where the DownloadFile says it belongs.
        store.add(true, path.getParentFile(), path.getName(), title, downloadTime / 1000, 150);
        record(file);
        return video;
    }

    /** The finished download's row in the app's database. */
    private static void record(DownloadFile file) {
        // One row per record: the id and title as columns, the whole DownloadFile as JSON, and
        // status 3 on every row; the tests later read these back through findCompleted.
        ContentValues row = new ContentValues();
        row.put("id", file.getDownloadId());
        row.put("json", new Gson().toJson(file));
        row.put("title", file.getTitle());
        row.put("add_time", file.getAddTime());
        row.put("status", 3);
        DownloadCache.getInstance().database.insert(row);
    }

    /** A song an earlier run locked: its file in the private folder, its record marked locked. */
    static MusicFile lockedEarlier(String title, long lockTime) throws Exception {
        MusicFile song = new MusicFile("lk-" + title, false);
        song.setTitle(title);
        song.setFormat("mp3");
        // The lock time is what mode 4 of the downloaded-music list sorts by.
        song.setLockTime(lockTime);
        song.setFilePath(StoragePaths.privateMusicDir + title + ".mp3");
        try (RandomAccessFile f = new RandomAccessFile(song.getFilePath(), "rw")) {
            // 150 × 1024 = 153600 bytes, written to the real file so the file-length check passes.
            f.setLength(150 * 1024);
        }
        record(DownloadFile.newDownloadFile(song));
        return song;
    }

    static MainActivity main() {
        // A new activity, taken through setup to the resumed state, on every call.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the My Files tab of the main screen. */
    static MyFilesFragment openMyFiles(MainActivity main) {
        main.findViewById(R.id.fl_my_files).performClick();
        frame();
        return find(main, MyFilesFragment.class);
    }

    /** A frame passes, so pagers lay out their pages. */
    static void frame() {
        // Runs main-looper tasks due within the next 100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Looks only at the activity's top-level fragments and returns the first of the type, or null.
     */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps a tab of My Files and returns the page then shown. */
    static Fragment page(MyFilesFragment files, String title) {
        clickText(files.getView(), title);
        ShadowLooper.idleMainLooper();
        // Reads the page from the pager's current position, so the tab tap must have moved it
        // first.
        return files.fragments.get(files.vpCategory.getCurrentItem());
    }

    /**
     * Searches depth-first and taps only a clickable TextView whose text matches exactly; it
     * returns false if none is found.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list of a page, laid out as on a phone screen. */
    static RecyclerView list(View root) {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : findList(root);
        // A fixed 1080 × 4000 px layout makes the list bind rows; rows past that height are not
        // children and so are never seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The title a row shows: a video's, a song's, or a heading's. */
    private static String titleOf(View row) {
        TextView t = row.findViewById(R.id.tv_video_title);
        t = t != null ? t : row.findViewById(R.id.tv_music_title);
        // A plain TextView row, such as a heading, supplies its own text.
        t = t != null || !(row instanceof TextView) ? t : (TextView) row;
        return t == null ? null : t.getText().toString();
    }

    /** The titles shown in the rows of the page's list. */
    static List<String> titles(View root) {
        RecyclerView list = list(root);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows with no title view are skipped.
            if (titleOf(list.getChildAt(i)) != null) {
                out.add(titleOf(list.getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits (bounded) for the page to show these rows, then checks them. */
    static void assertRows(List<String> expected, Supplier<View> page) {
        assertRows(expected, page, false);
    }

    /** The same, in any order. */
    static void assertRowsInAnyOrder(List<String> expected, Supplier<View> page) {
        assertRows(expected, page, true);
    }

    private static void assertRows(List<String> expected, Supplier<View> page, boolean sort) {
        long end = System.currentTimeMillis() + 5000;
        // Repeats until the rows match or 5 seconds pass, idling the looper each time so adapters
        // can update.
        while (System.currentTimeMillis() < end && !expected.equals(rowsOf(page, sort))) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        // Runs the check once more so a mismatch fails with both lists shown.
        assertEquals(expected, rowsOf(page, sort));
    }

    private static List<String> rowsOf(Supplier<View> page, boolean sort) {
        ShadowLooper.idleMainLooper();
        View v = page.get();
        // A page with no view yet gives null, which never equals the expected list, so waiting
        // continues.
        List<String> rows = v == null ? null : titles(v);
        if (sort && rows != null) {
            Collections.sort(rows);
        }
        return rows;
    }

    /** The row whose title is this text. */
    static View row(View root, String title) {
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(titleOf(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        // Only rows laid out by list are searched.
        throw new AssertionError("no row " + title);
    }

    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tap(View root, String title) {
        click(row(root, title));
    }

    static void button(TitleBar bar, int id) {
        click(bar.findViewById(id));
    }

    static int drawable(TitleBar bar, int id) {
        // The resource id the drawable was loaded from.
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens the item menu of a row and taps one of its actions. */
    static void menu(FragmentActivity activity, Fragment page, String title, int action) {
        // The row's more button opens the item menu dialog; the action is then looked up inside
        // that dialog.
        click(row(page.getView(), title).findViewById(R.id.iv_operation_more));
        click(find(activity, MediaOperationDialog.class).getDialog().findViewById(action));
    }

    /**
     * The box order in which digits are typed.
     */
    private static final int[] PIN_BOXES = {R.id.edt_first, R.id.edt_second, R.id.edt_third, R.id.edt_forth};

    static void typePin(View page, String pin) {
        for (int i = 0; i < PIN_BOXES.length; i++) {
            ((EditText) page.findViewById(PIN_BOXES[i])).setText(pin.substring(i, i + 1));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Backspace through the boxes. */
    static void clearPin(View page) {
        // Last box first, as backspacing would.
        for (int i = PIN_BOXES.length - 1; i >= 0; i--) {
            ((EditText) page.findViewById(PIN_BOXES[i])).setText("");
        }
    }

    /** Android starts the music service the app asked for at its start. */
    static ServiceController<PlayerService> startPlayerService() {
        // Cleared so the service started below can set its own controller.
        PlaybackManager.getInstance().controller = null;
        Intent intent;
        // Works through the queue of services the app started and builds the first PlayerService;
        // it throws if there is none.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the app started no PlayerService");
    }

    static String lastToast() {
        ShadowLooper.idleMainLooper();
        // Reads the text of the toast's custom view, so a toast must already have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static void waitToast(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Compares only the latest toast, so an earlier one with the same text cannot satisfy
            // a later wait once reset.
            if (ShadowToast.getLatestToast() != null && text.equals(lastToast())) {
                // Seen: the next wait needs a toast of its own.
                ShadowToast.reset();
                return;
            }
            Thread.yield();
        }
        // After 5 seconds this fails, showing the latest toast text or null.
        assertEquals(text, ShadowToast.getLatestToast() == null ? null : lastToast());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next activity started from this one, checks its class, and starts it with that
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
