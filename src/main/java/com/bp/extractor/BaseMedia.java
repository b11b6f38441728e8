/*
 * Supplies a do-nothing MediaInfo for subclasses to extend. Its getters return empty strings,
 * zero, or null for the cover, and its setters drop their arguments, so a subclass overrides only
 * the getter and setter pairs it stores. getExt is worked out from getMimeType, so a subclass that
 * overrides getMimeType also changes the extension.
 */
package com.bp.extractor;

import android.text.TextUtils;

import com.bp.extractor.interfaces.MediaInfo;

import java.io.Serializable;

public class BaseMedia implements MediaInfo, Serializable {
    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public String getExt() {
        // A null or empty mime type gives "". The video check runs before the audio check, so
        // "video/mp4" and "application/x-mpegURL" give "mp4", "audio/aac" gives "mp3", and
        // "image/jpeg" gives "".
        if (TextUtils.isEmpty(getMimeType())) {
            return "";
        }
        if (getMimeType().contains("video") || "application/x-mpegURL".equals(getMimeType())) {
            return "mp4";
        }
        if (getMimeType().contains("audio")) {
            return "mp3";
        }
        return "";
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getId() {
        return "";
    }

    public String getMimeType() {
        return "";
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public String getCover() {
        return null;
    }

    /**
     * Every setter here ignores its value, so a value passed to a subclass that does not override
     * the matching setter is lost.
     */
    public void setCover(String cover) {
    }

    public void setDownloadUrl(String url) {
    }

    public void setDuration(long duration) {
    }

    public void setExt(String ext) {
    }

    public void setHeight(int height) {
    }

    public void setId(String id) {
    }

    public void setMimeType(String mimeType) {
    }

    public void setSize(long size) {
    }

    public void setTitle(String title) {
    }

    public void setWidth(int width) {
    }
}
