/*
 * Reads whether the device's location setting is on, and opens the system screen where the user
 * can change it.
 */
package wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.brarinex.base.AppThread;

public class LocationUtils {

    public static boolean isLocationEnabled() {
        // The service comes from the app-wide context, so callers need not pass one.
        LocationManager lm = (LocationManager) AppThread.getMainContext().getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat also answers on API levels older than
        // LocationManager.isLocationEnabled.
        return LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * Opens the system location screen; the caller checks the state again under requestCode.
     */
    public static void openLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
