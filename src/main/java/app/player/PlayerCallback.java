/*
 * Receives MusicPlayer's events on the main thread and supplies the Playlist checked when a track
 * completes.
 */
package app.player;

import com.drasavik.vidtubeapp.musicplayer.Playlist;

public interface PlayerCallback {
    void onBuffering(int i);

    void onComplete();

    void onError(int i, String desc);

    Playlist getPlaylist();

    void onPlay();

    void onPlayingChanged(boolean z);

    void onProgress(int i);

    void onResume();

    void onStart();

    void onStopped();
}
