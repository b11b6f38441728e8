package com.priraro.ssp.ui.vd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Where each ad video was left, by url, so a stopped video goes on from there. Positions are
 * milliseconds.
 */
public final class VideoCache {

    private VideoCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bp_video_progress", Context.MODE_PRIVATE);
    }

    public static void saveProgress(Context context, Object url, long position) {
        if (url == null) return;
        prefs(context).edit().putLong(url.toString(), position).apply();
    }

    /**
     * 0 when nothing was saved.
     */
    public static long getProgress(Context context, Object url) {
        return url == null ? 0L : prefs(context).getLong(url.toString(), 0L);
    }

    /**
     * Sets where a newly bound video starts.
     */
    public static void preloadVideo(Context context, String url, long position) {
        saveProgress(context, url, position);
    }

    /**
     * Drops what was kept for url by setting its position.
     */
    public static void evict(Context context, String url, long position) {
        saveProgress(context, url, position);
    }

    /**
     * Unwraps ContextWrappers down to the Activity, null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
