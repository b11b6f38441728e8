/*
 * Turns raw progress reports into updates on a Range and forwards them through onProgress tagged
 * with the task's type. Once the Range is null or cancelled, onUpdate drops it and stops
 * forwarding.
 */
package app.download2;

import app.download.Range;
import app.progress.ProgressCallback;

public abstract class DownloadTask implements ProgressCallback {

    /**
     * Passed back as onProgress's tag; it is 0 when the one-argument constructor is used.
     */
    public final int type;
    public Range taskInfo;

    public DownloadTask(Range taskInfo) {
        this(taskInfo,0 );
    }

    public DownloadTask(Range taskInfo, int type) {
        this.taskInfo = taskInfo;
        this.type = type;
    }

    @Override
    public void onUpdate(long downloadedSize, long totalSize) {
        if (taskInfo == null || taskInfo.isCancelled()) {
            // Nulling the field makes every later call return here without checking the Range
            // again.
            taskInfo = null;
            new StringBuilder().append("downloadInfo is disposed: ").
                    append(type).append("-->").append(downloadedSize).append("-->").append(totalSize);
            return;
        }
        // A smaller reported total means the part already on disk is not counted; add it back.
        if (taskInfo.getTotalSize() > totalSize) {
            downloadedSize += taskInfo.getTotalSize() - totalSize;
        } else {
            taskInfo.setTotalSize(totalSize);
        }
        // Example: a stored total of 1000, a reported total of 600 and 100 downloaded give 500
        // against 1000; a reported total at or above the stored one replaces it.
        taskInfo.setDownloadedSize(downloadedSize);
        onProgress(downloadedSize, taskInfo.getTotalSize(), type);
    }

    public abstract void onProgress(long currentCount, long totalCount, int tag);
}
