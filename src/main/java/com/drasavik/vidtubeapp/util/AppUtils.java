package com.drasavik.vidtubeapp.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarinex.base.AppThread;

import java.util.Locale;

public class AppUtils {
    public static String channelName;

    /**
     * Cached in a static field. "" counts as not loaded, so a failed lookup is retried on the next
     * call. Without an APP_CHANNEL entry the result can be null.
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        channelName = "";
        try {
            ApplicationInfo applicationInfo = AppThread.getMainContext().getPackageManager().getApplicationInfo(AppThread.getMainContext().getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("APP_CHANNEL");
        } catch (Exception ignored) {
        }
        return channelName;
    }

    /**
     * Speed is in KB/s. The switch happens above 1000 but divides by 1024: 1000 gives "1000KB/s",
     * and 1010 gives "1.0MB/s".
     */
    public static String formatSpeed(float speed) {
        if (speed > 1000){
            return String.format(Locale.getDefault(), "%.1f", speed / 1024) + "MB/s";
        }else {
            return ((int)speed) + "KB/s";
        }
    }

    /**
     * Size is in bytes: 1536 gives "1.50K", and 5,242,880 gives "5.00M". The decimal separator
     * follows the default locale.
     */
    public static String formatSize(long totalSize) {
        long K = 1024;
        long M = K * 1024;
        long G = M * 1024;
        String format;
        double number;
        if (totalSize < M) {
            format = "K";
            number = (double) totalSize / K;
        } else if (totalSize < G) {
            format = "M";
            number = (double) totalSize / (M);
        } else {
            format = "G";
            number = (double) totalSize / (G);
        }
        return String.format(Locale.getDefault(), "%.2f", number) + format;
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Run the specified action on the UI thread. If the current thread is the UI
     * thread, then the action is executed immediately. If the current thread is
     * not the UI thread, the action is posted to the event queue of the UI thread.
     *
     * @param action the action to run on the UI thread
     */
    public static void runOnMainThread(Runnable action) {
        // On the main thread the action runs inline, so its effects are visible as soon as this
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
