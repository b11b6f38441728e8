package settings;

import android.content.res.Resources;

/**
 * Process-wide values shared between screens. Each field is filled by the code that learns it:
 * FirstLaunchTracker (firstLaunch, firstLaunchTime), PermissionUtils (missingPermissionCount),
 * WelcomeActivity (navBarHeight, navBarVisible), HomeFragment (siteCount).
 */
public class PlayerSettings {
    /**
     * 0 is the normal mode; 1 is the floating-window mode (guide dialog instead of startup init).
     */
    public static int mode;
    public static int navBarHeight;
    public static boolean navBarVisible;
    public static int missingPermissionCount;
    /**
     * When set, the fullscreen player shifts its controls by notchWidth pixels.
     */
    public static boolean notchEnabled;
    public static int notchWidth;
    /**
     * 1 on the first launch, 0 afterwards.
     */
    public static int firstLaunch;
    public static long firstLaunchTime;
    /**
     * Side of the square cover on the music player screen, in pixels.
     */
    public static int coverSize;
    /**
     * Number of sites on the home grid.
     */
    public static int siteCount;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
