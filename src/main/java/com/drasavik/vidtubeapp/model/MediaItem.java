/*
 * Serializable description of one music or video entry, identified by id for equality and hashing.
 * It carries local-file data (path, URI, size, duration) alongside web data (download URL, cover,
 * site, source), plus times for adding, downloading and locking. getPlayingUrl picks between the
 * local path and the download URL, isLocked derives from lockTime, and isMatchSearchByKey serves
 * title search.
 */
package com.drasavik.vidtubeapp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library.cache.LocalMediaCache;

import java.io.Serializable;

public class MediaItem implements Serializable {

    /**
     * Fixed so that stored serialized items still load after compatible changes to the class;
     * changing it makes existing serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 4836724034834594448L;

    @NonNull
    private String id;
    private String title;
    private String format;
    private String uriStr;
    private String filePath;
    private long size;
    private long duration;
    private boolean isLocal;

    private String downloadUrl;
    private long lockTime;
    private long addTime;
    private long downloadTime;
    private String webSite;
    private String webSource;
    private String coverUrl;

    /**
     * Final and set only by the constructors; DownloadFile treats 1 as music and 2 as video.
     */
    private final int mediaType;

    public MediaItem(@NonNull String id, int mediaType) {
        this(id, false, mediaType);
    }

    public MediaItem(@NonNull String id, boolean isLocal, int mediaType) {
        this.id = id;
        this.isLocal = isLocal;
        this.mediaType = mediaType;
        // Local items are tagged with the web source "Local"; calling setLocal later does not
        // change this tag.
        if (isLocal) {
            webSource = "Local";
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only the ids count; hashCode below stays consistent with this and returns 0 for a null
        // id.
        if (obj instanceof MediaItem) {
            return TextUtils.equals(((MediaItem) obj).getId(), id);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public long getAddTime() {
        return addTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFormat() {
        return format;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public long getLockTime() {
        return lockTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getPlayingUrl() {
        // Returns the file path when the local media cache reports a file for this id or the item
        // is local, and otherwise the remote download URL.
        return LocalMediaCache.getInstance().containsFile(id) || isLocal ? filePath : downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUriStr() {
        return uriStr;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getWebSource() {
        return webSource;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isLocked() {
        // Any positive lockTime locks the item; 0 or a negative value does not.
        return lockTime > 0;
    }

    /**
     * Case-insensitive substring test on the title, so "Live Concert" matches "CON". An empty or
     * null keyword or title returns false, and lowercasing uses the default locale.
     */
    public boolean isMatchSearchByKey(String keyword) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(title)) {
            return title.toLowerCase().contains(keyword.toLowerCase());
        }
        return false;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setWebSource(String webSource) {
        this.webSource = webSource;
    }
}
