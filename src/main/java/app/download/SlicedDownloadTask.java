/*
 * Downloads one file as several byte-range slices in parallel, each into its own local file, then
 * joins them into the final file. The constructor seeds each slice's Range and byte count from
 * what is already on disk. start either launches every slice or first learns the length with a
 * HEAD probe and splits it. Each slice's TaskListener sums progress across slices, computes speed
 * and records its result. Once every slice has reported, checkCompletion either passes the
 * collected errors on or merges the slice files on an IO thread.
 */
package app.download;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import app.download2.DownloadTask;
import app.progress.ProgressListener;
import app.progress.TaskListener;
import app.progress.TransferCallback;

import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.DownloadSliceInfo;
import com.drasavik.vidtubeapp.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import io.reactivex.disposables.Disposable;

/**
 * 分片下载任务
 */
public class SlicedDownloadTask extends DownloadMachine {
    /**
     * Receives task-wide events: onStart once per run, progress, and errors as a map keyed by
     * slice index, with -1 for the probe or the merge step.
     */
    public final ProgressListener listener;
    /**
     * Keyed 0 through sliceCount - 1. The size of this map fixes the slice count.
     */
    public final HashMap<Integer, DownloadSliceInfo> sliceInfoMap;
    public final int sliceCount;
    public final SparseArray<Range> slices = new SparseArray<>();
    /**
     * Saved bytes per slice, summed on every progress update. It is a concurrent map because
     * updates come from the threads reading each slice's body.
     */
    public final Map<Integer, Long> sliceBytes = new ConcurrentHashMap<>();
    /**
     * One entry per slice index: true for done, false for failed. A slice that reports twice
     * overwrites its entry instead of adding another.
     */
    public final SparseBooleanArray sliceCompleted = new SparseBooleanArray();
    public final SparseArray<Throwable> sliceErrors = new SparseArray<>();
    public SliceCallback callback;
    public Call call;
    /**
     * Baseline for the speed window in onChunk. When both this and lastTime are 0, no window is
     * open.
     */
    public long lastBytes;
    public long lastTime;
    /**
     * Makes listener.onStart fire once per run, even though every slice reports its own start.
     */
    public boolean startNotified;

