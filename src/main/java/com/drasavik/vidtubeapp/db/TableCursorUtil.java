package com.drasavik.vidtubeapp.db;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;

public class TableCursorUtil implements Serializable {

    /**
     * Creates an object of the specified type from the "json" column of the cursor's current row.
     *
     * @param gson   The Gson instance used for parsing
     * @param cursor The cursor
     * @param type   The type of the object
     * @param <T>    The type of the object
     * @return an object of type T from the json
     */
    public static <T> T fromCursor(Gson gson, Cursor cursor, Class<T> type) {
        // The cursor must be positioned on a row that has a "json" column. The JSON is parsed into
        // an object of the given type.
        return gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), type);
    }
}
