/*
 * Wraps a MediaItem as one entry in a file transfer list and adds a per-entry id, byte counts, a
 * status, a tip text and the sharing device's name and avatar key. newTransferBean builds a
 * sending-side entry from a media item. resetReceiveParams turns an entry into a receiving-side
 * one by pushing its id onto the media item. Getters and setters that reach into the media item
 * return empty values or do nothing when it is null. Instances are Serializable, and equality
 * depends only on the id.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.util.AvatarHelper;

import java.io.Serializable;
import java.util.UUID;


public class FileTransferBean implements Serializable {

    private final MediaItem mediaItem;

    /**
     * newTransferBean sets this to 2 and resetReceiveParams sets it to 1; it stays 0 until one of
     * them runs.
     */
    private int itemStyle;

    private int status = 2;

    /**
     * Each instance gets its own random value unless setId replaces it, and equals compares only
     * this field.
     */
    private String id = UUID.randomUUID().toString();

    private long sourceSize;

    private long transferSize;

    private String tipContent;

    private String sharedDeviceName;

    /**
     * Boxed, so a caller may set it to null; it stays -1 until newTransferBean or a setter assigns
     * a key.
     */
    private Integer sharedAvatarKey = -1;

    private static final long serialVersionUID = -3180641943577198312L;

    public FileTransferBean(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Copies the media item's size into sourceSize and fills in this device's name and avatar key.
     * curItem must not be null, because getSize is called on it.
     */
    public static FileTransferBean newTransferBean(MediaItem curItem) {
        FileTransferBean newItem = new FileTransferBean(curItem);

        newItem.setSourceSize(curItem.getSize());
        newItem.setItemStyle(2);
        newItem.setSharedDeviceName(transfer.AvatarHelper.getDeviceName());

        int avatarKey = AvatarHelper.getAvatarLabel();
        newItem.setSharedAvatarKey(avatarKey);

        return newItem;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two entries with the same id are equal even if they wrap different media items, and
        // TextUtils.equals also treats two null ids as equal. Any other type falls back to
        // identity comparison.
        if (obj instanceof  FileTransferBean) {
            FileTransferBean other = (FileTransferBean) obj;
            return TextUtils.equals(other.getId(), this.id);
        }
        return super.equals(obj);
    }

    public String getCoverUrl() {
        return mediaItem != null ? mediaItem.getCoverUrl() : "";
    }

    public String getFilePath() {
        return mediaItem != null ? mediaItem.getFilePath() : "";
    }

    public String getId() {
        return id;
    }

    public int getItemStyle() {
        return itemStyle;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public int getMediaType() {
        return mediaItem != null ? mediaItem.getMediaType() : -1;
    }

    public Integer getSharedAvatarKey() {
        return sharedAvatarKey;
    }

    public String getSharedDeviceName() {
        return sharedDeviceName;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public int getStatus() {
        return status;
    }

    public String getTipContent() {
        return tipContent;
    }

    public String getTitle() {
        return mediaItem != null ? mediaItem.getTitle() : null;
    }

    public long getTransferSize() {
        return transferSize;
    }

    /**
     * Prepares this item and its media item for the receiving side.
     */
    public void resetReceiveParams() {
        this.itemStyle = 1;

        // Copies the entry's id onto the media item so both carry the same value, then clears its
        // timestamps; with no media item only the style changes.
        if (mediaItem != null) {
            // Reset media item
            mediaItem.setId(this.id); // Reset id
            mediaItem.setLocal(true); // Reset local status
            mediaItem.setLockTime(0L); // Reset lock time
            mediaItem.setDownloadTime(0L); // Reset download time
            mediaItem.setAddTime(0L); // Reset add time
        }
    }

    public void setDownloadTime(long time) {
        if (mediaItem != null) {
            mediaItem.setDownloadTime(time);
        }
    }

    public void setFilePath(String filePath) {
        if (mediaItem != null) {
            mediaItem.setFilePath(filePath);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }

    public void setSharedAvatarKey(Integer sharedAvatarKey) {
        this.sharedAvatarKey = sharedAvatarKey;
    }

    public void setSharedDeviceName(String sharedDeviceName) {
        this.sharedDeviceName = sharedDeviceName;
    }

    public void setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public void setTransferSize(long totalTransferSize) {
        this.transferSize = totalTransferSize;
    }
}
