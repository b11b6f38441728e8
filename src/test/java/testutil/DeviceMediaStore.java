package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.drasavik.vidtubeapp.base.activity.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's part of MediaStore, in place of Robolectric's own media provider (which starts
 * empty): audio and video rows (as the system scanner keeps them) in SQLite for files a test
 * writes, each file also made known to Robolectric's MediaPlayer with its duration, as a device's
 * decoder would know it; and the consent requests of Android 11+ (createDeleteRequest /
 * createWriteRequest), which the test answers as the user would.
 *
 * <p>Install before the application starts where the app's start should find the rows (it scans at
 * start), and uninstall after the test.
 */
public final class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    /** One id sequence for audio and video, as MediaStore's one files table has. */
    private long lastId;
    private final List<Uri> requested = new CopyOnWriteArrayList<>();
    private String requestMethod;

    /**
     * Takes MediaStore's authority; Robolectric's own media provider would take it when the
     * application starts, so that one is kept out until {@link #uninstall()}.
     */
    public static DeviceMediaStore install() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        DeviceMediaStore store = new DeviceMediaStore();
        // Its authority (the consent requests are checked against it); no Context, as the
        // application may not exist yet.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(null, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    public static void uninstall() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** A song file of 150 KiB and its row, added after (and dated just before) the earlier songs. */
    public File addAudio(File dir, String name, String title, int durationMs) throws IOException {
        return add("audio", dir, name, title, 1700000000L - count("audio"), 150, durationMs);
    }

    /** A video file of 150 KiB and its row, added after (and dated just before) the earlier videos. */
    public File addVideo(File dir, String name, String title, int durationMs) throws IOException {
        return add("video", dir, name, title, 1700000000L - count("video"), 150, durationMs);
    }

    /** Writes a file of sizeKb KiB, a minute long, and adds its row, as the media scanner would. */
    public File add(boolean video, File dir, String name, String title, long dateAddedSec, int sizeKb) throws IOException {
        return add(video ? "video" : "audio", dir, name, title, dateAddedSec, sizeKb, 60000);
    }

    private File add(String table, File dir, String name, String title, long dateAddedSec, int sizeKb, int durationMs)
            throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(sizeKb * 1024L);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.DURATION, (long) durationMs);
        v.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSec);
        v.put(MediaStore.Audio.AudioColumns.ARTIST, "");
        v.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 0L);
        // Straight into the table: the application may not exist yet.
        insert(table, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private long count(String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToNext();
            return c.getLong(0);
        }
    }

    /** The paths MediaStore holds for audio (false) or video (true). */
    public List<String> paths(boolean video) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.query(video ? "video" : "audio", new String[]{MediaStore.MediaColumns.DATA}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /**
     * The user answers the last consent request the activity raised: on consent to a delete the
     * system removes the files and their rows; then the activity gets its result.
     */
    public int answer(BaseActivity activity, boolean consent) {
        // The app may first copy files on a background thread before it asks.
        Wait.until(() -> !requested.isEmpty(), 5000);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (consent && "create_delete_request".equals(requestMethod)) {
            for (Uri uri : requested) {
                String table = uri.getPathSegments().get(1);
                String id = uri.getLastPathSegment();
                try (Cursor c = db.query(table, new String[]{MediaStore.MediaColumns.DATA}, "_id=?", new String[]{id}, null, null, null)) {
                    if (c.moveToNext()) {
                        new File(c.getString(0)).delete();
                    }
                }
                db.delete(table, "_id=?", new String[]{id});
            }
        }
        requested.clear();
        activity.onActivityResult(request.requestCode, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return request.requestCode;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT,"
                    + " _size INTEGER, duration INTEGER, date_added INTEGER, artist TEXT, album_id INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/{audio|video}/media[/id]
        return uri.getPathSegments().get(1);
    }

    private synchronized long insert(String table, ContentValues values) {
        values.put(MediaStore.MediaColumns._ID, ++lastId);
        return db.insert(table, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, insert(table(uri), new ContentValues(values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        requestMethod = method;
        requested.clear();
        ClipData clip = extras.getParcelable("clip_data");
        for (int i = 0; i < clip.getItemCount(); i++) {
            requested.add(clip.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("android.provider.action.REQUEST_CONSENT").putExtra("method", method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
