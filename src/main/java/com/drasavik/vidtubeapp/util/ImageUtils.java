/*
 * Provides two image helpers. One pulls a single color from a bitmap in the background with the
 * Palette library. The other loads a MusicFile's cover into an ImageView through ImageLoader,
 * choosing among several possible sources.
 */
package com.drasavik.vidtubeapp.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.RequestListener;
import com.drasavik.vidtubeapp.model.MusicFile;

import app.imageload.ImageLoader;

import java.util.List;

public class ImageUtils {

    public interface ColorCallback {
        void onColor(int color);
    }

    public static void extractDominantColor(Bitmap bitmap, ColorCallback callback) {
        if (callback == null) {
            return;
        }

        // Palette is capped at two colors and generated asynchronously. The callback fires later,
        // and never when no swatch is found or when the callback is null.
        Palette.Builder builder = new Palette.Builder(bitmap);
        builder.maximumColorCount(2);
        builder.generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                List<Palette.Swatch> swatches = palette.getSwatches();
                if (swatches.size() == 0) {
                    return;
                }

                // Whichever swatch getSwatches lists first is reported; no ranking by population
                // is applied here.
                Palette.Swatch swatch = swatches.get(0);
                int color = swatch.getRgb();
                callback.onColor(color);
            }
        });

    }

    public static void loadCover(ImageView imgView, MusicFile musicFile, int resId) {
        loadCoverWithListener(imgView, musicFile, resId, null);
    }

    /**
     * Prefers a non-empty cover URL, then a parsed album URI, then null. resId is passed along in
     * every branch. musicFile must not be null, while the listener may be, as loadCover passes
     * null.
     */
    public static void loadCoverWithListener(ImageView imgView, MusicFile musicFile, int resId,
                                             RequestListener<Bitmap> listener) {
        if (!TextUtils.isEmpty(musicFile.getCoverUrl())) {
            ImageLoader.loadImageWithListener(imgView, musicFile.getCoverUrl(), resId, listener);
        } else if (!TextUtils.isEmpty(musicFile.getAlbumUri())) {
            ImageLoader.loadImageWithListener(imgView, Uri.parse(musicFile.getAlbumUri()),
                    resId, listener);
        } else {
            ImageLoader.loadImageWithListener(imgView, (Object) null,
                    resId, listener);
        }
    }


}
