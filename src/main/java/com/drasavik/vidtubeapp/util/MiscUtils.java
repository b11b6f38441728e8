/*
 * Formats millisecond durations as clock text, and builds activity and broadcast PendingIntents
 * that gain the immutable flag on Android 12 and later.
 */
package com.drasavik.vidtubeapp.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MiscUtils {

    public static String formatDuration(long duration) {
        // Zero or negative durations give an empty string rather than 00:00:00.
        if (duration <= 0) {
            return "";
        }
        // Truncates to whole seconds; for example 3,725,000 ms is 3725 s, which gives h 1, m 2, s
        // 5 and 01:02:05.
        duration = duration / 1000;
        String hour; // 时
        String minute; // 分
        String second; // 秒
        long temp = duration;
        long h = temp / 3600; // 获取时
        temp = temp % 3600;
        long m = temp / 60;  // 获取分
        long s = temp % 60;  // 获取秒

        // Each part is zero-padded to two digits; hours of 100 or more print in full, as in
        // 100:00:00.
        if (h == 0) {
            hour = "00";
        } else if (h >= 10) {
            hour = h + "";
        } else {
            hour = "0" + h;
        }
        if (m == 0) {
            minute = "00";
        } else if (m >= 10) {
            minute = m + "";
        } else {
            minute = "0" + m;
        }
        if (s == 0) {
            second = "00";
        } else if (s >= 10) {
            second = "" + s;
        } else {
            second = "0" + s;
        }
        String mTimeFormat = hour + ":" + minute + ":" + second;
        return mTimeFormat;
    }


    /**
     * Android 12 rejects a PendingIntent without a mutability flag, which is why the flag is ORed
     * in rather than replacing the caller's flags.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags){
        // From Android 12 on, FLAG_IMMUTABLE is added to the caller's flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 这里使用了PendingIntent.FLAG_IMMUTABLE标志，可以根据需要自行尝试或调整
            return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }
    /**
     * Same version rule as the activity variant, applied to broadcast intents.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags){
        // From Android 12 on, FLAG_IMMUTABLE is added to the caller's flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 这里使用了PendingIntent.FLAG_IMMUTABLE标志，可以根据需要自行尝试或调整
            return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
    }
}
