/*
 * Video-type MediaItem that passes 2 as the third MediaItem argument. Its factory builds a remote
 * entry from extracted media info.
 */
package com.drasavik.vidtubeapp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bp.extractor.interfaces.MediaInfo;

import java.io.Serializable;
import java.util.UUID;

import stats.AppEvents;

public class VideoFile extends MediaItem implements Serializable {

    private static final long serialVersionUID = -7166090763027715184L;

    public VideoFile(@NonNull String id) {
        this(id, false);
    }

    public VideoFile(@NonNull String id, boolean isLocal) {
        super(id, isLocal, 2);
    }

    public VideoFile() {
        super("", false, -1);
    }

    /**
     * The id given to the constructor is overwritten by a random UUID at the end, so the result
     * never keeps the media's id. An empty title becomes "Video_" plus the current time in
     * milliseconds, and an empty extension falls back to mp4.
     */
    public static VideoFile fromMedia(MediaInfo m, int webSource) {
        VideoFile videoFile = new VideoFile(m.getId());
        videoFile.setWebSource(AppEvents.getWebSource(webSource));
        videoFile.setTitle(TextUtils.isEmpty(m.getTitle()) ? "Video_" + System.currentTimeMillis() : m.getTitle());
        videoFile.setDuration(m.getDuration());
        videoFile.setSize(m.getSize());
        videoFile.setCoverUrl(m.getCover());
        videoFile.setFormat(TextUtils.isEmpty(m.getExt()) ? "mp4" : m.getExt());
        videoFile.setDownloadUrl(m.getDownloadUrl());
        videoFile.setId(UUID.randomUUID().toString());
        return videoFile;
    }
}
