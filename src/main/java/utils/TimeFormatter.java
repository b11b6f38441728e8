package utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.drasavik.vidtubeapp.util.MiscUtils;

import java.util.Locale;

/**
 * Screen and time helpers for the players: the Activity behind a view's context, the system bars,
 * and play times. Times are in milliseconds.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Unwraps ContextWrappers down to the Activity. Null when the context belongs to none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void hideSystemUi(Context context) {
        setBarsVisible(getActivity(context), WindowInsetsCompat.Type.systemBars(), false);
    }

    public static void showSystemUi(Context context) {
        setBarsVisible(getActivity(context), WindowInsetsCompat.Type.systemBars(), true);
    }

    public static void hideStatusBar(Activity activity) {
        setBarsVisible(activity, WindowInsetsCompat.Type.statusBars(), false);
    }

    public static void showStatusBar(Activity activity) {
        setBarsVisible(activity, WindowInsetsCompat.Type.statusBars(), true);
    }

    public static void hideNavigationBar(Activity activity) {
        setBarsVisible(activity, WindowInsetsCompat.Type.navigationBars(), false);
    }

    public static void showNavigationBar(Activity activity) {
        setBarsVisible(activity, WindowInsetsCompat.Type.navigationBars(), true);
    }

    /**
     * Hidden bars come back for a moment on a swipe from the edge.
     */
    private static void setBarsVisible(Activity activity, int types, boolean visible) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (visible) {
            controller.show(types);
        } else {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(types);
        }
    }

    /**
     * The system's navigation bar height in pixels, 0 when the platform declares none.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Always hh:mm:ss, empty for 0 or less.
     */
    public static String formatDuration(long duration) {
        return MiscUtils.formatDuration(duration);
    }

    /**
     * short form: as formatTime, hours only when there are any; otherwise as formatDuration(long).
     */
    public static String formatDuration(long duration, boolean shortForm) {
        return shortForm ? formatTime(duration) : formatDuration(duration);
    }

    /**
     * mm:ss, or hh:mm:ss from one hour on. For example 65000 gives "01:05". Negative reads as 0.
     */
    public static String formatTime(long time) {
        long seconds = Math.max(time, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
