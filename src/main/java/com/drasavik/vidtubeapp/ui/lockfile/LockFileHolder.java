/*
 * Carries the pieces of one lock operation between steps: the source and destination files, one
 * item's metadata or a list of items, a title, and the progress dialog shown meanwhile. It holds
 * no logic. Each field stays null until its setter is called, and the getters return exactly what
 * was last set. T is bounded by MediaItem so the single item and the list share one metadata type.
 */
package com.drasavik.vidtubeapp.ui.lockfile;

import android.app.ProgressDialog;

import com.drasavik.vidtubeapp.model.MediaItem;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class LockFileHolder<T extends MediaItem> implements Serializable {
    private File originFile; //源文件
    private File destFile; //目的文件名
    private ProgressDialog progressDialog;
    private T mediaItem; //元数据
    private List<T> mediaItemList;
    private String title;

    public File getDestFile() {
        return destFile;
    }

    public T getMediaItem() {
        return mediaItem;
    }

    public List<T> getMediaItemList() {
        return mediaItemList;
    }

    public File getOriginFile() {
        return originFile;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public String getTitle() {
        return title;
    }

    public void setDestFile(File destFile) {
        this.destFile = destFile;
    }

    public void setMediaItem(T mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setMediaItemList(List<T> mediaItemList) {
        this.mediaItemList = mediaItemList;
    }

    public void setOriginFile(File originFile) {
        this.originFile = originFile;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
