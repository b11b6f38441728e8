package testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's MediaStore as far as the app reads it: audio and video rows for files a test
 * writes (in place of Robolectric's own media provider, which starts empty). Each file is also made known to Robolectric's MediaPlayer with its duration, as a
 * device's decoder would know it. Install before the application starts (it scans at start).
 */
public final class FakeMediaStore extends ContentProvider {
    private static final List<Map<String, Object>> audio = new ArrayList<>();
    private static final List<Map<String, Object>> video = new ArrayList<>();

    /** Robolectric's own media provider would take the authority when the application starts. */
    public static void install() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        audio.clear();
        video.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FakeMediaStore());
    }

    public static void uninstall() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    public static File addAudio(File dir, String name, String title, int durationMs) throws IOException {
        return add(audio, dir, name, title, durationMs);
    }

    public static File addVideo(File dir, String name, String title, int durationMs) throws IOException {
        return add(video, dir, name, title, durationMs);
    }

    private static File add(List<Map<String, Object>> rows, File dir, String name, String title, int durationMs)
            throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(150 * 1024);
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns._ID, (long) (audio.size() + video.size() + 1));
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DURATION, (long) durationMs);
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L - rows.size());
        row.put(MediaStore.Audio.AudioColumns.ARTIST, "");
        row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 0L);
        rows.add(row);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : uri.getPath().contains("/audio/") ? audio : video) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
