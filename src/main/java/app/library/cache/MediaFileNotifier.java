package app.library.cache;

import android.media.MediaScannerConnection;

import com.brarinex.base.AppThread;

/**
 * Tells the media scanner about files put back into public storage, so MediaStore and other apps
 * see them.
 */
public class MediaFileNotifier {

    public static void notifyFileAdded(String path) {
        MediaScannerConnection.scanFile(AppThread.getMainContext(), new String[]{path}, null, null);
    }
}
