/*
 * Holds one playlist shared through a process-wide instance. playAt fills videoFiles via
 * replaceList, records the start index and source, and opens the player screen. next, previous,
 * select and removeAt then move currentIndex within that list. updateDuration writes a newly
 * learned duration into the current item and its cached and downloaded copies, and removeAt posts
 * bus events when the current item changes.
 */
package app.playlist;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.library.cache.CacheEvents;
import app.library.cache.DownloadCache;
import app.library.cache.LocalMediaCache;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.player.VideoPlayerActivity;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.videoplayer.BpVideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {
    /**
     * Final and mutated in place; getVideoFiles returns this same list, so outside changes alter
     * the playlist.
     */
    public final @NonNull
    List<VideoFile> videoFiles;

    public String source;
    /**
     * Not bounds-checked when playAt sets it; getCurrentFile returns null whenever it falls
     * outside the list.
     */
    public int currentIndex;


    /**
     * The instance is created when Holder is first touched, which happens on the first getInstance
     * call.
     */
    public static final class Holder {
        public final static PlaylistManager instance = new PlaylistManager();

        public static PlaylistManager getInstance() {
            return instance;
        }
    }

    public PlaylistManager() {
        videoFiles = new ArrayList<>();
    }


    public static PlaylistManager getInstance() {
        return PlaylistManager.Holder.getInstance();
    }

    //  <editor-fold defaultstate="collapsed" desc=" Play Method ">

    public void play(Activity activity, List<VideoFile> files, int index, String source) {
        playAt(activity, files, index, source, true);
    }

    /**
     * @param activity Current Activity
     * @param files    A New List
     * @param index    Video Index
     * @param source   Video Source
     * @param newList  Replace each file with its cached copy when one exists
     */
    public void playAt(Activity activity, List<VideoFile> files, int index, String source, boolean newList) {
        // replaceList ignores a null or empty list, so the previous playlist stays and, if
        // non-empty, still opens at the given index.
        replaceList(files, newList);

        if (videoFiles.isEmpty()) {
            return;
        }

        this.currentIndex = index;
        this.source = source;

        ActivityNavigator.startActivity(activity, VideoPlayerActivity.class);
    }

    public void pause(BpVideoPlayerView playerView) {
        if (playerView != null && playerView.mediaPlayer != null && playerView.canPause()) {
            playerView.setOnPaused(true);
            playerView.pausePlayback();
        }
    }

    public void resume(BpVideoPlayerView playerView) {
        if (playerView != null && playerView.mediaPlayer != null) {
            playerView.setOnPaused(false);

            if (playerView.isPaused()) {
                playerView.resumePlayback();
            }
        }
    }
    //  </editor-fold>

    public void updateDuration(long duration) {
        MediaItem file = getCurrentFile();

        // Fills the duration once: it skips when there is no current item, when the new value is
        // 0, or when a positive duration is already stored.
        if (file == null || duration == 0 || file.getDuration() > 0) {
            return;
        }

        file.setDuration(duration);

        // The local-cache copy is only set here, while the completed download record is also
        // passed to updateFile and followed by a change notification.
        MediaItem video = LocalMediaCache.getInstance().getVideo(file.getId());

        if (video != null) {
            video.setDuration(duration);
        }

        DownloadFile fileDuration = DownloadCache.getInstance().findCompleted(file.getId());

        if (fileDuration != null) {
            fileDuration.setDuration(duration);
            DownloadCache.getInstance().updateFile(fileDuration);
            CacheEvents.notifyVideoChanged();
        }
    }

    public void removeAt(BpVideoPlayerView playerView, int index) {
        if (videoFiles.isEmpty() || index < 0 || index >= videoFiles.size())
            return;

        // Remembers the current item before removal so it can tell afterwards whether the
        // selection moved to another item.
        MediaItem currentFile = getCurrentFile();
        videoFiles.remove(index);

        // Keeps the index on the same item: with 3 items and current 2, removing 0 gives current
        // 1. Removing the current last item clamps to the new end, and emptying the list leaves
        // -1.
        if (currentIndex > index) {
            currentIndex--;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= videoFiles.size()) {
            currentIndex = videoFiles.size() - 1;
        }

        MediaItem file = getCurrentFile();

        boolean differentItem = currentFile == null || file == null
                || !currentFile.getId().equals(file.getId());

        // An emptied list posts video_start_play. Otherwise an event is posted only if the current
        // item changed, and then playerView must be non-null because its playing state chooses
        // start or stop.
        if (videoFiles.isEmpty()) {
            LiveEventBus.get("video_start_play").post("");
        } else if (differentItem) {
            if (playerView.isPlaying()) {
                LiveEventBus.get("video_start_play").post("");
            } else {
                LiveEventBus.get("video_stop").post("");
            }
        }
    }

    public final VideoFile getFileAt(int index) {
        if (!videoFiles.isEmpty() && index >= 0 && index < videoFiles.size())
            return videoFiles.get(index);
        return null;
    }

    public VideoFile select(int position) {
        // Sets currentIndex only for an in-range position; otherwise it returns null and leaves
        // the index unchanged.
        VideoFile file = PlaylistManager.getInstance().getFileAt(position);
        if (file == null) {
            return null;
        }

        this.currentIndex = position;

        return file;
    }

    public VideoFile getCurrentFile() {
        return getFileAt(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public @NonNull
    List<VideoFile> getVideoFiles() {
        return videoFiles;
    }

    public boolean isEmpty() {
        return videoFiles.isEmpty();
    }

    public VideoFile next() {
        if (videoFiles.isEmpty())
            return null;
        // Wraps around: with 3 items, index 2 moves to 0.
        currentIndex = ((currentIndex + 1) % videoFiles.size());
        return getFileAt(currentIndex);
    }

    public VideoFile previous() {
        if (videoFiles.isEmpty()) {
            return null;
        }
        // Wraps the other way: index 0 moves to the last item.
        --currentIndex;
        if (currentIndex < 0) {
            currentIndex = videoFiles.size() - 1;
        }

        return getFileAt(currentIndex);
    }

    public void clear() {
        videoFiles.clear();
        currentIndex = 0;
    }

    public final void replaceList(List<VideoFile> files, boolean newList) {
        if (files == null || files.isEmpty()) {
            return;
        }

        videoFiles.clear();

        // Without newList, the given objects are added unchanged.
        if (!newList) {
            videoFiles.addAll(files);
        } else {
            for (VideoFile file : files) {
                VideoFile dbFile = LocalMediaCache.getInstance().getVideo(file.getId());

                if (dbFile != null) {
                    videoFiles.add(dbFile);
                } else {
                    videoFiles.add(file);
                }
            }
        }
    }
}
