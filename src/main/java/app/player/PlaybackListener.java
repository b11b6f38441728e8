/*
 * Callback contract through which the player reports readiness, progress, errors, play state and
 * track or mode changes to one observer.
 */
package app.player;

import com.drasavik.vidtubeapp.model.MusicFile;

public interface PlaybackListener {
    void onPrepared();
    void onProgress(int percent);
    void onError2(int errorCode, String message);
    void onPlayStateChanged(boolean isPlaying);
    boolean onTrackChanged(MusicFile musicFile);
    void onTrackIndexChanged(int trackIndex);
    void onRepeatModeChanged(int repeatMode);
    void onResumed();
    void onStopped();
}
