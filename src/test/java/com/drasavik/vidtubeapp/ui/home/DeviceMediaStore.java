package com.drasavik.vidtubeapp.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.drasavik.vidtubeapp.base.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import testutil.Wait;

/**
 * The device's part of MediaStore: audio and video rows (as the system scanner keeps them) in
 * SQLite, and the consent requests of Android 11+ (createDeleteRequest / createWriteRequest),
 * which the test answers as the user would.
 */
public final class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    private final List<Uri> requested = new java.util.concurrent.CopyOnWriteArrayList<>();
    private String requestMethod;

    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a file of sizeKb KiB and adds its row, as the media scanner would. */
    public Uri add(boolean video, File dir, String name, String title, long dateAddedSec, int sizeKb) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(sizeKb * 1024L);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.DURATION, 60000L);
        v.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSec);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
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
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                    + " _size INTEGER, duration INTEGER, date_added INTEGER, artist TEXT, album_id INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/{audio|video}/media[/id]
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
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
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("android.provider.action.REQUEST_CONSENT").putExtra("method", method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
