/*
 * Base for resumable HTTP downloads of one DownloadFile, fetched range by range into local files.
 * download() looks up the TaskListener registered for a position through setListener. If the file
 * already looks complete it reports that at once. Otherwise it builds a request with
 * createBodyCall, streams the body to disk with writeToFile on IO threads, and reports start,
 * completion and errors back on the main thread. The Range passed in supplies the offsets and
 * sizes for the Range header and the completion test, and it receives the subscription's
 * Disposable so the download can be cancelled.
 */
package app.download;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.progress.ProgressCallback;
import app.progress.TaskListener;

import com.drasavik.vidtubeapp.model.DownloadFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class DownloadMachine {
    public boolean started;
    public final DownloadFile downloadFile;
    public final String downloadUrl;
    /**
     * Not final: it is passed as the Retrofit base URL each time createBodyCall builds a service.
     */
    public String baseUrl;
    /**
     * Holds one TaskListener per position. download reads the entry for its own position, so
     * setListener must run first for that position.
     */
    public final SparseArray<TaskListener> listeners = new SparseArray<>();

    public DownloadMachine(@NonNull DownloadFile downloadFile) {
        this.downloadFile = downloadFile;
        this.downloadUrl = downloadFile.getDownloadUrl();
        this.baseUrl = downloadFile.getBaseUrl();
    }

    public void download(Range range, final File file, final ProgressCallback callback, final int position) {
        long totalSize = range.getTotalSize();
        final TaskListener taskListener = listeners.get(position);
        // The completion test allows one byte of slack. With totalSize 333 and downloadedSize 332,
        // 332 + 1 >= 333 holds, so an existing file counts as done and no request is sent. A
        // totalSize of 0 means the length is unknown, and the file is always downloaded.
        if (file.exists() && (totalSize > 0 && range.getDownloadedSize() + 1 >= totalSize)) {
            // onStateChanged runs on an IO thread and onRetry on the main thread, the same threads
            // those callbacks get on the normal download path.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) {
                    taskListener.onStateChanged(position);
                    e.onNext(1);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            taskListener.onRetry(position);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable) {
                            taskListener.onErrorCode(throwable, position);
                        }
                    });
            return;
        }

        Observable<ResponseBody> call = createBodyCall(downloadUrl, file, totalSize, callback, range);
        if (call == null) {
            return;
        }
        // Disk writes stay on Schedulers.io(). Only the final callbacks move to the main thread.
        call.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .onTerminateDetach()
                .map(new Function<ResponseBody, Range>() {
                    @Override
                    public Range apply(ResponseBody response) throws IOException {
                        new StringBuilder().append("writeToDisk, position = ").append(position).append(", downloadedSize = ").append(range.getDownloadedSize()).append(", totalSize = ").append(range.getTotalSize());
                        // The write runs inside map, so an IOException thrown here becomes onError
                        // and is reported through onErrorCode.
                        writeToFile(response, file, range);
                        // This is the same completion test as the early exit, applied to the
                        // range's recorded sizes after the write.
                        if (range.getTotalSize() > 0 && range.getDownloadedSize() + 1 >= range.getTotalSize()) {
                            taskListener.onStateChanged(position);
                        }
                        return range;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Range>() {
                    @Override
                    public void onComplete() {
                        taskListener.onRetry(position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        taskListener.onErrorCode(e, position);
                    }

                    @Override
                    public void onNext(Range download) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        range.setDisposable(disposable);
                        taskListener.onStart();
                    }
                });
    }

    public final Observable<ResponseBody> createBodyCall(final String url, final File file, final long destinationSize, final ProgressCallback callback, @NonNull final Range range) {
        Observable<ResponseBody> call = null;
        // destinationSize is the range's total. A value of 0 with a file already on disk means the
        // length was never learned, so the partial file is checked before the download resumes.
        if (file.exists() && destinationSize == 0) {
            // If at least 100 KiB (102400 bytes) is already on disk, the file is kept. A first
            // request learns the content length, its body is closed unread, and a second ranged
            // request resumes from the range's offsets.
            if (file.length() >= 100 * 1024) {
                call = NetworkClient.createService(baseUrl, callback).download(url)
                        .observeOn(Schedulers.io()).flatMap(new Function<ResponseBody, ObservableSource<ResponseBody>>() {
                            @Override
                            public ObservableSource<ResponseBody> apply(ResponseBody response) {
                                range.setTotalSize(response.contentLength());
                                response.close();

                                String range1 = range.buildRangeHeader();
                                return NetworkClient.createService(baseUrl, callback).downloadRange(range1, url);
                            }
                        });
            } else {
                // Smaller partial files are discarded, and the range restarts from byte 0.
                file.delete();
                range.setDownloadedSize(0);
            }
        }

        // This default path is also taken after the small-file reset: a single ranged request
        // whose header comes from Range.buildRangeHeader.
        if (call == null) {
            String range1 = range.buildRangeHeader();
            call = NetworkClient.createService(baseUrl, callback).downloadRange(range1, url);
        }
        return call;
    }

    public abstract boolean start();

    public abstract void prepare();

    public abstract boolean isRangeSupported();

    public abstract void stop();

    public final void writeToFile(ResponseBody response, File destinationFile, Range downloadRange) throws IOException {
        RandomAccessFile file = null;
        // The write position is the file's current length, so new data is appended after whatever
        // earlier runs saved.
        long downloadedSize = destinationFile.length();
        // The total falls back to the response's Content-Length when nothing has been recorded as
        // downloaded. A total of 0 leaves the file untouched. An unknown length of -1 still goes
        // on to write.
        long totalSize = downloadRange.getDownloadedSize() > 0 ? downloadRange.getTotalSize() : response.contentLength();
        if (totalSize == 0) {
            response.close();
            return;
        }
        try {
            file = new RandomAccessFile(destinationFile, "rw");

            file.seek(downloadedSize);

            byte[] buffer = new byte[8192];
            int n;
            // When ProgressInterceptor wrapped this body, these reads are what drive the
            // ProgressCallback updates.
            while ((n = response.byteStream().read(buffer)) != -1) {
                file.write(buffer, 0, n);
            }
        } finally {
            response.byteStream().close();
            if (file != null)
                file.close();
        }
    }

    public void setListener(TaskListener listener, int position) {
        // Registering again for the same position replaces the earlier listener.
        listeners.put(position, listener);
    }
}
