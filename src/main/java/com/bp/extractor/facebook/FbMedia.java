/*
 * Holds one Facebook DASH representation, filled in by FbDashParser. setSize stores into the field
 * named bandwidth and getSize returns it, so that field holds the estimated byte size and not a
 * bit rate. setTitle and setCover are not overridden, so those values are dropped and getTitle and
 * getCover keep BaseMedia's defaults. getExt is still worked out by BaseMedia from the stored
 * mimeType.
 */
package com.bp.extractor.facebook;

import com.bp.extractor.BaseMedia;

public class FbMedia extends BaseMedia {
    /**
     * Size in bytes as estimated by parseDash, or 0 for the progressive entry added by
     * parseEmbedded.
     */
    long bandwidth;
    String BaseURL;
    int height;
    String id;
    String mimeType;
    int width;
    /**
     * Milliseconds, as set by parseDash or copied from the first DASH entry.
     */
    long duration;

    @Override
    public String getDownloadUrl() {
        return BaseURL;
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
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return bandwidth;
    }

    @Override
    public int getWidth() {
        return width;
    }


    @Override
    public void setDownloadUrl(String url) {
        BaseURL = url;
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
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    @Override
    public void setSize(long size) {
        this.bandwidth = size;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "FbMedia{" +
                "id='" + id + '\'' +
                ", bandwidth=" + bandwidth +
                ", width=" + width +
                ", height=" + height +
                ", mimeType='" + mimeType + '\'' +
                ", BaseURL='" + BaseURL + '\'' +
                '}';
    }
}
