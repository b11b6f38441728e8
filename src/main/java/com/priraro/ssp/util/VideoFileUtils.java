/*
 * Decides whether a URL points at a video file by taking the extension of its last path segment
 * and matching it against a fixed lowercase set.
 */
package com.priraro.ssp.util;

import android.text.TextUtils;

import java.util.HashSet;

public class VideoFileUtils {
    private static HashSet videoExtensions = new HashSet() {
        {
            add("mp4");
            add("avi");
            add("wmv");
            add("flv");
            add("rmvb");
            add("3gp");
        }
    };

    /**
     * Lowercases the URL, cuts from the last '#' and then the last '?' when not at index 0, and
     * keeps the text after the last '/'. It returns what follows the last '.':
     * "videos/Clip.MP4?t=1#top" gives "mp4", while "videos/" or "clip" give "".
     */
    public static String getFileExtension(String url) {
        String str2 = url.toLowerCase();
        if (TextUtils.isEmpty(str2)) return "";


        int i = str2.lastIndexOf('#');
        if (i > 0) str2 = str2.substring(0, i);
        int j = str2.lastIndexOf('?');
        if (j > 0) str2 = str2.substring(0, j);
        int k = str2.lastIndexOf('/');
        if (k >= 0) str2 = str2.substring(k + 1);
        if (str2.isEmpty()) return "";

        int l = str2.lastIndexOf('.');
        if (l >= 0) return str2.substring(l + 1);
        return "";

    }

    public static boolean isVideoFile(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String ext = getFileExtension(url);
        if (TextUtils.isEmpty(ext)) return false;
        // The match ignores case because getFileExtension lowercases; an extension such as "mkv"
        // or "mov" is not in the set and gives false.
        return videoExtensions.contains(ext);
    }
}
