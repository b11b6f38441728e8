/*
 * Orders MediaItems for the sorted list getters, with null items placed last. The sortType given
 * at construction selects newest download first, title ascending, title descending, or newest lock
 * first.
 */
package app.library.cache;

import android.text.TextUtils;

import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.util.PinyinUtils;

import java.util.Comparator;

/**
 * 音乐/视频文件排序比较器
 * 支持按下载时间、标题（升序/降序）、锁定时间排序
 */
public class MediaSortComparator implements Comparator<MediaItem> {
    
    public final int sortType;
    
    public MediaSortComparator(int sortType) {
        this.sortType = sortType;
    }
    
    @Override
    public int compare(MediaItem music1, MediaItem music2) {
        // A null item sorts after any non-null one, and two nulls are equal.
        if (music1 == null) {
            return music2 == null ? 0 : 1;
        }
        if (music2 == null) {
            return -1;
        }
        
        // Any other sortType returns 0, so every pair is equal and the list keeps its input order.
        switch (sortType) {
            case 1: // 按下载时间排序（最新在前）
                return compareByDownloadTime(music1, music2);
            
            case 2: // 按标题升序
                return compareByTitle(music1, music2);
            
            case 3: // 按标题降序
                // Swapping the arguments reverses the order, and it also moves empty titles to the
                // front instead of the back.
                return compareByTitle(music2, music1);
            
            case 4: // 按锁定时间排序（最新在前）
                return compareByLockTime(music1, music2);
            
            default:
                return 0;
        }
    }
    
    /**
     * 按下载时间比较（降序）
     */
    private int compareByDownloadTime(MediaItem music1, MediaItem music2) {
        if (music1.getDownloadTime() == music2.getDownloadTime()) {
            return 0;
        }
        // Larger download time returns -1, so the newest items come first.
        return music1.getDownloadTime() >= music2.getDownloadTime() ? -1 : 1;
    }
    
    /**
     * 按标题首字符比较，空标题排在后面
     */
    public int compareByTitle(MediaItem music1, MediaItem music2) {
        // Only the first character is compared, after PinyinUtils converts it and it is
        // lowercased. For example, "Apple" and "avocado" both give "a" and compare equal.
        if (TextUtils.isEmpty(music1.getTitle())) {
            return TextUtils.isEmpty(music2.getTitle()) ? 0 : 1;
        }
        if (TextUtils.isEmpty(music2.getTitle())) {
            return -1;
        }
        
        char firstChar1 = music1.getTitle().charAt(0);
        char firstChar2 = music2.getTitle().charAt(0);
        
        return PinyinUtils.getPinyin(firstChar1).toLowerCase()
                .compareTo(PinyinUtils.getPinyin(firstChar2).toLowerCase());
    }
    
    /**
     * 按锁定时间比较（降序）
     */
    private int compareByLockTime(MediaItem music1, MediaItem music2) {
        if (music1.getLockTime() == music2.getLockTime()) {
            return 0;
        }
        // Larger lock time returns -1, so the most recently locked items come first.
        return music1.getLockTime() >= music2.getLockTime() ? -1 : 1;
    }
}
