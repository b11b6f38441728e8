package com.drasavik.vidtubeapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Snapshots of web windows, kept in StoragePaths.itemCacheImgDir.
 */
public class ImageSaver {

    /**
     * Draws the visible part of the view; null while the view has no size yet.
     */
    public static Bitmap toBitmap(WebView webView) {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap under the given file name, replacing an older file, and returns its path;
     * null when there is no bitmap or the write fails.
     */
    public static String saveBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(StoragePaths.itemCacheImgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 80, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
