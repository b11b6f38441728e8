/*
 * Writes and reads browsing history rows through the BaseDao helpers on the DownloaderDatabase
 * helper's table. insert adds a new row on every call, so visiting the same URL twice keeps two
 * rows; count and getAll read them back.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.model.BrowserHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import database.DownloaderDatabase;
import tables.WebHistoryTable;

/**
 * Browsing history (table web_history), one row per visit.
 */
public class HistoryDao extends BaseDao<BrowserHistory> {

    @NonNull
    @Override
    public SQLiteOpenHelper getDbHelper() {
        return DownloaderDatabase.getInstance();
    }

    @NonNull
    @Override
    public String getTableName() {
        return WebHistoryTable.table.getName();
    }

    public long insert(String url, String title) {
        // One timestamp feeds browse_time and both formatted columns, so the "yyyy-MM-dd" and
        // "HH:mm" texts always match the stored milliseconds; both formats use the device's
        // default locale and time zone.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        ContentValues values = new ContentValues();
        // A fresh random UUID per row means visits are never merged, even for the same link.
        values.put("id", UUID.randomUUID().toString());
        values.put("title", title);
        // A null URL leaves host null instead of being parsed.
        values.put("host", url == null ? null : Uri.parse(url).getHost());
        values.put("link", url);
        values.put("browse_time", now);
        values.put("browse_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        values.put("browse_hm", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
        return insert(values);
    }

    public int count() {
        try (Cursor cursor = query(new String[]{"COUNT(*)"}, null, null, null)) {
            // COUNT(*) gives a single row; the 0 fallback covers a cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Newest visit first; rows that cannot be read are skipped. */
    public List<BrowserHistory> getAll() {
        List<BrowserHistory> list = new ArrayList<>();
        try (Cursor cursor = query(null, null, null, "browse_time DESC")) {
            while (cursor.moveToNext()) {
                BrowserHistory history = BrowserHistory.fromCursor(cursor);
                if (history != null) {
                    list.add(history);
                }
            }
        }
        return list;
    }
}
