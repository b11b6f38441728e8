/*
 * Holds the device's scanned music and video files keyed by item id, plus separate maps for media
 * whose download is locked. initialize loads DownloadCache first, because the scan methods reuse
 * that cache's objects when a scanned path matches a finished download, and loadDownloaded copies
 * its locked files. Id lookups try the scanned map, then the locked one. Path lookups try
 * DownloadCache's path index, then scan both maps ignoring case. Each scan replaces its map
 * wholesale and posts a change event through CacheEvents.
 */
package app.library.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.model.DownloadFile;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.model.MusicFile;
import com.drasavik.vidtubeapp.model.VideoFile;

import event.DownloadCounters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地媒体文件缓存管理器
 * 管理设备中的本地音视频文件以及锁定的文件
 */
public class LocalMediaCache {
    
    // 状态标识
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    
    // 音乐文件缓存 - 按ID索引
    public final Map<String, MusicFile> musicFiles = new ConcurrentHashMap<>();
    // 视频文件缓存 - 按ID索引
    public final Map<String, VideoFile> videoFiles = new ConcurrentHashMap<>();
    
    // 锁定文件缓存 - 按ID索引
    public final Map<String, MusicFile> downloadedMusic = new ConcurrentHashMap<>();
    /**
     * loadDownloaded and setMediaLocked both key these by item id.
     */
    public final Map<String, VideoFile> downloadedVideos = new ConcurrentHashMap<>();
    
    /**
     * The shared instance is created on the first getInstance call, when this holder class is
     * first initialised.
     */
    public static class LocalMediaCacheHolder {
        public static final LocalMediaCache instance = new LocalMediaCache();

        public static LocalMediaCache getInstance() {
            return instance;
        }
    }
    
    public static LocalMediaCache getInstance() {
        return LocalMediaCacheHolder.getInstance();
    }
    
    /**
     * Instances made here have their own maps and do not share the holder's data.
     */
    public LocalMediaCache() {}
    
    /**
     * 添加音乐文件到缓存
     * @param music 音乐文件
     */
    public void addMusic(MusicFile music) {
        // An existing entry with the same id is replaced.
        musicFiles.put(music.getId(), music);
    }
    
    /**
     * 添加视频文件到缓存
     * @param video 视频文件
     */
    public void addVideo(VideoFile video) {
        videoFiles.put(video.getId(), video);
    }
    
    /**
     * 检查文件是否存在于缓存中
     * @param id 文件ID
     * @return 是否存在
     */
    public boolean containsFile(String id) {
        // An id counts as present if it is in any of the four maps, whether scanned or locked.
        return musicFiles.containsKey(id) || downloadedMusic.containsKey(id) ||
               videoFiles.containsKey(id) || downloadedVideos.containsKey(id);
    }
    
