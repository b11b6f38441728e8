/*
 * Static helpers for Android version checks, plus a WifiManager fetched once from the application
 * context when the class loads.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.brarinex.base.AppThread;

public abstract class DeviceCompat {
    public static final WifiManager wifiManager = (WifiManager) AppThread.getMainContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * M is API 23, so this is true on API 22 and lower.
     */
    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
