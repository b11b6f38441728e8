/*
 * Holds one Instagram video version with its URL, size in pixels, caption title, id, duration and
 * cover. getMimeType is not overridden and returns "", while getExt always reports "mp4". Equality
 * depends on the id alone, and InstagramParser relies on this when it uses list.contains to skip
 * repeated versions.
 */
package com.bp.extractor.instagram;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bp.extractor.BaseMedia;

public class InstagramMedia extends BaseMedia {
    String url;
    int height;
    int width;
    String title;
    String id;
    long duration;

    String cover;

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The argument is cast without a type check, so it must be a non-null InstagramMedia.
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(id, ((InstagramMedia) obj).getId());
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    @Override
    public String getExt() {
        // Fixed, whatever the actual format of the URL.
        return "mp4";
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public void setDownloadUrl(String url) {
        this.url = url;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "InstagramMedia{" +
                "url='" + url + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", title='" + title + '\'' +
                ", id='" + id + '\'' +
                ", duration=" + duration +
                ", cover='" + cover + '\'' +
                '}';
    }
}
