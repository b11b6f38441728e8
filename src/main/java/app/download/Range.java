/*
 * Mutable state for one byte range of a download. It holds the offsets and sizes used for the HTTP
 * Range header and the completion test, plus the subscription Disposable and a cancelled flag.
 */
package app.download;

import io.reactivex.disposables.Disposable;


public class Range {
    public long downloadedSize;
    public long totalSize;
    public Disposable disposable;
    public boolean cancelled;
    public long startOffset;
    public long endOffset;
    public boolean openEnded;

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String buildRangeHeader() {
        // Example: startOffset 333, downloadedSize 100 and endOffset 665 give "bytes=433-665".
        // With openEnded set, the result is "bytes=433-".
        long start = downloadedSize + startOffset;
        // When nothing is downloaded and no offsets are set, the result is an empty string.
        if (start <= 0 && endOffset <= 0) {
            return "";
        }
        if (openEnded || endOffset <= 0) {
            return "bytes=" + start + "-";
        }
        return "bytes=" + start + "-" + endOffset;
    }

    public void cancel() {
        // Without a Disposable this does nothing. A failure while disposing is swallowed and
        // leaves cancelled unchanged.
        if (disposable != null) {
            try {
                disposable.dispose();
                cancelled = true;
            } catch (Exception e) {
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setDisposable(Disposable disposable) {
        // A new subscription clears any earlier cancellation.
        this.cancelled = false;
        this.disposable = disposable;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