    /**
     * 删除音乐文件
     * @param ids 文件ID列表
     * @return 删除数量
     */
    public int removeMusic(@NonNull List<String> ids) {
        // Each id is removed from the scanned map, or else from the locked map, and counted once
        // if found. Example: ids [a, a, b] with only a present return 1, because the second a
        // finds nothing left.
        int count = 0;
        for (String id : ids) {
            MusicFile music = musicFiles.remove(id);
            if (music == null) {
                music = downloadedMusic.remove(id);
            }
            if (music != null) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 删除视频文件
     * @param ids 文件ID列表
     * @return 删除数量
     */
    public int removeVideos(@NonNull List<String> ids) {
        int count = 0;
        for (String id : ids) {
            VideoFile video = videoFiles.remove(id);
            if (video == null) {
                video = downloadedVideos.remove(id);
            }
            if (video != null) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 获取排序后的音乐文件列表
     * @param sortType 排序类型
     * @return 排序后的列表
     */
    public List<MusicFile> getSortedMusic(int sortType) {
        // Sorts a copy of the values. With a sortType the comparator does not handle, every pair
        // compares equal, leaving the map's iteration order.
        List<MusicFile> list = new ArrayList<>(musicFiles.values());
        Collections.sort(list, new MediaSortComparator(sortType));
        return list;
    }
    
    /**
     * 获取排序后的锁定音乐列表
     * @param sortType 排序类型
     * @return 排序后的列表
     */
    public List<MusicFile> getSortedDownloadedMusic(int sortType) {
        List<MusicFile> list = new ArrayList<>(downloadedMusic.values());
        Collections.sort(list, new MediaSortComparator(sortType));
        return list;
    }
    
    /**
     * 获取排序后的锁定视频列表
     * @param sortType 排序类型
     * @return 排序后的列表
     */
    public List<VideoFile> getSortedDownloadedVideos(int sortType) {
        List<VideoFile> list = new ArrayList<>(downloadedVideos.values());
        Collections.sort(list, new MediaSortComparator(sortType));
        return list;
    }
    
    /**
     * 获取排序后的视频文件列表
     * @param sortType 排序类型
     * @return 排序后的列表
     */
    public List<VideoFile> getSortedVideos(int sortType) {
        List<VideoFile> list = new ArrayList<>(videoFiles.values());
        Collections.sort(list, new MediaSortComparator(sortType));
        return list;
    }
    
    /**
     * 根据ID获取音乐文件
     * @param id 文件ID
     * @return 音乐文件
     */
    public MusicFile getMusic(String id) {
        // Falls back to the locked map when the id is not among the scanned files.
        MusicFile music = musicFiles.get(id);
        return music != null ? music : downloadedMusic.get(id);
    }
    
    /**
     * 根据文件路径查找音乐文件
     * @param filePath 文件路径
     * @return 音乐文件
     */
    public MusicFile findMusicByPath(String filePath) {
        // An empty or null path returns null. Otherwise DownloadCache's lowercase path index is
        // tried first, then linear case-insensitive scans over the scanned and then the locked
        // music.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        
        // 先从下载缓存中按路径获取
        MusicFile result = (MusicFile) DownloadCache.getInstance().getMediaByPath(filePath);
        
        // 从本地音乐中查找
        if (result == null) {
            // Runs only when the download path index had no entry for this path.
            for (MusicFile music : musicFiles.values()) {
                if (filePath.equalsIgnoreCase(music.getFilePath())) {
                    result = music;
                    break;
                }
            }
        }
        
        // 从锁定音乐中查找
        if (result == null) {
            for (MusicFile music : downloadedMusic.values()) {
                if (filePath.equalsIgnoreCase(music.getFilePath())) {
                    result = music;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * 根据ID获取视频文件
     * @param id 文件ID
     * @return 视频文件
     */
    public VideoFile getVideo(String id) {
        // Falls back to the locked map when the id is not among the scanned videos.
        VideoFile video = videoFiles.get(id);
        return video != null ? video : downloadedVideos.get(id);
    }
    
    /**
     * 根据文件路径查找视频文件
     * @param filePath 文件路径
     * @return 视频文件
     */
    public VideoFile findVideoByPath(String filePath) {
        // Same order as findMusicByPath: the download path index first, then case-insensitive
        // scans of the scanned and then the locked videos.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        
        // 先从下载缓存中按路径获取
        VideoFile result = (VideoFile) DownloadCache.getInstance().getMediaByPath(filePath);
        
        // 从本地视频中查找
        if (result == null) {
            for (VideoFile video : videoFiles.values()) {
                if (filePath.equalsIgnoreCase(video.getFilePath())) {
                    result = video;
                    break;
                }
            }
        }
        
        // 从锁定视频中查找
        if (result == null) {
            for (VideoFile video : downloadedVideos.values()) {
                if (filePath.equalsIgnoreCase(video.getFilePath())) {
                    result = video;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * 初始化缓存数据
     */
    public void initialize() {
        // Returns early once a previous call has finished. The loaded flag is set before the
        // initialised event is posted, so listeners see isLoaded as true.
        if (loaded.get()) {
            return;
        }
        
        // Must run before the scans and loadDownloaded, which read DownloadCache's path index and
        // locked files.
        DownloadCache.getInstance().load();
        loadMusic();
        loadVideos();
        loadDownloaded();
        
        loaded.set(true);
        
        // 通知初始化完成
        LiveEventBus.get("local_media_cache_initialized").post(null);
    }
    
    /**
     * 加载锁定的媒体文件到缓存
     */
    public final void loadDownloaded() {
        // Keys entries by the media item's own id, not the download id. Existing entries are kept;
        // this only adds or overwrites.
        List<DownloadFile> downloadFiles = DownloadCache.getInstance().getLockedFiles();
        for (DownloadFile file : downloadFiles) {
            int mediaType = file.getMediaType();
            if (mediaType == 1) {
                downloadedMusic.put(file.getMusicFile().getId(), file.getMusicFile());
            } else if (mediaType == 2) {
                downloadedVideos.put(file.getVideoFile().getId(), file.getVideoFile());
            }
        }
    }
    
    /**
     * 加载音乐文件到缓存
     */
    public final void loadMusic() {
        // A scanned file is kept only if it exists, is readable and is larger than 100 * 1024 =
        // 102400 bytes. A file of exactly 102400 bytes is dropped. The surviving set replaces
        // musicFiles entirely, so files that vanished from the scan disappear.
        List<MusicFile> list = MediaScanner.queryMusic(AppThread.getMainContext());
        DownloadCounters c = new DownloadCounters();
        Map<String, MusicFile> music = new HashMap<>();
        for (MusicFile m : list) {
            File file = new File(m.getFilePath());
            // 排除大小在100K及以下的文件
            if (file.exists() && file.canRead() && file.length() > 100 * 1024) {
                if (!musicFiles.containsKey(m.getId())) {
                    c.incrementTotal();
                }
                // When a finished download already owns this path, that object is kept under its
                // own id and given the scanned duration, album URI and artist, so both caches
                // share one instance.
                MusicFile m2 = (MusicFile) DownloadCache.getInstance().getMediaByPath(m.getFilePath());
                if (m2 != null) {
                    m2.setDuration(m.getDuration());
                    m2.setAlbumUri(m.getAlbumUri());
                    m2.setArtist(m.getArtist());
                    music.put(m2.getId(), m2);
                } else {
                    music.put(m.getId(), m);
                }
            } else {
                if (musicFiles.containsKey(m.getId())) {
                    c.incrementPending();
                }
            }
        }
        // The map is cleared and refilled rather than swapped, since the field is final.
        musicFiles.clear();
        musicFiles.putAll(music);
        CacheEvents.notifyMusicChanged();
    }
    
    /**
     * 加载视频文件到缓存
     */
    public final void loadVideos() {
        // Same filtering and replacement as loadMusic. When a download owns the path, only the
        // duration is copied onto it.
        List<VideoFile> list = MediaScanner.queryVideos(AppThread.getMainContext());
        DownloadCounters c = new DownloadCounters();
        Map<String, VideoFile> videos = new HashMap<>();
        for (VideoFile v : list) {
            File file = new File(v.getFilePath());
            // 排除大小在100K及以下的文件
            if (file.exists() && file.canRead() && file.length() > 100 * 1024) {
                if (!videoFiles.containsKey(v.getId())) {
                    c.incrementFailed();
                }
                VideoFile v2 = (VideoFile) DownloadCache.getInstance().getMediaByPath(v.getFilePath());
                if (v2 != null) {
                    v2.setDuration(v.getDuration());
                    videos.put(v2.getId(), v2);
                } else {
                    videos.put(v.getId(), v);
                }
            } else {
                if (videoFiles.containsKey(v.getId())) {
                    c.incrementSpeed();
                }
            }
        }
        videoFiles.clear();
        videoFiles.putAll(videos);
        CacheEvents.notifyVideoChanged();
    }
    
    /**
     * 检查是否已加载完成
     * @return 是否已加载
     */
    public boolean isLoaded() {
        return loaded.get();
    }
    
    /**
     * 设置媒体文件锁定状态
     * @param mediaItem 媒体项
     * @param locked 是否锁定
     */
    public void setMediaLocked(MediaItem mediaItem, boolean locked) {
        // Moves the item between the scanned and locked maps according to its runtime type. Any
        // other MediaItem type is ignored, and DownloadCache is not touched.
        String id = mediaItem.getId();
        
        if (locked) {
            // 从普通缓存移动到锁定缓存
            if (mediaItem instanceof MusicFile) {
                musicFiles.remove(id);
                downloadedMusic.put(id, (MusicFile) mediaItem);
            } else if (mediaItem instanceof VideoFile) {
                videoFiles.remove(id);
                downloadedVideos.put(id, (VideoFile) mediaItem);
            }
        } else {
            // 从锁定缓存移动到普通缓存
            if (mediaItem instanceof MusicFile) {
                downloadedMusic.remove(id);
                musicFiles.put(id, (MusicFile) mediaItem);
            } else if (mediaItem instanceof VideoFile) {
                downloadedVideos.remove(id);
                videoFiles.put(id, (VideoFile) mediaItem);
            }
        }
    }
    
    /**
     * 更新媒体项信息
     * @param mediaItem 媒体项
     */
    public void updateMedia(MediaItem mediaItem) {
        // Replaces an entry only where the id already exists, checking the scanned map first. An
        // id that is in neither map is not added.
        String id = mediaItem.getId();
        
        if (mediaItem instanceof MusicFile) {
            if (musicFiles.containsKey(id)) {
                musicFiles.put(id, (MusicFile) mediaItem);
            } else if (downloadedMusic.containsKey(id)) {
                downloadedMusic.put(id, (MusicFile) mediaItem);
            }
        } else if (mediaItem instanceof VideoFile) {
            if (videoFiles.containsKey(id)) {
                videoFiles.put(id, (VideoFile) mediaItem);
            } else if (downloadedVideos.containsKey(id)) {
                downloadedVideos.put(id, (VideoFile) mediaItem);
            }
        }
    }
}
