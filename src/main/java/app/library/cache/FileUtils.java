package app.library.cache;

import android.text.TextUtils;

import java.io.File;

/**
 * Clean-up after a finished download.
 */
public class FileUtils {

    /**
     * Deletes the download's leftover temp file beside the finished file at path: the file without
     * suffix that the slices are merged into before being renamed to path. The finished file
     * itself stays.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return;
        }
        File temp = new File(path.substring(0, dot));
        if (temp.isFile()) {
            temp.delete();
        }
    }
}
