/*
 * Gives table access on top of SQLiteOpenHelper: a subclass supplies the helper and the table
 * name, and the base class runs insert, replace, delete, update and query against that one table.
 * Every operation holds the shared DatabaseLock.LOCK, so these calls run one at a time. Writes
 * other than deleteAll run inside a transaction that is committed only when the statement gets
 * through.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.annotation.NonNull;

import db.DatabaseLock;

public abstract class BaseDao<T> {

    @NonNull
    public abstract SQLiteOpenHelper getDbHelper();

    @NonNull
    public abstract String getTableName();

    /**
     * <p>
     * insert data into database
     * </p>
     *
     * @param values data in
     * @return row id
     */
    public long insert(ContentValues values) {
        synchronized (DatabaseLock.LOCK) {
            long ret = 0;
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // Exceptions from the insert are swallowed and leave ret at 0, and
                // SQLiteDatabase.insert itself returns -1 on failure. Both cases end in the
                // SQLException below, so a caller gets either a positive row id or an exception.
                ret = db.insert(getTableName(), null, values);
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                }
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }

            if (ret <= 0) {
                throw new SQLException("Failed to insert row into " + getTableName());
            }

            return ret;
        }
    }

    public long insertOrReplace(ContentValues values) {
        synchronized (DatabaseLock.LOCK) {
            long ret = 0;
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // CONFLICT_REPLACE removes a row that clashes on a unique key and inserts the new
                // one. "_id" is the column set to NULL if values is empty.
                ret = db.insertWithOnConflict(getTableName(),"_id", values, SQLiteDatabase.CONFLICT_REPLACE);
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                }
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }

            if (ret <= 0) {
                throw new SQLException("Failed to insert row into " + getTableName());
            }

            return ret;
        }
    }

    /**
     * <p>
     * delete data from database
     * </p>
     *
     * @param whereClause the optional WHERE clause
     * @param whereArgs   the arguments for the WHERE clause
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    public int delete2(String whereClause, String[] whereArgs) {
        synchronized (DatabaseLock.LOCK) {
            int ret = 0;
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // Unlike insert, an exception here propagates; setTransactionSuccessful is then
                // skipped, and endTransaction rolls the delete back.
                ret = db.delete(getTableName(), whereClause, whereArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return ret;
        }
    }


    public int deleteAll() {
        synchronized (DatabaseLock.LOCK) {
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            // Runs without an explicit transaction and removes every row of the table.
            return db.delete(getTableName(), null, null);
        }
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return query(projection, selection, selectionArgs, sortOrder, null);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, String limit) {
        return queryInternal(projection, selection, selectionArgs, null, sortOrder, limit);
    }

    public Cursor queryInternal(String[] projection, String selection, String[] selectionArgs,
                                   String groupBy, String sortOrder, String limit) {
        // The lock covers only building and starting the query; the cursor is returned and read
        // after the lock is released.
        synchronized (DatabaseLock.LOCK) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            builder.setTables(getTableName());

            SQLiteDatabase db = getDbHelper().getReadableDatabase();
            String orderBy = sortOrder;

            // No HAVING clause is passed, and both public query overloads pass null for groupBy.
            Cursor c = builder.query(db, projection, selection,
                    selectionArgs, groupBy, null, orderBy, limit);

            return c;
        }
    }

    public int update(ContentValues values, String where,
                      String[] whereArgs) {
        synchronized (DatabaseLock.LOCK) {
            SQLiteDatabase dbWrite = getDbHelper().getWritableDatabase();

            int ret = 0;
            dbWrite.beginTransaction();
            try {
                // Exceptions propagate as in delete2 and roll the update back; the result is the
                // number of rows changed.
                ret = dbWrite.update(getTableName(), values, where, whereArgs);
                dbWrite.setTransactionSuccessful();
            } finally {
                dbWrite.endTransaction();
            }

            return ret;
        }
    }

    /**
     * Deletes the rows whose "id" is in the comma-separated list, e.g. "3,7,9".
     */
    public int deleteByIds(String ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        // Each id becomes one bound ? placeholder on the column named id. Example: "5,8" gives "id
        // IN (?,?)" with args ["5","8"]. String.split drops trailing empty parts, so "5,8," gives
        // the same.
        String[] args = ids.split(",");
        StringBuilder in = new StringBuilder("id IN (?");
        for (int i = 1; i < args.length; i++) {
            in.append(",?");
        }
        return delete2(in.append(")").toString(), args);
    }
}
