/*
 * Downloads a file as a single task into filePath, starting from the length already on disk.
 * start() primes the shared Range cache with the total size and the existing byte count, then
 * passes it with a DownloadTask to download(). The task samples speed and reports every progress
 * step to listener, which turns chunk, speed, retry, error and stop events into ProgressListener
 * calls. stop() cancels through the same cache, so start(), the task and stop() all act on one
 * Range instance.
 */
package app.download;

import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.model.DownloadFile;

import app.download2.DownloadTask;
import app.progress.ProgressListener;
import app.progress.TaskListener;

import java.io.File;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SimpleDownloadMachine extends DownloadMachine {

    /**
     * Shared by every run: start() resets it and hands it to the task, and stop() cancels it, so
     * it must stay the same object for the machine's lifetime.
     */
    @NonNull
    public final Range cache;

    public final String filePath;
    public final ProgressListener callback;

    public SimpleDownloadMachine(DownloadFile downloadFile, ProgressListener downloadCallback) {
        super(downloadFile);
        this.cache = new Range();
        this.filePath = downloadFile.getFilePath();
        this.callback = downloadCallback;
    }

    @Override
    public boolean start() {
        // A second start() while a download runs is refused. started is cleared again by
        // onRetry, onErrorCode and stop().
        if (started) return false;
        started = true;
        File file = new File(filePath);
        // Clears any cancellation left on the cache by an earlier stop() before the new run
        // begins.
        cache.setCancelled(false);
        // The total size is 0 when there is no DownloadFile.
        cache.setTotalSize(downloadFile != null ? downloadFile.getSourceSize() : 0);
        // Bytes already written become the starting downloaded size, so a restarted run counts
        // from the file length; File.length() returns 0 for a missing file.
        cache.setDownloadedSize(file.length());
        setListener(listener, 0);

        DownloadTask task = new DownloadTask(cache) {
            // Baseline for one speed sample; both fields at 0 mean no sample is open.
            public long speedBytes, speedTime;

            @Override
            public void onProgress(long downloadedBytes, long totalBytes, int chunkIndex) {
                // speed first holds the elapsed milliseconds since the baseline. A rate is
                // reported only once at least 1000 ms have passed, as bytes per millisecond, which
                // is about KB/s. Example: baseline 200000 bytes, 1250 ms later 450000 bytes gives
                // 250000 / 1250 = 200.0. Both fields then reset to 0, so the next call with
                // downloadedBytes > 0 opens a fresh sample. A call with 0 bytes never opens one.
                long speed = 0;
                if (speedBytes > 0 && speedTime > 0) {
                    speed = SystemClock.elapsedRealtime() - speedTime;
                    if (speed >= 1000) {
                        float fSpeed = (float) (downloadedBytes - speedBytes) / speed;
                        listener.onProgress(fSpeed);
                        speedBytes = 0;
                        speedTime = 0;
                    }
                } else if (speedTime == 0 && downloadedBytes > 0) {
                    speedTime = SystemClock.elapsedRealtime();
                    speedBytes = downloadedBytes;
                }
                // Every progress call is forwarded as chunk 0, whether or not a speed was reported
                // on this call.
                listener.onChunk(downloadedBytes, totalBytes, 0);
            }
        };
        download(cache, file, task, 0);
        return true;
    }

    public final TaskListener listener = new TaskListener() {
        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onChunk(long totalDownloadedBytes, long totalBytes, int chunkIndex) {
            // callback.onTimeUpdate goes through the Schedulers.io() and AndroidSchedulers.mainThread() schedulers rather
            // than being called directly. onError ignores failures.
            Observable<Long> obs = Observable.just(totalDownloadedBytes);
            obs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            callback.onTimeUpdate(totalDownloadedBytes, totalBytes);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }
                    });

        }

        @Override
        public void onRetry(int taskId) {
            // Clearing started lets start() be called again, resuming from the file length.
            started = false;
            callback.onPause();
        }

        @Override
        public void onErrorCode(Throwable t, int taskId) {
            started = false;
            // The error is delivered as a one-entry array keyed by taskId.
            SparseArray<Throwable> errors = new SparseArray<>(1);
            errors.put(taskId, t);
            callback.onError(errors);
        }

        @Override
        public void onStateChanged(int taskId) { // single task, taskId là 0
            callback.onStop();
        }

        @Override
        public void onProgress(float speedKBs) {
            new StringBuilder().append("SimpleDownloadMachine onSpeed: ").append(speedKBs).append("KB/s");
            callback.onProgress(speedKBs);
        }
    };

    @Override
    public void prepare() {

    }

    @Override
    public boolean isRangeSupported() {
        // Always false, and prepare() above is empty, so this machine has no sliced phase to
        // prepare.
        return false;
    }

    @Override
    public void stop() {
        // started is cleared first, so a failure in cancel() cannot keep start() refused. Errors
        // from cancel() are swallowed.
        started = false;
        try {
            cache.cancel();
        } catch (Exception ignored) {

        }
    }
}
