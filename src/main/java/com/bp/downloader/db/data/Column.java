package com.bp.downloader.db.data;

/**
 * One column of a {@link TableImpl}: name, SQLite type and an optional constraint.
 */
public class Column {

    public enum DataType {
        TEXT, INTEGER
    }

    public enum Constraint {
        UNIQUE
    }

    private final String name;
    private final Constraint constraint;
    private final DataType dataType;

    public Column(String name, Constraint constraint, DataType dataType) {
        this.name = name;
        this.constraint = constraint;
        this.dataType = dataType;
    }

    /** The column definition as it stands in CREATE TABLE, e.g. "uuid TEXT UNIQUE". */
    public String toSql() {
        return constraint == null ? name + " " + dataType : name + " " + dataType + " " + constraint;
    }
}
