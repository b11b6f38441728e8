/*
 * Keeps an in-memory index of download tasks keyed by download id: a status per id, plus separate
 * maps for tasks in progress, completed, locked (completed) files, and a lowercase file-path index
 * of finished media. Each mutating method updates these maps at once, then hands a matching
 * database write to ThreadManager.postDownload and discards any exception from that write. load
 * must run first: it reads every stored row, replaces the status map and rebuilds the other maps
 * through restore. Status 3 entries sit in either completed or lockedFiles, chosen by the file's
 * isLocked flag. Any other status sits in downloading.
 */
package app.library.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import app.download2.DownloadController;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.util.ThreadManager;
import db.DownloadDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadCache {
    /**
     * Set by load once the stored rows have been read, so later load calls return early.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    // key: Id, value: status（2 下载中，3 已完成）
    @NonNull
    public Map<String, Integer> statuses = new ConcurrentHashMap<>();
    // 正在下载中的任务，key: Id, value: DownloadFile
    @NonNull
    public final Map<String, DownloadFile> downloading = new LinkedHashMap<>();
    // 已完成的任务，key: Id, value: DownloadFile
    @NonNull
    public final Map<String, DownloadFile> completed = new ConcurrentHashMap<>();
    // 锁定文件列表，key: Id, value: DownloadFile
    @NonNull
    public final Map<String, DownloadFile> lockedFiles = new ConcurrentHashMap<>();
    @NonNull
    public final Map<String, DownloadFile> pausedFiles = new ConcurrentHashMap<>();
    // key: 小写的 filePath
    @NonNull
    public final Map<String, MediaItem> mediaByPath = new HashMap<>();

    /**
     * Every database write below runs inside a runnable given to ThreadManager.postDownload, not
     * on the caller's thread.
     */
    public final DownloadDatabase database = new DownloadDatabase();

    /**
     * The shared instance is created when this holder class is first initialised, which happens on
     * the first getInstance call.
     */
    public static final class DownloadCacheHolder {
        public static final DownloadCache instance = new DownloadCache();

        public static DownloadCache getInstance() {
            return instance;
        }
    }

    public static DownloadCache getInstance() {
        return DownloadCacheHolder.getInstance();
    }

    /**
     * Returns false, changing nothing, when the id already has any status, including a completed
     * or locked one. Otherwise it stamps the add time, marks the task 2, queues it in downloading
     * and inserts a row.
     */
    public boolean addDownload(DownloadFile file) {
        String id = file.getDownloadId();
        if (statuses.containsKey(id)) {
            return false;
        }
        file.setAddTime(System.currentTimeMillis());
        statuses.put(id, 2);
        downloading.put(id, file);
        // The maps are updated before this write runs, so callers see the new task at once. The
        // JSON is built when the runnable executes, so it reflects the file's state at that
        // moment.
        ThreadManager.getInstance().postDownload(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("json", new Gson().toJson(file));
                values.put("title", file.getTitle());
                values.put("add_time", file.getAddTime());
                values.put("status", 2);
                try {
                    database.insert(values);
                } catch (Exception ignored) {
                }
            }
        });
        return true;
    }

    /**
     * Does nothing when the stored status already equals the new one; an unknown id reads as -1.
     * Only status 3 moves the file; any other value changes just the status map and the database
     * column. Example: a task at 2 updated to 3 gets a download time, moves from downloading to
     * completed and is indexed by its path.
     */
    public void updateStatus(DownloadFile file, int status) {
        final String id = file.getDownloadId();
        if (getStatus(id) == status) {
            return;
        }
        statuses.put(id, status);
        if (status == 3) {
            file.setDownloadTime(System.currentTimeMillis());
            downloading.remove(id);
            completed.put(id, file);
            // Paths are stored lowercased, and getMediaByPath lowercases its argument, so path
            // lookups ignore case.
            if (file.getMediaType() == 1) {
                mediaByPath.put(file.getMusicFile().getFilePath().toLowerCase(), file.getMusicFile());
            } else if (file.getMediaType() == 2) {
                mediaByPath.put(file.getVideoFile().getFilePath().toLowerCase(), file.getVideoFile());
            }
        }
        ThreadManager.getInstance().postDownload(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", status);
                // The full JSON and download time are rewritten only on completion; other status
                // changes touch just the status column.
                if (status == 3) {
                    values.put("json", new Gson().toJson(file));
                    values.put("download_time", file.getDownloadTime());
                }
                try {
                    database.update(id, values);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void remove(DownloadFile file) {
        removeDownloads(Collections.singletonList(file));
    }

    /**
     * Files whose id has no status are skipped and left out of the delete. The rest leave the
     * in-memory maps, and their ids are joined into one comma-separated string for deleteByIds;
     * that string is empty when nothing matched.
     */
    public void removeDownloads(@NonNull final List<DownloadFile> list) {
        StringBuilder builder = new StringBuilder();
        for (DownloadFile file : list) {
            String id = file.getDownloadId();
            Integer status = statuses.remove(id);
            if (status == null) {
                continue;
            }
            // A status-3 file is in lockedFiles or completed, depending on its isLocked flag, and
            // also in the path index. Any other status means it can only be in downloading.
            if (status == 3) {
                if (file.getMediaType() == 1) {
                    mediaByPath.remove(file.getMusicFile().getFilePath().toLowerCase());
                } else if (file.getMediaType() == 2) {
                    mediaByPath.remove(file.getVideoFile().getFilePath().toLowerCase());
                }
                if (file.isLocked()) {
                    lockedFiles.remove(id);
                } else {
                    completed.remove(id);
                }
            } else {
                downloading.remove(id);
            }
            builder.append(id).append(",");
        }
        // Drops the trailing comma, turning "a,b," into "a,b".
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        ThreadManager.getInstance().postDownload(new Runnable() {
            @Override
            public void run() {
                try {
                    database.deleteByIds(builder.toString());
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Sorts a fresh copy newest download first. Collections.sort is stable, so equal times keep
     * the map's iteration order. Locked files are not included.
     */
    public List<DownloadFile> getCompletedSorted() {
        List<DownloadFile> list = getCompleted();
        Collections.sort(list, new Comparator<DownloadFile>() {
            @Override
            public int compare(DownloadFile f1, DownloadFile f2) {
                if (f1.getDownloadTime() == f2.getDownloadTime()) {
                    return 0;
                }
                return f1.getDownloadTime() >= f2.getDownloadTime() ? -1 : 1;
            }
        });
        return list;
    }

    /**
     * Returns -1 for a null or empty id and for an id with no recorded status.
     */
    public int getStatus(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        Integer status = statuses.get(id);
        return status != null ? status : -1;
    }

    public int getCompletedCount() {
        return completed.size();
    }

    /**
     * Checks completed before lockedFiles, because a finished file lives in exactly one of the
     * two.
     */
    public DownloadFile findCompleted(String id) {
        DownloadFile file = completed.get(id);
        return file == null ? lockedFiles.get(id) : file;
    }

    /**
     * Returns a copy, so callers may sort or change it without touching the map.
     */
    @NonNull
    public List<DownloadFile> getCompleted() {
        return new ArrayList<>(completed.values());
    }

    public int getDownloadingCount() {
        return downloading.size();
    }

    public DownloadFile getDownloading(String id) {
        return downloading.get(id);
    }

    @NonNull
    public List<DownloadFile> getDownloadingList() {
        return new ArrayList<>(downloading.values());
    }

    /**
     * A null path is looked up as the empty key.
     */
    public MediaItem getMediaByPath(String path) {
        String key = path == null ? "" : path;
        return mediaByPath.get(key.toLowerCase());
    }

    public DownloadFile getLockedFile(String id) {
        return lockedFiles.get(id);
    }

    public List<DownloadFile> getLockedFiles() {
        return new ArrayList<>(lockedFiles.values());
    }

    /**
     * Counts only entries whose status is 2. Entries that restore reset to 0 sit in downloading
     * but do not count.
     */
    public boolean hasDownloading() {
        for (DownloadFile file : getDownloadingList()) {
            if (getStatus(file.getDownloadId()) == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * loadAll returns an array whose element 1 is the id-to-status map and element 0 the
     * id-to-file map. The status map must be assigned before restore, because restore reads it.
     */
    public void load() {
        if (loaded.get()) {
            return;
        }
        Object[] object = database.loadAll();
        statuses = (Map<String, Integer>) object[1];
        restore((Map<String, DownloadFile>) object[0]);
        loaded.set(true);
    }

    /**
     * Entries with no status are skipped. Status 3 goes to the path index and to lockedFiles or
     * completed. Every other status except -1 goes to downloading. Example: id "x" stored at 2 but
     * unknown to DownloadController becomes 0, so hasDownloading ignores it while it stays listed.
     */
    public final void restore(Map<String, DownloadFile> downloading) {
        for (Map.Entry<String, DownloadFile> entry : downloading.entrySet()) {
            String id = entry.getKey();
            Integer status = statuses.get(id);
            DownloadFile file = entry.getValue();
            file.initDownloadedSize();
            int mediaType = file.getMediaType();
            if (status != null) {
                // 任务状态为已完成
                if (status == 3) {
                    if (mediaType == 1) {
                        MusicFile musicFile = file.getMusicFile();
                        mediaByPath.put(musicFile.getFilePath().toLowerCase(), musicFile);
                    } else if (mediaType == 2) {
                        VideoFile videoFile = file.getVideoFile();
                        mediaByPath.put(videoFile.getFilePath().toLowerCase(), videoFile);
                    }
                    // 已完成的任务
                    if (file.isLocked()) {
                        lockedFiles.put(id, file);
                    } else {
                        completed.put(id, file);
                    }
                } else if (status != -1) {
                    if (status == 2) {
                        // 下载中但下载器里已没有该任务，重置状态
                        if (!DownloadController.getInstance().containsTask(id)) {
                            statuses.put(id, 0);
                        }
                    }
                    this.downloading.put(id, file);
                }
            }
        }
    }

    /**
     * Persists only the title and JSON of a file already held in memory; no map is changed here.
     */
    public void updateFile(final DownloadFile file) {
        ThreadManager.getInstance().postDownload(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("title", file.getTitle());
                values.put("json", new Gson().toJson(file));
                try {
                    database.update(file.getDownloadId(), values);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Moves the entry between completed and lockedFiles without checking its status. The JSON
     * written by updateFile is whatever the file holds when that write runs.
     */
    public void setLocked(DownloadFile file, boolean lock) {
        String id = file.getDownloadId();
        if (lock) {
            completed.remove(id);
            lockedFiles.put(id, file);
        } else {
            lockedFiles.remove(id);
            completed.put(id, file);
        }
        getInstance().updateFile(file);
    }

    /**
     * When downloadable is true, records the item straight away as a finished, locked task with a
     * database row. No add time or path-index entry is set for it. When false, it removes the
     * locked entry and then runs remove, which clears its status and path entry and deletes its
     * row.
     */
    public void setDownloadable(MediaItem downloadObject, boolean downloadable) {
        String id = downloadObject.getId();
        if (downloadable) {
            final DownloadFile file = DownloadFile.newDownloadFile(downloadObject);
            // If no DownloadFile can be built from the item, nothing is recorded.
            if (file == null) {
                return;
            }
            statuses.put(id, 3);
            lockedFiles.put(id, file);
            ThreadManager.getInstance().postDownload(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("json", new Gson().toJson(file));
                    values.put("title", file.getTitle());
                    values.put("status", 3);
                    try {
                        database.insert(values);
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            DownloadFile file = lockedFiles.remove(id);
            if (file != null) {
                remove(file);
            }
        }
    }

    /**
     * Instances made here get their own maps and DownloadDatabase, separate from the shared one.
     */
    public DownloadCache() {
    }
}
