/*
 * Posts change notifications for the music and video caches on LiveEventBus, each under its own
 * key with a null DownloadCounters payload.
 */
package app.library.cache;

import com.jeremyliao.liveeventbus.LiveEventBus;

import event.DownloadCounters;

/**
 * 缓存事件通知工具类
 * 负责发送各种缓存变更事件
 */
public class CacheEvents {

    /**
     * 通知音乐缓存变更
     */
    public static void notifyMusicChanged() {
        LiveEventBus.get("MUSIC_CACHE_CHANGED", DownloadCounters.class).post(null);
    }

    /**
     * 通知视频缓存变更
     */
    public static void notifyVideoChanged() {
        LiveEventBus.get("VIDEO_CACHE_CHANGED", DownloadCounters.class).post(null);
    }

}
