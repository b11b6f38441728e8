/*
 * Computes the app's directory paths once, when the class is first loaded. They sit under two
 * roots: the app-specific external files directory for downloads, caches and private media, and a
 * folder under the public Downloads directory for user-visible music and video. createDirs makes
 * any that are missing, and isScopedStorage reports whether scoped storage rules apply.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.brarinex.base.AppThread;

import java.io.File;

public class StoragePaths {

    public static String getStorageRoot(Context context){
        String baseDir = null;
        try{
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception is caught and the path is built by hand below.
            baseDir = context.getExternalFilesDir("").getAbsolutePath();
        }catch(Exception ignored){}

        if(baseDir == null){
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Android" + File.separator + "data"
                    + File.separator + "com.drasavik.vidtubeapp" + File.separator + "files";
        }
        return baseDir;
    }

    // 应用私有目录用于内部操作
    public static final String rootDir = getStorageRoot(AppThread.getMainContext()) + File.separator;
    /**
     * Every path ends with a separator, so callers can append a file name directly.
     */
    public static final String musicDownloadDir = rootDir + "downloads" + File.separator + "music" + File.separator;
    public static final String videoDownloadDir = rootDir + "downloads" + File.separator + "video" + File.separator;

    public static String itemCacheDir = rootDir + "item_cache" + File.separator;
    public static String itemCacheImgDir = rootDir + "item_cache" + File.separator + "img" + "/";

    public static final String privateVideoDir = rootDir + "privates" + File.separator + "video" + File.separator;
    public static final String privateMusicDir = rootDir + "privates" + File.separator + "music" + File.separator;


    // 公开目录用于用户可见和操作
    public static final String publicRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "VortexAI" + File.separator;
    public static final String publicMusicDir = publicRootDir + "music" + File.separator;
    public static final String publicVideoDir = publicRootDir + "video" + File.separator;


    public static void createDirs() {
        String[] dirs = new String[]{
                musicDownloadDir,
                videoDownloadDir,
                itemCacheDir,
                itemCacheImgDir,

                privateVideoDir,
                privateMusicDir,

                publicRootDir,
                publicMusicDir,
                publicVideoDir,

        };
        for (String dir : dirs) {
            File f = new File(dir);
            if (!f.exists()) {
                // mkdirs also creates missing parent directories, so the order of the list does
                // not matter.
                f.mkdirs();
            }
        }
    }


    public static boolean isScopedStorage() {
        // True only on Android 11 and later when the app has not kept legacy external storage
        // access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy();
    }

}
