/*
 * Tracks one music or video download. It wraps the media item, decides where the finished file
 * goes, and keeps six slice records whose files hold partial data. newDownloadFile fills the
 * paths, base URL and slices; setMachineStyle then decides whether initDownloadedSize counts bytes
 * from one file (1) or from summed slices (2, 3). Most getters delegate to whichever media item is
 * set, music first, and the time and size setters copy their values into that item. Two instances
 * are equal when their download ids match.
 */
package com.drasavik.vidtubeapp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.util.FileUtils;
import com.drasavik.vidtubeapp.util.StoragePaths;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadFile implements Serializable {

    @NonNull
    private final HashMap<Integer, DownloadSliceInfo> sliceInfoMap = new HashMap<>();
    @NonNull
    private final String downloadId;
    private long sourceSize;
    private long downloadedSize;

    private String resultPath;// no suffix
    private String baseUrl;// scheme+host

    private MusicFile musicFile;
    private VideoFile videoFile;

    /**
     * 1 means a single target file and 2 or 3 a sliced download, as read by initDownloadedSize;
     * any other value counts nothing.
     */
    private int machineStyle;

    private long addTime;
    private long downloadTime;

    private float speed;

    public DownloadFile(@NonNull String downloadId) {
        this.downloadId = downloadId;
        this.resultPath = null;
    }

    /**
     * Returns null unless the item's type is 1 (music) or 2 (video). The item must then be a
     * MusicFile or a VideoFile respectively, or the cast throws ClassCastException.
     */
    public static DownloadFile newDownloadFile(MediaItem mediaItem) {
        int mediaType = mediaItem.getMediaType();
        if (mediaType == 1 || mediaType == 2) {
            DownloadFile downloadFile = new DownloadFile(mediaItem.getId());
            // The title is cut to 150 bytes and then sanitized, and the id is appended, so items
            // with matching titles still get distinct paths.
            String saveName = FileUtils.sanitizeFileName(FileUtils.truncateToBytes(mediaItem.getTitle(), 150));
            if (mediaType == 1) {
                downloadFile.resultPath = StoragePaths.publicMusicDir + saveName + "_" + mediaItem.getId();
                downloadFile.musicFile = (MusicFile) mediaItem;
            } else {
                downloadFile.resultPath = StoragePaths.publicVideoDir + saveName + "_" + mediaItem.getId();
                downloadFile.videoFile = (VideoFile) mediaItem;
            }
            // A locked item keeps a file path it already has; every other item gets the result
            // path plus its format, so a resultPath ending _abc with format mp4 becomes
            // ..._abc.mp4.
            if (!mediaItem.isLocked() || TextUtils.isEmpty(mediaItem.getFilePath())) {
                mediaItem.setFilePath(downloadFile.resultPath + "." + mediaItem.getFormat());
            }
            try {
                String downloadUrl = mediaItem.getDownloadUrl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    URL url = new URL(downloadUrl);
                    downloadFile.baseUrl = url.getProtocol() + "://" + url.getHost() + "/";
                }
            } catch (MalformedURLException ignore) {
            }
            // Six slices are always created, each with its own local path built from the download
            // id and index.
            for (int i = 0; i < 6; i++) {
                downloadFile.sliceInfoMap.put(i, new DownloadSliceInfo(downloadFile.getDownloadId(), mediaType, i));
            }
            return downloadFile;
        } else {
            return null;
        }
    }

    public final void applyTimesToMediaItem() {
        if (musicFile != null) {
            musicFile.setAddTime(addTime);
            musicFile.setDownloadTime(downloadTime);
        } else if (videoFile != null) {
            videoFile.setAddTime(addTime);
            videoFile.setDownloadTime(downloadTime);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only the download id counts, matching hashCode; other object types fall back to
        // identity.
        if (obj instanceof DownloadFile) {
            return TextUtils.equals(((DownloadFile) obj).getDownloadId(), downloadId);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return downloadId.hashCode();
    }

    public long getAddTime() {
        return addTime;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCoverUrl() {
        return musicFile != null ? musicFile.getCoverUrl() : videoFile != null ? videoFile.getCoverUrl() : null;
    }

    @NonNull
    public String getDownloadId() {
        return downloadId;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public String getDownloadUrl() {
        return musicFile != null ? musicFile.getDownloadUrl() : videoFile != null ? videoFile.getDownloadUrl() : null;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDuration() {
        return musicFile != null ? musicFile.getDuration() : videoFile != null ? videoFile.getDuration() : 0;
    }

    public String getFilePath() {
        return musicFile != null ? musicFile.getFilePath() : videoFile != null ? videoFile.getFilePath() : null;
    }

    public String getFormat() {
        return musicFile != null ? musicFile.getFormat() : videoFile != null ? videoFile.getFormat() : null;
    }

    public int getMachineStyle() {
        return machineStyle;
    }

    /**
     * Derived from which item is set rather than stored: 1 for music, 2 for video, -1 for neither.
     */
    public int getMediaType() {
        return musicFile != null ? 1 :
                videoFile != null ? 2 : -1;
    }

    public MusicFile getMusicFile() {
        return musicFile;
    }

    public String getResultPath() {
        return resultPath;
    }

    @NonNull
    public HashMap<Integer, DownloadSliceInfo> getSliceInfoMap() {
        return sliceInfoMap;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTitle() {
        return musicFile != null ? musicFile.getTitle() : videoFile != null ? videoFile.getTitle() : null;
    }

    public VideoFile getVideoFile() {
        return videoFile;
    }

    /**
     * Recomputes progress from disk. For example, with style 2 and slice files of 100 and 250
     * bytes present and the rest missing, downloadedSize becomes 350. Slices without a path or a
     * file add nothing, and other styles leave 0.
     */
    public void initDownloadedSize() {
        this.downloadedSize = 0;
        if (machineStyle == 1) {
            // single file: use the target file's length
            String filePath = getFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                File downloadFile = new File(filePath);
                if (downloadFile.exists()) {
                    downloadedSize = downloadFile.length();
                }
            }
        } else if (machineStyle == 2 || machineStyle == 3) {
            // sliced download: sum up the slice files
            for (DownloadSliceInfo sliceInfo : sliceInfoMap.values()) {
                if (!TextUtils.isEmpty(sliceInfo.getLocalPath())) {
                    File sliceFile = new File(sliceInfo.getLocalPath());
                    if (sliceFile.exists()) {
                        downloadedSize = downloadedSize + sliceFile.length();
                    }
                }
            }
        }
    }

    public boolean invalidBaseUrl() {
        // startsWith("http") accepts both http and https.
        return TextUtils.isEmpty(baseUrl) || !baseUrl.startsWith("http");
    }

    public boolean isLocked() {
        return musicFile != null ? musicFile.isLocked() : videoFile != null ? videoFile.isLocked() : false;
    }

    /**
     * applyTimesToMediaItem writes both addTime and downloadTime, so the other time is copied
     * again as it currently stands here.
     */
    public void setAddTime(long addTime) {
        this.addTime = addTime;
        applyTimesToMediaItem();
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
        applyTimesToMediaItem();
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Duration has no field here; with no media item set, the value is dropped.
     */
    public void setDuration(long duration) {
        if (musicFile != null) {
            musicFile.setDuration(duration);
        } else if (videoFile != null) {
            videoFile.setDuration(duration);
        }
    }

    public void setMachineStyle(int machineStyle) {
        this.machineStyle = machineStyle;
    }

    /**
     * Items that are neither music nor video are ignored. Setting an item of the other type leaves
     * the first one in place, and the getters then prefer music.
     */
    public void setMediaItem(MediaItem mediaItem) {
        if (mediaItem instanceof MusicFile) {
            this.musicFile = (MusicFile) mediaItem;
        } else if (mediaItem instanceof VideoFile) {
            this.videoFile = (VideoFile) mediaItem;
        }
    }

    /**
     * Also updates the media item's size so that both stay in step.
     */
    public void setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
        if (musicFile != null) {
            musicFile.setSize(sourceSize);
        } else if (videoFile != null) {
            videoFile.setSize(sourceSize);
        }

    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
