/*
 * Keeps the app's SQLite database at schema version 3, holding the video download, multi-window
 * and web history tables. A single lazily built instance is bound to the main context. New
 * installs create all three tables at once, while upgrades replay each missing version step by
 * step.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarinex.base.AppThread;

import tables.MultiWindowTable;
import tables.VideoDownloadTable;
import tables.WebHistoryTable;

public class DownloaderDatabase extends SQLiteOpenHelper {

    private DownloaderDatabase(Context context) {
        super(context, "bp_downloader.db", null, 3);
    }
    public static DownloaderDatabase getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The JVM builds the instance when this holder class first loads, which happens on the first
     * getInstance call, and class initialization runs only once.
     */
    private static final class InstanceHolder {
        private static final DownloaderDatabase instance = new DownloaderDatabase(AppThread.getMainContext());
        public static DownloaderDatabase getInstance() {
            return instance;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        VideoDownloadTable.table.create(db);
        MultiWindowTable.table.create(db);
        WebHistoryTable.table.create(db);
    }


    /**
     * Migrations run one version at a time, so an upgrade from 1 to 3 runs applyMigration(2) and
     * then applyMigration(3). Each table is created exactly where onCreate would have made it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        while (oldVersion < newVersion) {
            applyMigration(db, ++oldVersion);
        }
    }


    private void applyMigration(SQLiteDatabase db, int version) {
        if (version == 2) {
            MultiWindowTable.table.create(db);
        } else if(version == 3) {
            WebHistoryTable.table.create(db);
        }
    }


}
