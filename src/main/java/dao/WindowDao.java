/*
 * Stores one row per browser window, keyed by its uuid, through the BaseDao helpers on the
 * DownloaderDatabase helper. addOrReplace, update and deleteByUuid all address a window by that
 * uuid, and getAll turns every row into a MultiWindowInfo.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.model.MultiWindowInfo;

import java.util.ArrayList;
import java.util.List;

import database.DownloaderDatabase;
import tables.MultiWindowTable;

/**
 * Browser windows (table multi_window), one row per window uuid.
 */
public class WindowDao extends BaseDao<MultiWindowInfo> {

    @NonNull
    @Override
    public SQLiteOpenHelper getDbHelper() {
        return DownloaderDatabase.getInstance();
    }

    @NonNull
    @Override
    public String getTableName() {
        return MultiWindowTable.table.getName();
    }

    /** uuid is UNIQUE, so a window saved again replaces its row. */
    public long addOrReplace(MultiWindowInfo info) {
        ContentValues values = new ContentValues();
        values.put("uuid", info.getUuid());
        values.put("title", info.getTitle());
        values.put("link", info.getLinkUrl());
        values.put("web_cover", info.getWebCoverPath());
        values.put("add_time", info.getAddTime());
        // With insertOrReplace the newer values win when the uuid is already stored; add_time also
        // comes from the info, so saving a window with a new add_time moves it in getAll's order.
        return insertOrReplace(values);
    }

    public int deleteByUuid(String uuid) {
        return delete2("uuid=?", new String[]{uuid});
    }

    public int update(String uuid, ContentValues values) {
        // values carries only the columns to change; the uuid picks the row.
        return update(values, "uuid=?", new String[]{uuid});
    }

    /** Oldest window first. */
    public List<MultiWindowInfo> getAll() {
        List<MultiWindowInfo> list = new ArrayList<>();
        try (Cursor cursor = query(null, null, null, "add_time")) {
            while (cursor.moveToNext()) {
                list.add(MultiWindowInfo.fromCursor(cursor));
            }
        }
        return list;
    }
}
