package com.bp.downloader.db.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table built column by column. Every table also gets an auto-increment "_id" key and the
 * "id" and "json" text columns that records are looked up by and stored in
 * (see TableCursorUtil.fromCursor).
 */
public class TableImpl implements Table {

    private final String name;
    private final List<Column> columns = new ArrayList<>();

    public TableImpl(String name) {
        this.name = name;
        columns.add(new Column("id", null, Column.DataType.TEXT));
        columns.add(new Column("json", null, Column.DataType.TEXT));
    }

    public TableImpl addColumn(String column, Column.DataType type) {
        columns.add(new Column(column, null, type));
        return this;
    }

    public TableImpl addConstrainedColumn(String column, Column.Constraint constraint, Column.DataType type) {
        columns.add(new Column(column, constraint, type));
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column column : columns) {
            sql.append(", ").append(column.toSql());
        }
        db.execSQL(sql.append(")").toString());
    }
}