    public SlicedDownloadTask(@NonNull DownloadFile downloadFile, ProgressListener listener) {
        super(downloadFile);
        this.listener = listener;
        this.sliceInfoMap = downloadFile.getSliceInfoMap();
        sliceCount = sliceInfoMap.size();
        if (sliceCount < 2) {
            throw new IllegalArgumentException("使用分片模式，至少2个分片");
        }

        // A missing map entry leaves that index without a Range or a byte count.
        for (int i = 0; i < sliceCount; i++) {
            DownloadSliceInfo sliceInfo = sliceInfoMap.get(i);
            if (sliceInfo == null) {
                continue;
            }
            File sliceFile = new File(sliceInfo.getLocalPath());
            long len = 0;
            // An existing slice file's length is the resume point, so a restart continues each
            // slice where it stopped.
            if (sliceFile.exists()) {
                len = sliceFile.length();
            }
            sliceBytes.put(i, len);
            Range range = new Range();
            range.setDownloadedSize(len);
            slices.put(i, range);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void prepare() {

    }

    @Override
    public boolean isRangeSupported() {
        return true;
    }

    /**
     * 启动下载任务
     * 只要有一个分片失败，那么整个任务失败，不会重试失败的分片
     */
    @Override
    public boolean start() {
        // A second start while running returns false and does nothing. The flag clears again on
        // stop, on probe failure, and once all slices have reported.
        if (started) {
            return false;
        }

        sliceCompleted.clear();
        sliceErrors.clear();
        started = true;
        startNotified = false;

        // A known source size means the slice bounds in the slice info are reused as they are,
        // with no probe.
        if (downloadFile.getSourceSize() > 0) {
            startAllSlices();
        } else {
            new StringBuilder().append("getContentLength：").append(this.downloadUrl);
            //获取内容长度成功后再全部启动分片下载
            call = NetworkClient.probeContentLength(this.downloadUrl, new TransferCallback() {
                @Override
                public void onBytes(long contentLength) {
                    // stop may run before the HEAD response arrives, and this check drops that
                    // late result. onFailure does the same.
                    if (!started) {
                        return;
                    }

                    // Example: length 1000 over 3 slices gives singleSize 333, so slices 0-332,
                    // 333-665 and 666-999.
                    long singleSize = contentLength / sliceCount;
                    for (int i = 0; i < sliceCount; i++) {
                        long startSize = i * singleSize;
                        // The last slice takes the remainder up to the last byte. It is open-ended
                        // in startSlice, so this end value only sizes the slice.
                        long endSize = i == sliceCount - 1 ? contentLength - 1 : (i + 1) * singleSize - 1;
                        DownloadSliceInfo sliceInfo = sliceInfoMap.get(i);
                        sliceInfo.setStartSize(startSize);
                        sliceInfo.setEndSize(endSize);
                    }

                    // Recorded so that later starts skip the probe and so progress is reported
                    // against this size.
                    downloadFile.setSourceSize(contentLength);
                    // This runs on the OkHttp callback thread, and so does startAllSlices below.
                    listener.onResume();
                    new StringBuilder().append("getContentLength success：").append(downloadUrl);
                    startAllSlices();
                }

                @Override
                public void onFailure(Throwable t) {
                    if (!started) {
                        return;
                    }

                    started = false;
                    new StringBuilder().append("getContentLength failed：").append(downloadUrl);
                    // The key -1 marks a task-level failure rather than a failed slice.
                    sliceErrors.put(-1, t);
                    listener.onError(sliceErrors);
                }
            });
        }

        return true;
    }

    @Override
    public void stop() {
        // Cleared first so that probe callbacks arriving after this point are ignored.
        started = false;
        try {
            if (call != null) {
                call.cancel();
                call = null;
            }

            if (slices != null) {
                for (int i = 0; i < slices.size(); i++) {
                    // Disposing each slice's subscription cancels its request and its disk write.
                    slices.valueAt(i).cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void checkCompletion(boolean completed) {
        // Here not every slice has reported yet. Because this class's isRangeSupported returns
        // true, a failure only records its error while the task waits for the remaining slices.
        // Returning false there would fail the task on the first error.
        if (sliceCompleted.size() != sliceCount) {
            if (!completed && !isRangeSupported()) {
                started = false;
                sliceCompleted.clear();
                listener.onError(sliceErrors);
            }
            return;
        }
        // Every slice has reported, so the run ends here whether or not it succeeded.
        started = false;
        for (int i = 0; i < sliceCount; i++) {
            if (!sliceCompleted.valueAt(i)) {
                sliceCompleted.clear();
                listener.onError(sliceErrors);
                return;
            }
        }
        //全部分片下载完成
        combineSlices();
    }

    public final void combineSlices() {
        // On an IO thread, the slice files are concatenated in index order into a temporary result
        // file, which is moved to the final path only after every slice has been copied.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) {
                RuntimeException exception = null;
                FileOutputStream output = null;
                File result = new File(downloadFile.getResultPath());
                File[] sliceFiles = new File[sliceCount];
                try {
                    output = new FileOutputStream(result);
                    for (int i = 0; i < sliceCount; i++) {
                        String sliceFilePath = sliceInfoMap.get(i).getLocalPath();
                        File sliceFile = new File(sliceFilePath);
                        sliceFiles[i] = sliceFile;
                        FileUtils.copyFile(sliceFile, output);
                    }
                } catch (Exception e) {
                    // A failed merge deletes the partial result and throws before the slice
                    // deletion below, so the slice files stay on disk.
                    result.delete();
                    exception = new RuntimeException("combineResultSliceFiles failed: " + e);
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (exception != null) {
                    throw exception;
                }

                // Slice files are removed only after the rename succeeds.
                if (!result.renameTo(new File(downloadFile.getFilePath()))) {
                    throw new RuntimeException("resultFile.renameTo failed !");
                }
                for (int i = 0; i < sliceCount; i++) {
                    sliceFiles[i].delete();
                }

                // onStop is called here on the IO thread, before the main-thread onComplete below
                // calls onPause.
                listener.onStop();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {
                // Success and failure both clear per-run state on the main thread, so the next
                // start begins fresh.
                sliceCompleted.clear();
                sliceErrors.put(-1, e);
                listener.onError(sliceErrors);
            }

            @Override
            public void onComplete() {
                sliceCompleted.clear();
                sliceErrors.clear();
                listener.onPause();
            }
        });
    }

    public interface SliceCallback {
        void onSliceResult(boolean success, Throwable e, int slice);
    }

    public void setCallback(SliceCallback callback) {
        this.callback = callback;
    }

    public void startAllSlices() {
        for (int i = 0; i < sliceCount; i++) {
            startSlice(i);
        }
    }

    public void startSlice(final int position) {
        new StringBuilder().append("开始下载第").append(position).append("个分片");
        TaskListener taskListener = new TaskListener() {
            @Override
            public void onChunk(long totalReadBytes, long totalBytes, int slice) {
                // Records this slice's running total, then adds up all slices. The task total
                // therefore includes bytes kept from earlier runs.
                sliceBytes.put(slice, totalReadBytes);

                long actual = 0;
                for (Long bytes : sliceBytes.values()) {
                    actual += bytes;
                }

                // The first update with bytes opens a speed window, and the first update at least
                // 1000 ms later closes it. Example: 10000 bytes at opening and 260000 bytes after
                // 1250 ms give 250000 / 1250 = 200 bytes per millisecond, which is passed on as
                // the speed. Both fields then reset to 0, so the next update opens a new window.
                if (lastBytes > 0 && lastTime > 0) {
                    long delay = SystemClock.elapsedRealtime() - lastTime;
                    if (delay >= 1000) {
                        float delta = actual - lastBytes;
                        onProgress(delta / delay);
                        lastBytes = lastTime = 0;
                    }
                } else if (lastTime == 0 && actual > 0) {
                    lastTime = SystemClock.elapsedRealtime();
                    lastBytes = actual;
                }

                // The total is posted to the main thread on every update, measured against the
                // whole file's source size.
                Observable.just(actual).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long progress) {
                        listener.onTimeUpdate(progress, downloadFile.getSourceSize());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onStart() {
                if (!startNotified) {
                    startNotified = true;
                    listener.onStart();
                }
            }

            @Override
            public void onStateChanged(int slice) {
                new StringBuilder().append("FanOutDownloadMachine onSavedInIoThread-->slice : ").append(slice);
            }

            @Override
            public void onRetry(int slice) {
                new StringBuilder().append("FanOutDownloadMachine onComplete-->slice : ").append(slice);
                // On success the slice is reported, marked done, and the task is checked for
                // completion.
                if (callback != null) {
                    callback.onSliceResult(true, null, slice);
                }
                sliceCompleted.put(slice, true);
                checkCompletion(true);
            }

            @Override
            public void onErrorCode(Throwable e, int slice) {
                new StringBuilder().append("FanOutDownloadMachine onError-->slice : ").append(slice).append(", ").append(e);
                if (callback != null) {
                    callback.onSliceResult(false, e, slice);
                }

                // Each error is kept so that the final onError carries every failed slice.
                sliceErrors.put(slice, e);
                sliceCompleted.put(slice, false);
                checkCompletion(false);
            }

            @Override
            public void onProgress(float speedKb) {
                new StringBuilder().append("FanOutDownloadMachine onSpeed: ").append(speedKb).append("KB/s");
                listener.onProgress(speedKb);
            }
        };
        setListener(taskListener, position);

        Range slice = slices.get(position);
        DownloadSliceInfo sliceInfo = sliceInfoMap.get(position);
        // Bounds are read from the slice info on each start, so a split made by this run's probe
        // and a stored split both apply. downloadedSize is not touched here.
        slice.setStartOffset(sliceInfo.getStartSize());
        slice.setEndOffset(sliceInfo.getEndSize());
        slice.setTotalSize(sliceInfo.getTotalSize());
        // Only the last slice asks for an open-ended range, so it reads to the end of the file
        // whatever endOffset holds.
        slice.setOpenEnded(position == sliceCount - 1);
        slice.setCancelled(false);

        // This task is the ProgressCallback given to the HTTP client for this slice, and its
        // onProgress override feeds onChunk.
        DownloadTask task = new DownloadTask(slice, position) {
            @Override
            public void onProgress(long readBytes, long contentLength, int slice) {
                taskListener.onChunk(readBytes, contentLength, slice);
            }
        };

        download(slice, new File(sliceInfo.getLocalPath()), task, position);
    }
}
