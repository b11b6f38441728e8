package record;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;

import java.io.File;

import app.library.cache.CacheEvents;
import app.library.cache.LocalMediaCache;

/**
 * Records a finished transfer in the local media library, where My Video / My Music read it.
 */
public class TransferRecordHelper {

    /**
     * An item this device sent (style 2): it is already in the library; its download time was
     * just set, so the lists are told to refresh.
     */
    public static void saveVideoRecord(FileTransferBean bean, boolean success) {
        MediaItem item = bean.getMediaItem();
        if (!success || item == null) {
            return;
        }
        LocalMediaCache.getInstance().updateMedia(item);
        notifyChanged(item);
    }

    /**
     * An item this device received: the saved file joins the library and the system media store.
     * Its uri is the file's until the media scan gives the content uri.
     */
    public static void saveFileRecord(FileTransferBean bean, boolean success) {
        final MediaItem item = bean.getMediaItem();
        if (!success || item == null) {
            return;
        }
        item.setUriStr(Uri.fromFile(new File(item.getFilePath())).toString());
        if (item instanceof MusicFile) {
            LocalMediaCache.getInstance().addMusic((MusicFile) item);
        } else if (item instanceof VideoFile) {
            LocalMediaCache.getInstance().addVideo((VideoFile) item);
        }
        notifyChanged(item);
        MediaScannerConnection.scanFile(AppThread.getMainContext(), new String[]{item.getFilePath()}, null,
                (path, uri) -> {
                    if (uri != null) {
                        item.setUriStr(uri.toString());
                    }
                });
    }

    private static void notifyChanged(MediaItem item) {
        if (item instanceof MusicFile) {
            CacheEvents.notifyMusicChanged();
        } else {
            CacheEvents.notifyVideoChanged();
        }
    }
}
