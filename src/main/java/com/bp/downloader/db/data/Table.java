package com.bp.downloader.db.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table schema that can create itself in a database.
 */
public interface Table {

    String getName();

    void create(SQLiteDatabase db);
}
