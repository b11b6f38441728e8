/*
 * Loads images into an ImageView or a Glide Target as Bitmaps, after first checking that the
 * Context has not been destroyed. The three ImageView wrappers all pass through the full loadImage
 * with zero width and height. That method assembles one RequestBuilder from the source type, the
 * placeholder, the cache flags, the size and the listener, then starts it. Failures during setup
 * are only logged.
 */
package app.imageload;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public class ImageLoader {

    /**
     * Images that are already in memory skip the memory cache, and the full loadImage then also
     * turns off the disk cache for them. defaultImage is boxed to an Integer, and a value of 0
     * means no placeholder.
     */
    public static void loadImage(ImageView iv, Object uri, int defaultImage) {
        loadImageSkipMemoryCache(iv, uri, defaultImage, uri instanceof Bitmap || uri instanceof Drawable);
    }

    /**
     * The memory cache stays enabled here, and the listener sees both the success and the failure
     * of the Bitmap load.
     */
    public static void loadImageWithListener(ImageView iv, Object uri, int defaultImage, RequestListener<Bitmap> listener) {
        if (iv == null) return;
        loadImage(iv.getContext(), iv, uri, defaultImage, false, listener, 0, 0);
    }

    public static void loadImageSkipMemoryCache(ImageView iv, Object uri, int defaultImage, boolean skipMemoryCache) {
        if (iv == null) return;
        loadImage(iv.getContext(), iv, uri, defaultImage, skipMemoryCache, null, 0, 0);
    }


    /**
     * A null context counts as destroyed. The loop unwraps ContextWrapper layers until it finds an
     * Activity: a ContextThemeWrapper around an Activity is unwrapped once, and the Activity is
     * then checked. A chain that ends without an Activity, as with an application context, returns
     * false.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        // 沿包装链向上查找
        while (context instanceof ContextWrapper) {
            // 判断传入的Context类型
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                return activity.isFinishing() || activity.isDestroyed();
            }
            // 强制类型转换，并获得基础上下文
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }


    /**
     * placeholder may be a Drawable or a nonzero Integer resource id, and it also serves as the
     * error image; other types are ignored. Width and height take effect only if Glide accepts
     * them as valid dimensions.
     */
    public static void loadImage(Context context, Object target, Object image, Object placeholder, boolean skipMemoryCache,
                                 RequestListener<Bitmap> listener, int width, int height) {
        if (target == null) {
            return;
        }

        if (context == null || isContextDestroyed(context)) {
            return;
        }

        try {
            // The request always decodes to a Bitmap, which is why the listener and the Target are
            // typed as Bitmap.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(image);

            //对于jpg等不支持透明的图片,使用RGB_565降低图片大小
            if (image instanceof String) {
                String path = (String) image;
                // Only these exact suffixes match, so a path such as photo.Jpg keeps the default
                // decode format.
                if ( path.endsWith(".jpg") || path.endsWith(".jpeg") ||
                        path.endsWith(".JPG") || path.endsWith(".JPEG") ) {
                    requestBuilder = requestBuilder.format(DecodeFormat.PREFER_RGB_565);
                }
            }

            if (placeholder != null) {
                if (placeholder instanceof Drawable) {
                    Drawable placeholderDrawable = (Drawable) placeholder;
                    requestBuilder = requestBuilder.placeholder(placeholderDrawable).error(placeholderDrawable);
                }

                else if (placeholder instanceof Integer) {
                    int placeholderId = (Integer) placeholder;
                    // A resource id of 0 is treated as no placeholder and leaves the builder
                    // unchanged.
                    if (placeholderId != 0) {
                        requestBuilder = requestBuilder.placeholder(placeholderId).error(placeholderId);
                    }
                }
            }

            requestBuilder = requestBuilder.skipMemoryCache(skipMemoryCache);
            // Bitmap and Drawable sources, or any request that skips the memory cache, get no disk
            // caching. Every other source caches both the source data and the transformed result.
            requestBuilder = (image instanceof Bitmap || image instanceof Drawable || skipMemoryCache) ?
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE) :
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);

            //如果宽高是有效值，则进行覆盖
            if (Util.isValidDimensions(width, height)) {
                // The wrappers pass 0 and 0, which Glide does not count as valid, so their loads
                // are sized from the target.
                requestBuilder = requestBuilder.override(width, height);
            }

            if (listener != null) {
                requestBuilder = requestBuilder.listener(listener);
            }

            // A target that is neither an ImageView nor a Target is never started, and no error is
            // reported.
            if (target instanceof ImageView) {
                requestBuilder.into((ImageView) target);
            } else if (target instanceof Target) {
                requestBuilder.into((Target<Bitmap>) target);
            }
        } catch (Exception e) {
            // Every exception thrown while building or starting the request is logged and
            // swallowed, so the caller gets no error back.
            Log.e("ImageLoader", "Failed to start image load", e);
        }
    }

}
