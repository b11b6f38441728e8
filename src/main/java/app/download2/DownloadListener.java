/*
 * Receives byte progress, percent and completion for a download from the controller's
 * TaskCallback.
 */
package app.download2;

import com.drasavik.vidtubeapp.model.DownloadFile;

public interface DownloadListener {
    void onDownloadProgress(DownloadFile task, long downloadedSize, long totalSize);
    void onPercentChanged(DownloadFile task, float percentage);
    void onDownloadFinished(DownloadFile task);
}
