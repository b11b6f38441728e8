/*
 * Runs the same MediaStore query, through query(), against the audio and video tables, and turns
 * each cursor row into a MusicFile or VideoFile; fill() copies the columns that both projections
 * share. Both query methods swallow any exception and return the items read so far, which may be
 * an empty list. removeMusic and removeVideo delete the MediaStore row whose DATA column equals
 * the item's path.
 */
package app.library.cache;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music and videos over 100 KiB from MediaStore, and drops deleted files from
 * it. Items are local, keyed by their MediaStore id.
 */
public class MediaScanner {

    /**
     * Passed as a selection argument, so the filter is SIZE > 102400 bytes; a file of exactly 100
     * KiB is left out.
     */
    private static final String MIN_SIZE = String.valueOf(100 * 1024);

    public static List<MusicFile> queryMusic(Context context) {
        List<MusicFile> list = new ArrayList<>();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
        // The resolver may return null, which the loop checks for; try-with-resources closes the
        // cursor even when a row throws.
        try (Cursor c = query(context, base, projection)) {
            while (c != null && c.moveToNext()) {
                MusicFile music = new MusicFile(String.valueOf(c.getLong(0)), true);
                fill(music, c, base);
                music.setArtist(c.getString(6));
                music.setAlbumUri(ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), c.getLong(7)).toString());
                list.add(music);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static List<VideoFile> queryVideos(Context context) {
        List<VideoFile> list = new ArrayList<>();
        Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
        try (Cursor c = query(context, base, projection)) {
            while (c != null && c.moveToNext()) {
                VideoFile video = new VideoFile(String.valueOf(c.getLong(0)), true);
                fill(video, c, base);
                list.add(video);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static void removeMusic(MusicFile file) {
        remove(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static void removeVideo(VideoFile file) {
        remove(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    private static Cursor query(Context context, Uri uri, String[] projection) {
        // Both tables have these MediaColumns, so one selection serves both; the DATA IS NOT NULL
        // clause lets fill() use the path without a null check, and DATE_ADDED DESC puts the
        // newest files first.
        return context.getContentResolver().query(uri, projection, MediaStore.MediaColumns.SIZE + ">? AND " + MediaStore.MediaColumns.DATA + " IS NOT NULL",
                new String[]{MIN_SIZE}, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    /** Columns 0-5 of both projections: id, title, path, size, duration, date added (seconds). */
    private static void fill(MediaItem item, Cursor c, Uri base) {
        String path = c.getString(2);
        String title = c.getString(1);
        int dot = path.lastIndexOf('.');
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the file name: "/sdcard/Music/a.mp3" gives "a.mp3".
            title = path.substring(path.lastIndexOf('/') + 1);
        }
        item.setTitle(title);
        item.setFilePath(path);
        // A dot counts only after the last slash: "/x/song.mp3" gives "mp3", while "/x.d/song"
        // gives "".
        item.setFormat(dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "");
        item.setUriStr(ContentUris.withAppendedId(base, c.getLong(0)).toString());
        item.setSize(c.getLong(3));
        item.setDuration(c.getLong(4));
        // No add time: a positive one marks an item DownloadCache tracks (LockUtils.updateLockInDb).
        item.setDownloadTime(c.getLong(5) * 1000);
    }

    private static void remove(Uri base, MediaItem file) {
        // Without a path there is no DATA value to match, so nothing is deleted.
        if (file == null || TextUtils.isEmpty(file.getFilePath())) {
            return;
        }
        try {
            // Runs on the application context; failures such as a missing write permission are
            // ignored.
            AppThread.getMainContext().getContentResolver().delete(base,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getFilePath()});
        } catch (Exception ignored) {
        }
    }
}
