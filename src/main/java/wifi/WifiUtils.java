/*
 * Wraps the system WifiManager to read the connected network name, list scan results and turn
 * Wi-Fi on.
 */
package wifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.brarinex.base.AppThread;

import java.util.List;

public class WifiUtils {
    /**
     * Resolved once at class load from the application context, so AppThread's main context must
     * exist before any method here is first used.
     */
    public static final WifiManager wifiManager = (WifiManager) AppThread.getMainContext().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

    public static String getSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Every double quote is removed from the name; a null WifiInfo gives an empty string.
        return wifiInfo != null ? wifiInfo.getSSID().replaceAll("\"", "") : "";
    }

    public static List<ScanResult> getScanResults() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(AppThread.getMainContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return wifiManager.getScanResults();
            }
        } catch (Exception e) {

        }
        // Returns null, not an empty list, when location permission is missing or the call throws.
        return null;
    }

    public static boolean isWifiEnabled () {
        return wifiManager.isWifiEnabled();
    }

    public static void openWifiSettings (Activity activity, int requestCode) {
        if (!wifiManager.isWifiEnabled()) {
            // On API 29 and up the Wi-Fi panel is opened for a result; below that, Wi-Fi is
            // switched on directly.
            if (Build.VERSION.SDK_INT >= 29) {
                activity.startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), requestCode);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }
}
