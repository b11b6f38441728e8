/*
 * Describes one slice of a sliced download: its inclusive byte range and the local file holding
 * its data. The file is named downloadId_index in the music or video download folder according to
 * media type, and any other type leaves localPath null.
 */
package com.drasavik.vidtubeapp.model;

import com.drasavik.vidtubeapp.util.StoragePaths;

import java.io.Serializable;

public class DownloadSliceInfo implements Serializable {

    private final String downloadId;
    private final int mediaType;
    private long startSize;
    private long endSize;
    private String localPath;

    public DownloadSliceInfo(String downloadId, int mediaType, int index) {
        this.downloadId = downloadId;
        this.mediaType = mediaType;
        if (mediaType == 1) {
            this.localPath = StoragePaths.musicDownloadDir + downloadId + "_" + index;
        } else if (mediaType == 2) {
            this.localPath = StoragePaths.videoDownloadDir + downloadId + "_" + index;
        }
    }

    public String getDownloadId() {
        return downloadId;
    }

    public long getEndSize() {
        return endSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getStartSize() {
        return startSize;
    }

    /**
     * Both ends are inclusive, so start 0 and end 99 give 100 bytes; with neither set it returns
     * 1.
     */
    public long getTotalSize() {
        return endSize - startSize + 1;
    }

    public void setEndSize(long endSize) {
        this.endSize = endSize;
    }

    public void setStartSize(long startSize) {
        this.startSize = startSize;
    }
}
