/*
 * Reads and updates download records in the DownloaderDatabase helper's table, where each row
 * holds an id, a status and the DownloadFile as Gson json. loadAll walks the table in _id order
 * and returns two maps keyed by id, one for files and one for statuses. update changes columns of
 * the single row chosen by id.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.db.TableCursorUtil;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dao.BaseDao;
import database.DownloaderDatabase;
import tables.VideoDownloadTable;

/**
 * Download records (table video_download), one row per download id with the file as Gson json.
 */
public class DownloadDatabase extends BaseDao<DownloadFile> {

    @NonNull
    @Override
    public SQLiteOpenHelper getDbHelper() {
        return DownloaderDatabase.getInstance();
    }

    @NonNull
    @Override
    public String getTableName() {
        return VideoDownloadTable.table.getName();
    }

    public int update(String id, ContentValues values) {
        return update(values, "id=?", new String[]{id});
    }

    /**
     * @return {id to file, id to status}, in insertion order.
     */
    public Object[] loadAll() {
        Map<String, DownloadFile> files = new LinkedHashMap<>();
        // The status map is a ConcurrentHashMap, while the file map is a LinkedHashMap that keeps
        // the _id order.
        Map<String, Integer> statuses = new ConcurrentHashMap<>();
        Gson gson = new Gson();
        try (Cursor cursor = query(new String[]{"id", "json", "status"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                DownloadFile file = TableCursorUtil.fromCursor(gson, cursor, DownloadFile.class);
                // Rows with no id, or with json that TableCursorUtil cannot turn into a
                // DownloadFile, are left out of both maps, so the two maps hold the same ids.
                if (id == null || file == null) {
                    continue;
                }
                files.put(id, file);
                statuses.put(id, cursor.getInt(2));
            }
        }
        return new Object[]{files, statuses};
    }
}
