/*
 * Music-type MediaItem that adds an artist and an album URI to the shared media fields. fromMedia
 * turns extracted media info into a new remote entry. fromVideoFile copies a video entry's fields
 * so the same item can be handled as audio.
 */
package com.drasavik.vidtubeapp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bp.extractor.interfaces.MediaInfo;

import java.io.Serializable;
import java.util.UUID;

import stats.AppEvents;

public class MusicFile extends MediaItem implements Serializable {

    private static final long serialVersionUID = -7605136103545478502L;

    private String artist;
    private String albumUri;

    public MusicFile(@NonNull String id) {
        this(id, false);
    }

    /**
     * Passes an empty id, false and -1 to MediaItem, whereas the id-taking constructors pass 1 as
     * the third argument.
     */
    public MusicFile() {
        super("", false, -1);
    }

    public MusicFile(@NonNull String id, boolean isLocal) {
        super(id, isLocal, 1);
    }

    /**
     * Uses a fresh random UUID, not the media's own id. An empty title becomes "Music_" plus the
     * current time in milliseconds, and an empty extension falls back to mp3.
     */
    public static MusicFile fromMedia(MediaInfo m, int webSource) {
        MusicFile musicFile = new MusicFile(UUID.randomUUID().toString());
        musicFile.setWebSource(AppEvents.getWebSource(webSource));
        musicFile.setTitle(TextUtils.isEmpty(m.getTitle()) ? "Music_" + System.currentTimeMillis() : m.getTitle());
        musicFile.setDuration(m.getDuration());
        musicFile.setSize(m.getSize());
        musicFile.setCoverUrl(m.getCover());
        musicFile.setFormat(TextUtils.isEmpty(m.getExt()) ? "mp3" : m.getExt());
        musicFile.setDownloadUrl(m.getDownloadUrl());
        return musicFile;
    }

    /**
     * Keeps the video's id and local flag, so both entries share one id. Artist and album URI are
     * left null.
     */
    public static MusicFile fromVideoFile(VideoFile videoFile) {
        MusicFile musicFile = new MusicFile(videoFile.getId(), videoFile.isLocal());
        musicFile.setWebSource(videoFile.getWebSource());
        musicFile.setTitle(videoFile.getTitle());
        musicFile.setDuration(videoFile.getDuration());
        musicFile.setSize(videoFile.getSize());
        musicFile.setCoverUrl(videoFile.getCoverUrl());
        musicFile.setFormat(videoFile.getFormat());
        musicFile.setDownloadUrl(videoFile.getDownloadUrl());
        musicFile.setAddTime(videoFile.getAddTime());
        musicFile.setDownloadTime(videoFile.getDownloadTime());
        musicFile.setUriStr(videoFile.getUriStr());
        musicFile.setFilePath(videoFile.getFilePath());
        return musicFile;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

}
