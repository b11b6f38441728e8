/*
 * Keeps the first-launch flag and time in PlayerSettings. initFirstLaunch loads them from
 * preferences and writes them back, and the time-based checks read the values it loaded.
 */
package app.core;

import com.drasavik.vidtubeapp.util.PrefsUtils;

import settings.PlayerSettings;

public class FirstLaunchTracker {

    public static long secondsSinceFirstLaunch() {
        // Uses integer division, so the result is whole seconds; for example, 1500 ms elapsed
        // gives 1.
        return (System.currentTimeMillis() - PlayerSettings.firstLaunchTime) / 1000;
    }

    // 读取首次启动标记与时间，首次启动时写入
    public static void initFirstLaunch() {
        PlayerSettings.firstLaunch = PrefsUtils.getInt2("first_launch", 1);
        PlayerSettings.firstLaunchTime = PrefsUtils.getLong2("first_launch_time", 0L);
        if (PlayerSettings.firstLaunch != 0) {
            PrefsUtils.putInt("first_launch", 0);
        }
        if (PlayerSettings.firstLaunchTime == 0) {
            PlayerSettings.firstLaunchTime = System.currentTimeMillis();
            PrefsUtils.putLong("first_launch_time", PlayerSettings.firstLaunchTime);
        }
    }

    /**
     * 是否处于首次启动后的24小时内
     */
    public static boolean isWithinFirstDay() {
        // Also returns true while the stored time is 0 or negative, so an unset time counts as the
        // first day.
        if (PlayerSettings.firstLaunchTime > 0 && secondsSinceFirstLaunch() >= 24 * 3600) {
            return false;
        }
        return true;
    }
}
