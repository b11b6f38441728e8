/*
 * Wraps the callback of the main thread's framework Handler, found by reflection on
 * android.app.ActivityThread, so that a few message codes are handled before the original callback
 * sees them. On service-argument and sleeping messages, and on stop-activity messages before
 * Android 9, it empties the framework QueuedWork pending-finisher queue on APIs below 26. A
 * scheduled-crash message on Android 6 and later is consumed with a toast. Reflection failures are
 * ignored and leave the hook or the queue unset.
 */
package app.core;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueuedWorkCompat {
    /**
     * Set after the first lookup attempt, whether it succeeded or not, so the reflection runs at
     * most once per process; pendingFinishers stays null if the lookup failed.
     */
    public static boolean queueLookedUp;
    public static ConcurrentLinkedQueue<Runnable> pendingFinishers;
    public static boolean isBeforeAndroid9() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    public static boolean isAtLeastAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastMarshmallow() {
        return isAtLeastAndroid6();
    }

    public static boolean isBeforePie() {
        return isBeforeAndroid9();
    }

    public static void flushWorkIfNeeded() {
        flushWorkOnOldApi();
    }

    public static void flushWorkOnOldApi() {
        // Clears the queue only below API 26; on newer versions nothing is cleared.
        if (Build.VERSION.SDK_INT < 26) {
            drainPendingWork();
        }
    }

    public static void drainPendingWork() {
        if (!queueLookedUp) {
            try {
                //通过反射获取 QueuedWork 中的 sPendingWorkFinishers 队列
                Field field = Class.forName("android.app.QueuedWork")
                        .getDeclaredField("sPendingWorkFinishers");
                field.setAccessible(true);
                Object data = field.get(null);
                // Only a ConcurrentLinkedQueue is kept; any other type leaves pendingFinishers
                // null.
                if (data instanceof ConcurrentLinkedQueue) {
                    pendingFinishers = (ConcurrentLinkedQueue) data;
                }
            } catch (Exception e) {
                //ignore
            }

            queueLookedUp = true;
        }

        // Clearing drops the pending Runnables without running them, so anything that later waits
        // on this queue finds it empty.
        if (pendingFinishers != null && !pendingFinishers.isEmpty()) {
            //清空
            pendingFinishers.clear();
        }
    }

    /**
     * Reads a public int field by name through getField, so a non-public or missing field, or a
     * non-Integer value, gives -1.
     */
    public static int readIntField(Object source, String field) {
        int v = -1;
        try {
            Field f = source.getClass().getField(field);
            f.setAccessible(true);
            v = (Integer) f.get(source);
        } catch (Exception ignored) {
        }
        return v;
    }

    public static void hookHandlerCallback() {
        try {
            Class<?> ActivityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = ActivityThreadClass.getMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Method mH = ActivityThreadClass.getDeclaredMethod("getHandler");
            mH.setAccessible(true);
            Object H = mH.invoke(activityThread);
            if (H instanceof Handler) {
                // Codes that could not be read stay -1, and the stop-activity codes are read only
                // before Android 9.
                int SCHEDULE_CRASH = readIntField(H, "SCHEDULE_CRASH");
                int SERVICE_ARGS = readIntField(H, "SERVICE_ARGS");
                int SLEEPING = readIntField(H, "SLEEPING");
                int STOP_ACTIVITY_SHOW = -1, STOP_ACTIVITY_HIDE = -1;
                if (QueuedWorkCompat.isBeforeAndroid9()) {
                    STOP_ACTIVITY_SHOW = readIntField(H, "STOP_ACTIVITY_SHOW");
                    STOP_ACTIVITY_HIDE = readIntField(H, "STOP_ACTIVITY_HIDE");
                }

                //mCallback
                final int finalSTOP_ACTIVITY_SHOW = STOP_ACTIVITY_SHOW;
                final int finalSTOP_ACTIVITY_HIDE = STOP_ACTIVITY_HIDE;
                Field field = Class.forName("android.os.Handler").getDeclaredField("mCallback");
                field.setAccessible(true);
                // The existing callback, which may be null, becomes next, so every message that is
                // not consumed still reaches it.
                Object realCallback = field.get(H);
                //替换
                ChainedHandlerCallback chainedHandler = new ChainedHandlerCallback((Handler.Callback) realCallback) {
                    @Override
                    public boolean handleIntercept(@NonNull Message msg) {
                        // Returning true consumes the message, so neither the wrapped callback nor
                        // the Handler's own handleMessage runs.
                        if (QueuedWorkCompat.isAtLeastMarshmallow() && msg.what == SCHEDULE_CRASH) {
                            ToastUtils.showToast("RemoteServiceException");
                            return true;
                        } else if (msg.what == SERVICE_ARGS || msg.what == SLEEPING) {
                            QueuedWorkCompat.flushWorkIfNeeded();
                        } else if (QueuedWorkCompat.isBeforePie()) {
                            if (msg.what == finalSTOP_ACTIVITY_SHOW
                                    || msg.what == finalSTOP_ACTIVITY_HIDE) {
                                QueuedWorkCompat.flushWorkIfNeeded();
                            }
                        }
                        return false;
                    }
                };
                field.set(H, chainedHandler);
            }

        } catch (Exception e) {
            //ignore
        }
    }

}
