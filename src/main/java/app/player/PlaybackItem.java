/*
 * Holds the state of one load of a MusicFile: the source details set by resolveSource, plus
 * duration, position, buffer percent and speed. It also carries the playing, error and request
 * flags that MusicPlayer reads and sets. Each instance gets a random uuid, which MusicPlayer
 * compares to decide whether an item is still current.
 */
package app.player;

import com.drasavik.vidtubeapp.model.MusicFile;

import java.util.UUID;

public class PlaybackItem {
    public int bufferPercent;
    public int duration;
    public long elapsedMs;
    public MusicFile file;
    /**
     * Defaults to true, so a newly loaded item starts as soon as it is prepared unless a pause or
     * stop clears it first.
     */
    public boolean autoPlay = true;
    public boolean playing;
    public boolean playRequested;
    public boolean error;
    public String sourceUrl;
    public int position;
    /**
     * Counts ticker passes made while playing, not plays of the file.
     */
    public int playCount;
    /**
     * Playback rate; stays 1.0 until it is read from or written to the MediaPlayer on API 23 and
     * later.
     */
    public float speed = 1.0f;
    public String sourceType;
    /**
     * Fixed per instance, so two items for the same file still differ and a reload makes older
     * items stale.
     */
    public final String uuid = UUID.randomUUID().toString();
    public String uriStr;

    public PlaybackItem(MusicFile file) {
        this.file = file;
    }

    public MusicFile getFile() {
        return this.file;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setElapsed(long ms) {
        this.elapsedMs = ms;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setPlayRequested(boolean playRequested) {
        this.playRequested = playRequested;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPosition() {
        return this.position;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isError() {
        return this.error;
    }

    public boolean isPlayRequested() {
        return this.playRequested;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setBufferPercent(int percent) {
        this.bufferPercent = percent;
    }

    public int getBufferPercent() {
        return this.bufferPercent;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }
}
