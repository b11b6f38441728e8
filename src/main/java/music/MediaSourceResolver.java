package music;

import android.text.TextUtils;
import android.widget.ImageView;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.musicplayer.Playlist;

import java.io.File;

import settings.PlayerSettings;

/**
 * Music player helpers: where a track plays from, the cover size of the player screen, and the
 * icon and label of each play mode.
 */
public class MediaSourceResolver {

    public interface CoverCallback {
        void onResolved();
    }

    /**
     * "p" when the track has no file on disk but a URL, so it is streamed; "l" otherwise (the file
     * at getFilePath is played).
     */
    public static String resolveSourceType(MusicFile file) {
        String path = file.getFilePath();
        boolean onDisk = !TextUtils.isEmpty(path) && new File(path).isFile();
        return !onDisk && !TextUtils.isEmpty(file.getDownloadUrl()) ? "p" : "l";
    }

    /**
     * Once the cover view is laid out, stores its square side (the smaller of its width and
     * height) in PlayerSettings.coverSize, then calls back on the main thread.
     */
    public static void resolveCover(final ImageView cover, final CoverCallback callback) {
        cover.post(new Runnable() {
            @Override
            public void run() {
                if (PlayerSettings.coverSize <= 0) {
                    int width = cover.getWidth();
                    int height = cover.getHeight();
                    PlayerSettings.coverSize = height > 0 ? Math.min(width, height) : width;
                }
                callback.onResolved();
            }
        });
    }

    public static int getPlayModeIcon(int mode) {
        switch (mode) {
            case Playlist.PLAY_MODE_SHUFFLE:
                return R.drawable.icon_play_mode_shuffle;
            case Playlist.PLAY_MODE_ORDER:
                return R.drawable.icon_play_mode_order;
            case Playlist.PLAY_MODE_SINGLE:
                return R.drawable.icon_play_mode_single;
            default:
                return R.drawable.icon_play_mode_loop;
        }
    }

    public static int getPlayModeStringRes(int mode) {
        switch (mode) {
            case Playlist.PLAY_MODE_SHUFFLE:
                return R.string.play_mode_shuffle;
            case Playlist.PLAY_MODE_ORDER:
                return R.string.play_mode_order;
            case Playlist.PLAY_MODE_SINGLE:
                return R.string.play_mode_single;
            default:
                return R.string.play_mode_loop;
        }
    }
}
