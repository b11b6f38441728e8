/*
 * A lazily created shared instance that turns a numeric source type, a URI and a type-specific
 * argument into an extractor and runs it. Without a callback, extraction runs on the calling
 * thread and the list is returned. With a callback, it runs on a cached thread pool, null is
 * returned at once, and the list goes to the callback from a pool thread.
 */
package app.extractor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.bp.extractor.facebook.FbDashParser;
import com.bp.extractor.instagram.InstagramParser;
import com.bp.extractor.interfaces.BaseExtractor;
import com.bp.extractor.interfaces.MediaExtractor;
import com.bp.extractor.interfaces.MediaInfo;
import com.bp.extractor.interfaces.MediaListCallback;
import com.bp.extractor.twitter.TwitterParser;

import app.api.ApiExtractor;
import app.extract.VideoPageParser;
import app.extractor2.FlashvarsExtractor;
import app.live.LiveExtractor;
import app.shorturl.ShortUrlExtractor;
import extractor.redtube.RedtubeExtractor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class ExtractorManager {

    public ExecutorService executor = Executors.newCachedThreadPool();

    public SparseArray<MediaExtractor> extractors = new SparseArray<MediaExtractor>();

    public static volatile ExtractorManager instance;

    /**
     * Double-checked locking: the volatile field lets the first, unsynchronized check see a fully
     * built instance.
     */
    public static ExtractorManager getInstance() {
        if (instance == null) {
            synchronized (ExtractorManager.class) {
                if (instance == null) {
                    instance = new ExtractorManager();
                }
            }
        }

        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public List<MediaInfo> extract(final int type, final String uri, final Object obj, final MediaListCallback callback) {

        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        BaseExtractor extractor = null;
        // obj must be a List for types 2, 8, 9, 10, 11, 12 and 13, and a Map for types 3, 4 and 7,
        // or the cast throws ClassCastException. Any other type leaves extractor null, so the
        // result is null.
        if (type == 2) {
            extractor = new FbDashParser(uri, (List) obj);
        } else if (type == 3) {
            extractor = new TwitterParser(uri, (Map) obj);
        } else if (type == 4) {
            extractor = new InstagramParser(uri, (Map) obj);
        } else if (type == 10) {
            // Type 10 ignores the given URI and builds a fixed page URL with the current epoch
            // seconds appended.
            String stubUrl = "http://www.wuchajian.tv/m.html?t=" + System.currentTimeMillis() / 1000;
            extractor = new LiveExtractor(stubUrl, (List) obj);
        } else if (type == 7) {
            extractor = new FlashvarsExtractor(uri, (Map) obj);
        } else if (type == 8) {
            extractor = new VideoPageParser(uri, (List) obj);
        } else if (type == 9) {
            extractor = new VideoPageParser(uri, (List) obj);
        }else if (type == 11) {
            extractor = new ApiExtractor(uri, (List) obj);
        } else if (type == 12) {
            extractor = new ShortUrlExtractor(uri, (List) obj);
        } else if (type == 13) {
            extractor = new RedtubeExtractor(uri, (List) obj);
        }
        return dispatch(extractor, callback);
    }

    public final List<MediaInfo> dispatch(final MediaExtractor task, final MediaListCallback callback) {

        if (task == null) {
            return null;
        }

        if (callback == null) {
            return task.getMediaList();
        } else {
            executor.execute(() -> {
                // do parser and notify
                ExtractorManager.deliver(task, callback);
            });

            return null;
        }
    }

    public static void deliver(final MediaExtractor task, final MediaListCallback callback) {
        final List<MediaInfo> result = task.getMediaList();
        // This runs on the pool thread, so a callback that updates the UI must switch threads
        // itself.
        callback.onMediaList(result);
    }
}
