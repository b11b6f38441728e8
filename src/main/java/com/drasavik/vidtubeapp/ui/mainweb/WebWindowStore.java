/*
 * Gives static access to the stored browser windows and history through one WindowDao and one
 * HistoryDao. Every write is posted to ThreadManager's write queue, so the caller returns before
 * the change lands. Reads run at once on the calling thread. Windows are keyed by their uuid,
 * which also names each saved cover image.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import android.content.ContentValues;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.model.BrowserHistory;
import com.drasavik.vidtubeapp.model.MultiWindowInfo;
import com.drasavik.vidtubeapp.util.ImageSaver;
import com.drasavik.vidtubeapp.util.ThreadManager;

import java.io.File;
import java.util.List;

import dao.HistoryDao;
import dao.WindowDao;

public class WebWindowStore {

    public static final WindowDao windowDao = new WindowDao();
    public static final HistoryDao historyDao = new HistoryDao();

    public static WindowDao getWindowDao() {
        return windowDao;
    }

    public static HistoryDao getHistoryDao() {
        return historyDao;
    }

    /**
     * Null is ignored; the row is written later on the write queue.
     */
    public static void addOrReplaceWindow(final MultiWindowInfo info) {
        if (info == null) return;
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                getWindowDao().addOrReplace(info);
            }
        });
    }

    /**
     * Exceptions from the insert are caught and dropped, so a failed insert is not reported.
     */
    public static void addHistory(final String url, final String title) {
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    getHistoryDao().insert(url, title);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void clearWindows() {
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                getWindowDao().deleteAll();
            }
        });
    }

    /**
     * Joins the ids into one comma-separated string, e.g. ids 3, 7 and 9 give "3,7,9"; the
     * trailing comma is cut before the delete runs.
     */
    public static void deleteHistories(final List<BrowserHistory> histories) {
        if (histories == null || histories.isEmpty()) return;
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (BrowserHistory history : histories) {
                    sb.append(history.getId()).append(",");
                }
                if (sb.length() > 0) sb.setLength(sb.length() - 1);
                try {
                    getHistoryDao().deleteByIds(sb.toString());
                } catch (Exception e) {
                }
            }
        });
    }



    /**
     * The cover file is removed first, inside its own try. A failure there, such as new File(null)
     * throwing NullPointerException when no cover was saved, still lets the row be deleted by
     * uuid.
     */
    public static void deleteWindow(final MultiWindowInfo info) {
        if (info == null) return;
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(info.getWebCoverPath());
                    file.delete();
                } catch (Exception e) {
                }

                getWindowDao().deleteByUuid(info.getUuid());
            }
        });
    }

    public static int getHistoryCount() {
        return historyDao.count();
    }

    /**
     * May return null; initWindows checks for both null and empty.
     */
    @Nullable
    public static List<MultiWindowInfo> getWindows() {
        return windowDao.getAll();
    }

    @Nullable
    public static List<BrowserHistory> getHistories() {
        return historyDao.getAll();
    }


    /**
     * Saves the bitmap as "<uuid>.png" on the write queue and sets the path and title on the
     * passed object from that thread. Only the web_cover column is written to the database.
     */
    public static void saveWebCover(final MultiWindowInfo info, final Bitmap bitmap, final String title) {
        if (info == null) return;
        ThreadManager.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                String imagePath = ImageSaver.saveBitmap(bitmap, info.getUuid() + ".png", Bitmap.CompressFormat.PNG);
                info.setWebCoverPath(imagePath);
                info.setTitle(title);
                ContentValues contentValues = new ContentValues();
                contentValues.put("web_cover", info.getWebCoverPath());
                getWindowDao().update(info.getUuid(), contentValues);
            }
        });
    }

}
