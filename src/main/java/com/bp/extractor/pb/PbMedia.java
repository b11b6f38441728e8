/*
 * Mutable media record on top of BaseMedia; each getter returns a public field that the matching
 * setter writes, so callers can fill it field by field and read it back through the media
 * interfaces.
 */
package com.bp.extractor.pb;

import com.bp.extractor.BaseMedia;

public class PbMedia extends BaseMedia {

    public String title;
    public String cover;
    public long duration;
    public int width;
    public int height;
    public String mimeType;
    /**
     * Read by getDownloadUrl and written by setDownloadUrl, so both names refer to this one field.
     */
    public String url;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    /**
     * Always reports mp4 whatever mimeType or url hold, so anything building a file name from it
     * gets that extension even when the stored MIME type differs.
     */
    @Override
    public String getExt() {
        return "mp4";
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void setDownloadUrl(String url) {
        this.url = url;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Prints only duration, size, MIME type and URL; title and cover are left out of log output.
     */
    @Override
    public String toString() {
        return "TwitterMedia{" +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", mimeType='" + mimeType + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
