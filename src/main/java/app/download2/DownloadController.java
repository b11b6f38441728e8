/*
 * Runs one process-wide controller that turns media items into download records, keeps one
 * DownloadMachine per download id and moves each id through statuses held in DownloadCache.
 * createDownload leads to enqueueDownload and startTask, which builds the machine with a
 * TaskCallback. That callback forwards progress to the listeners, records completion and retries
 * once on error. Pause, resume and delete act on the tasks map and the cache, then post a
 * DownloadStatusBus event and call updateMachineStatus, which broadcasts machineStatus on the
 * machine_status_changed channel only when it changes.
 */
package app.download2;

import android.text.TextUtils;
import android.util.SparseArray;

import app.library.cache.DownloadCache;
import app.library.cache.DownloadStatusBus;
import app.library.cache.FileUtils;
import app.library.cache.LocalMediaCache;

import app.download.DownloadMachine;
import app.download.RetryDownloadMachine;
import app.download.SimpleDownloadMachine;
import app.download.SlicedDownloadTask;

import app.progress.ProgressListener;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.DownloadSliceInfo;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.util.ToastUtils;

import stats.AppEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadController {

    public final int concurrency = 1;
    /**
     * Counts automatic retries per download id for TaskCallback.onError; an id's entry is removed
     * once that id is marked failed.
     */
    public final Map<String, Integer> retryCounts = new HashMap<>();
    public final String tag = "DownloadController";

    /**
     * Read by every TaskCallback through getInstance(); addListener skips null and an instance
     * already present, so a listener is called once per event.
     */
    public final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Holds one machine per download id. enqueueDownload refuses an id already here, and entries
     * leave through removeTask or the callback's onPause, after which the id can be started again.
     */
    public final Map<String, DownloadMachine> tasks = new HashMap<>();
    /**
     * Holds 0, 1 or 2 as set by updateMachineStatus.
     */
    public int machineStatus = 0;

    public DownloadController() {
    }

    /**
     * The JVM initializes Holder, and so creates instance, on its first use, which getInstance
     * triggers; creation is therefore lazy and happens once.
     */
    public static final class Holder {
        public static final DownloadController instance = new DownloadController();
        public static DownloadController getInstance() {
            return instance;
        }
    }

    public static DownloadController getInstance() {
        return Holder.getInstance();
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null after a toast when the item yields no record, an empty url or a url failing
     * invalidBaseUrl(). Returns null without a toast when enqueueDownload refuses, for example for
     * an id already in tasks.
     */
    public DownloadFile createDownload(MediaItem mediaItem) {
        DownloadFile downloadFile = DownloadFile.newDownloadFile(mediaItem);
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getDownloadUrl())
                || downloadFile.invalidBaseUrl()) {
            ToastUtils.showToast("the download url is invalid");
            return null;
        }

        if (enqueueDownload(downloadFile)) {
            AppEvents.logDownloadContent(downloadFile, 0);
            return downloadFile;
        }
        return null;
    }

    /**
     * The result is addDownload's, not startTask's. A record with media type 3 is stored and the
     * method returns true, but startTask refuses it, so no machine runs and no event is posted;
     * new downloads here start with type 3.
     */
    public final boolean enqueueDownload(DownloadFile downloadFile) {
        if (tasks.containsKey(downloadFile.getDownloadId())) {
            return false;
        }
        boolean success = DownloadCache.getInstance().addDownload(downloadFile);
        // new file added, start.
        if (startTask(downloadFile, 3)) {
            updateMachineStatus(2);
            DownloadStatusBus.postDownloadStatus2(downloadFile);
        }
        return success;
    }

    /**
     * Mutates the caller's list: ids without a cache record are dropped in place, so
     * removeDownloads receives only the ones whose machines were removed.
     */
    public void deleteDownloads(List<DownloadFile> downloadFiles) {
        boolean deleted = false;
        for (Iterator<DownloadFile> itr = downloadFiles.iterator(); itr.hasNext();) {
            DownloadFile downloadFile = itr.next();
            if (removeTask(downloadFile.getDownloadId())) {
                deleted = true;
                deleteSlices(downloadFile);
            } else {
                itr.remove();
            }
        }
        // One event with a null file covers the whole batch; an empty list, or one with no known
        // ids, posts nothing.
        if (deleted) {
            DownloadCache.getInstance().removeDownloads(downloadFiles);
            updateMachineStatus(4);
            DownloadStatusBus.postDownloadStatus4(null);
        }
    }

    /**
     * Deletes each slice file that exists; a failed delete is not reported.
     */
    public final void deleteSlices(DownloadFile downloadFile) {
        for (DownloadSliceInfo value : downloadFile.getSliceInfoMap().values()) {
            File slice = new File(value.getLocalPath());
            if (slice.exists()) {
                slice.delete();
            }
        }
    }

    public final boolean removeTask(String downloadId) {
        // Returns false for an empty id or one without a downloading entry, otherwise true. The
        // machine is always dropped, so the id can be downloaded again, and is stopped only when
        // the status is 2.
        if (TextUtils.isEmpty(downloadId)
                || DownloadCache.getInstance().getDownloading(downloadId) == null) {
            return false;
        }

        DownloadMachine remove = tasks.remove(downloadId);
        if (remove != null && DownloadCache.getInstance().getStatus(downloadId) == 2) {
            remove.stop();
        }
        return true;
    }

    public boolean containsTask(String downloadId) {
        return tasks.containsKey(downloadId);
    }

    /**
     * True only when a machine exists for the id and its isRangeSupported() returns true.
     */
    public boolean isTaskActive(String downloadId) {
        DownloadMachine downloadMachine = tasks.get(downloadId);
        if (downloadMachine != null) {
            return downloadMachine.isRangeSupported();
        }

        return false;
    }

    public void pauseDownload(DownloadFile downloadFile) {
        if (pauseTask(downloadFile.getDownloadId())) {
            updateMachineStatus(3);
            DownloadStatusBus.postDownloadStatus3(downloadFile);
        }
    }
    /**
     * Posts a single null-file event and updates machineStatus once, and only if at least one
     * pauseTask call took effect; resumeAll follows the same pattern.
     */
    public void pauseAll() {
        List<DownloadFile> downloadFiles = DownloadCache.getInstance().getDownloadingList();
        if (downloadFiles.isEmpty()) {
            return;
        }
        boolean paused = false;
        for (DownloadFile downloadFile : downloadFiles) {
            if (pauseTask(downloadFile.getDownloadId())) {
                paused = true;
            }
        }
        if (paused) {
            updateMachineStatus(3);
            DownloadStatusBus.postDownloadStatus3(null);
        }
    }

    public void resumeDownload(DownloadFile downloadFile) {
        if (resumeTask(downloadFile.getDownloadId())) {
            updateMachineStatus(2);
            DownloadStatusBus.postDownloadStatus2(downloadFile);
        }
    }

    public void resumeAll() {
        List<DownloadFile> downloadFiles = DownloadCache.getInstance().getDownloadingList();
        if (downloadFiles.isEmpty()) {
            return;
        }
        boolean resumed = false;
        for (DownloadFile downloadFile : downloadFiles) {
            if (resumeTask(downloadFile.getDownloadId())) {
                resumed = true;
            }
        }
        if (resumed) {
            updateMachineStatus(2);
            DownloadStatusBus.postDownloadStatus2(null);
        }
    }

    /**
     * Refuses a missing record or status 1 or 3: status 1 is what this method writes, and status 3
     * is what the callback's onPause writes.
     */
    public final boolean pauseTask(String downloadId) {
        DownloadFile downloadFile = DownloadCache.getInstance().getDownloading(downloadId);
        if (downloadFile == null) {
            return false;
        }
        int status = DownloadCache.getInstance().getStatus(downloadId);
        if (status == 1 || status == 3) {
            return false;
        }

        // The machine is stopped but kept in tasks, so a later resumeTask reuses the same instance
        // through startTask; with no machine, status 1 is still written.
        DownloadMachine downloadMachine = tasks.get(downloadId);
        if (downloadMachine != null) {
            new StringBuilder().append("暂停下载：").append(downloadId);
            downloadMachine.stop();
        }
        DownloadCache.getInstance().updateStatus(downloadFile, 1);
        AppEvents.logDownloadContent(downloadFile, 2);
        return true;
    }

    /**
     * Only status 3 is refused; any other status, including 2, leads to startTask with type 3, and
     * only a successful start writes status 2.
     */
    public final boolean resumeTask(String downloadId) {
        DownloadFile downloadFile = DownloadCache.getInstance().getDownloading(downloadId);
        if (downloadFile == null) {
            return false;
        }
        int status = DownloadCache.getInstance().getStatus(downloadId);
        if (status != 3
                && startTask(downloadFile, 3)) {
            new StringBuilder().append("恢复下载：").append(downloadId);
            DownloadCache.getInstance().updateStatus(downloadFile, 2);
            return true;
        }
        return false;
    }

    /**
     * Only media types 1 and 2 run, the same types onPause stores as music and video.
     */
    public final boolean startTask(DownloadFile downloadFile, int downloadType) {
        int mediaType = downloadFile.getMediaType();
        if (mediaType != 1 && mediaType != 2) {
            return false;
        }

        // A machine already in tasks is reused whatever downloadType is passed, so the type picks
        // the class only on the first start, though it is recorded on the file every time.
        downloadFile.setMachineStyle(downloadType);
        String downloadId = downloadFile.getDownloadId();
        DownloadMachine task = tasks.get(downloadId);
        if (task == null) {
            if (downloadType == 1) {
                task = new SimpleDownloadMachine(downloadFile, new TaskCallback(downloadFile));
            } else if (downloadType == 2) {
                task = new SlicedDownloadTask(downloadFile, new TaskCallback(downloadFile));
            } else if (downloadType == 3) {
                task = new RetryDownloadMachine(downloadFile, new TaskCallback(downloadFile));
            }

            tasks.put(downloadId, task);
        }
        return task != null && task.start();
    }

    /**
     * Acts only when the id's status is 2 and a machine exists: calls prepare() on that machine,
     * posts the status-8 event, logs the speed event and shows the success toast.
     */
    public void finishTask(String id, String downloadUrl) {
        int status = DownloadCache.getInstance().getStatus(id);
        if (status != 2) {
            return;
        }
        DownloadMachine downloadMachine = tasks.get(id);

        if (downloadMachine != null) {
            DownloadFile downloadTask = DownloadCache.getInstance().getDownloading(id);
            downloadMachine.prepare();
            DownloadStatusBus.postDownloadStatus8(downloadTask);
            AppEvents.logDownloadSpeed(downloadUrl);
            ToastUtils.showToastRes(R.string.download_speed_success);
        }
    }

    /**
     * Status 2 sets 1 without asking the cache; otherwise hasDownloading() decides first. For
     * example, 5 gives 1 while another entry is still downloading and 2 when none is, and 3, 4 and
     * 6 give 1 or 0.
     */
    public final void updateMachineStatus(int status) {
        int oldStatus = machineStatus;

        // 1: something is downloading, 2: last task finished, 0: idle
        if (status == 2) {
            machineStatus = 1;
        } else if (DownloadCache.getInstance().hasDownloading()) {
            machineStatus = 1;
        } else if (status == 5) {
            machineStatus = 2;
        } else {
            machineStatus = 0;
        }

        // Only a change is broadcast, so repeated pauses that keep machineStatus at 0 post
        // nothing.
        if (oldStatus != machineStatus) {
            LiveEventBus.get("machine_status_changed",
                    Integer.class).post(machineStatus);
        }
    }

    /**
     * One callback is created per machine and bound to that machine's DownloadFile; as an inner
     * class it reads and writes the outer controller's tasks and retryCounts.
     */
    public class TaskCallback implements ProgressListener {

        public final DownloadFile file;

        public TaskCallback(DownloadFile file) {
            this.file = file;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {
            DownloadCache.getInstance().updateFile(file);
        }

        @Override
        public void onPause() {
            // Removing the machine first makes later onTimeUpdate calls for this id return early
            // and lets the id be enqueued again.
            tasks.remove(file.getDownloadId());

            DownloadCache.getInstance().updateStatus(file, 3);

            if (file.getMediaType() == 1) {
                MusicFile musicFile = file.getMusicFile();
                LocalMediaCache.getInstance().addMusic(musicFile);
            } else if (file.getMediaType() == 2) {
                VideoFile videoFile = file.getVideoFile();
                LocalMediaCache.getInstance().addVideo(videoFile);
            }
            for (DownloadListener listener: getInstance().listeners) {
                listener.onDownloadFinished(file);
            }
            FileUtils.deleteFile(file.getFilePath());
            DownloadStatusBus.postDownloadStatus5(file);

            AppEvents.incrementTotalDownloads();
            AppEvents.logDownloadContent(file, 1);
            // Runs last, so machineStatus becomes 2 only when hasDownloading() reports no other
            // entry.
            updateMachineStatus(5);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError(SparseArray<Throwable> errors) {

            new StringBuilder().append("onError : ").append(errors);
            String downloadId = file.getDownloadId();
            // Status 1 is what pauseTask writes, so errors arriving while it is set are ignored
            // and do not use up the retry.
            if (DownloadCache.getInstance().getStatus(downloadId) == 1) {
                return;
            }
            // retry once before marking the download as failed
            Integer count = retryCounts.get(downloadId);
            // Example: the first error finds no entry, stores 1 and resumes through
            // resumeDownload. A second error finds 1, writes status 4, posts the status-6 event
            // and removes the entry, so a later download of the same id gets a fresh retry.
            if (count == null) {
                count = 0;
            }
            if (count < 1) {
                retryCounts.put(downloadId, count + 1);
                resumeDownload(file);
            } else {
                DownloadCache.getInstance().updateStatus(file, 4);
                DownloadStatusBus.postDownloadStatus6(file);
                updateMachineStatus(6);
                retryCounts.remove(downloadId);
            }
        }

        @Override
        public void onTimeUpdate(long downloadSize, long totalSize) {
            // Drops updates for an id whose machine has left tasks through onPause or removeTask,
            // and updates once its status is 3.
            if (!tasks.containsKey(file.getDownloadId())) {
                return;
            }

            if (DownloadCache.getInstance().getStatus(file.getDownloadId()) == 3) {
                return;
            }

            // Sizes are persisted once, when the first positive total arrives. With sourceSize 0,
            // total 1000 and 50 downloaded, the record stores 1000 and 50; later calls see 1000
            // and only notify listeners.
            if (file.getSourceSize() <= 0 && totalSize > 0) {
                file.setSourceSize(totalSize);
                file.setDownloadedSize(downloadSize);
                DownloadCache.getInstance().updateFile(file);
            }

            for (DownloadListener listener: getInstance().listeners) {
                listener.onDownloadProgress(file, downloadSize, totalSize);
            }
        }

        @Override
        public void onProgress(float percent) {
            for (DownloadListener listener: getInstance().listeners) {
                listener.onPercentChanged(file, percent);
            }
        }
    }
}
