package app.download;

import com.drasavik.vidtubeapp.model.DownloadFile;

import app.progress.ProgressListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tải lần lượt từng part, part này tải xong mới tải part tiếp theo.
 * Khi prepare() được gọi thì tải luôn tất cả các part còn lại.
 */
public class RetryDownloadMachine extends SlicedDownloadTask {
    public final AtomicBoolean done = new AtomicBoolean(false);
    public int currentIndex = 0;

    public RetryDownloadMachine(DownloadFile downloadFile, ProgressListener callback) {
        super(downloadFile, callback);
    }

    @Override
    public void prepare() {
        if (done.get()) return;
        // Before the size probe answers, the slices have no byte ranges; once it does,
        // startAllSlices() runs them all in parallel.
        if (currentIndex == sliceCount - 1 || downloadFile.getSourceSize() <= 0) { // id cuối cùng, ko ảnh hg gì
            done.set(true);
            return;
        }
        // done is set before the callback is removed, so a late onSliceResult returns early
        // instead of also advancing currentIndex.
        done.set(true);
        setCallback(null); // xoá bỏ lắng nghe, tải song song các id còn lại
        // Starts every slice after currentIndex. With sliceCount 4 and currentIndex 1, slices 2
        // and 3 start.
        while (currentIndex < sliceCount - 1) {
            startSlice(++currentIndex);
        }
    }

    @Override
    public boolean isRangeSupported() {
        return done.get();
    }

    @Override
    public void startAllSlices() {
        if (done.get()) {
            setCallback(null);
            super.startAllSlices();
        } else {
            // Slices before currentIndex finished in an earlier run; start() cleared their marks.
            for (int i = 0; i < currentIndex; i++) sliceCompleted.put(i, true);
            setCallback(chunkListener);
            startSlice(currentIndex);
        }
    }

    public final SliceCallback chunkListener = new SliceCallback() {
        @Override
        public void onSliceResult(boolean success, Throwable t, int taskId) {
            if (done.get()) return;
            // A failed slice stops the chain. startAllSlices() restarts from currentIndex.
            if (success && currentIndex < sliceCount - 1) {
                startSlice(++currentIndex);
            }
        }
    };
}
