package app.download;

import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.model.DownloadFile;

import app.download2.DownloadTask;
import app.progress.ProgressListener;
import app.progress.TaskListener;
import f2.k_2;
import f2.r_2;

import java.io.File;

public class SimpleDownloadMachine extends DownloadMachine {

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
        // A second start() while a download runs is refused. running is cleared again by
        // onComplete, onError and stop().
        if (running) return false;
        running = true;
        File file = new File(filePath);
        cache.setActive(true);
        // Without a DownloadFile the total length is 0.
        cache.setTotalLength(downloadFile != null ? downloadFile.getSourceSize() : 0);
        // Resumes from what is already on disk. File.length() is 0 when the file does not exist
        // yet.
        cache.setDownloadedLength(file.length());
        cache.setCompleted(false);
        // The listener and the task both use id 0, the only task this machine runs.
        setTaskListener(listener, 0);

        DownloadTask task = new DownloadTask(cache) {
            public long speedBytes, speedTime;

            @Override
            public void onProgress(long downloadedBytes, long totalBytes, int chunkIndex) {
                long speed = 0;
                // A speed window opens at the first progress with bytes and closes once at least
                // 1000 ms have passed. Both fields then reset, and the next progress opens a new
                // window.
                if (speedBytes > 0 && speedTime > 0) {
                    speed = SystemClock.elapsedRealtime() - speedTime;
                    if (speed >= 1000) {
                        // Bytes per millisecond, which equals kB/s. For example, 750000 bytes over
                        // 1500 ms gives 500.
                        float fSpeed = (float) (downloadedBytes - speedBytes) / speed;
                        listener.onSpeed(fSpeed);
                        speedBytes = 0;
                        speedTime = 0;
                    }
                } else if (speedTime == 0 && downloadedBytes > 0) {
                    speedTime = SystemClock.elapsedRealtime();
                    speedBytes = downloadedBytes;
                }
                listener.onProgress(downloadedBytes, totalBytes, 0);
            }
        };
        startTask(cache, file, task, 0);
        return true;
    }

    public final TaskListener listener = new TaskListener() {
        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onProgress(long totalDownloadedBytes, long totalBytes, int chunkIndex) {
            // callback.onProgress goes through the q2.a_2.b() and h2.a_2.a() schedulers rather
            // than being called directly. onError ignores failures.
            k_2<Long> obs = k_2.just(totalDownloadedBytes);
            obs.subscribeOn(q2.a_2.b())
                    .observeOn(h2.a_2.a())
                    .subscribe(new r_2<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            callback.onProgress(totalDownloadedBytes, totalBytes);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSubscribe(i2.b_2 disposable) {
                        }
                    });

        }

        @Override
        public void onComplete(int taskId) {
            // Clearing running lets start() be called again, resuming from the file length.
            running = false;
            callback.onComplete();
        }

        @Override
        public void onError(Throwable t, int taskId) {
            running = false;
            SparseArray<Throwable> errors = new SparseArray<>(1);
            errors.put(taskId, t);
            callback.onError(errors);
        }

        @Override
        public void onPartComplete(int taskId) { // single task, taskId là 0
            callback.onPartComplete();
        }

        @Override
        public void onSpeed(float speedKBs) {
            new StringBuilder().append("SimpleDownloadMachine onSpeed: ").append(speedKBs).append("KB/s");
            callback.onSpeed(speedKBs);
        }
    };

    @Override
    public void startRemaining() {

    }

    @Override
    public boolean isAllStarted() {
        return false;
    }

    @Override
    public void stop() {
        // running is cleared first, so a failure in close() cannot keep start() refused. Errors
        // from close() are swallowed.
        running = false;
        try {
            cache.close();
        } catch (Exception ignored) {

        }
    }
}
