/*
 * Detects the phone maker with static checks on Build.MANUFACTURER, and leads the user to the
 * screen where the overlay permission is granted. init() first tries the vendor activity passed in
 * by the subclass, with the package name under three extra keys. If that activity is absent, can't
 * be started or wasn't set, it opens the system overlay settings for this package. isSupported()
 * reports whether the permission is already held.
 */
package brand;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Floating-window (draw over other apps) permission. The base opens the system's overlay
 * permission page; a vendor subclass names its ROM's own page, which is tried first.
 */
public class BrandAdapter {
    /**
     * Null when the no-argument constructor is used, as in the base and the Samsung subclass, so
     * only the system page is tried.
     */
    private final String vendorPackage;
    private final String vendorActivity;

    public BrandAdapter() {
        this(null, null);
    }

    protected BrandAdapter(String vendorPackage, String vendorActivity) {
        this.vendorPackage = vendorPackage;
        this.vendorActivity = vendorActivity;
    }

    public static boolean isFirstBrand() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isSecondBrand() {
        return isBrand("huawei", "honor");
    }

    public static boolean isThirdBrand() {
        return isBrand("oppo", "realme");
    }

    public static boolean isFourthBrand() {
        return isBrand("vivo");
    }

    public static boolean isFifthBrand() {
        return isBrand("meizu");
    }

    public static boolean isSixthBrand() {
        return isBrand("360", "qiku");
    }

    public static boolean isSeventhBrand() {
        return isBrand("samsung");
    }

    private static boolean isBrand(String... names) {
        // Lower-cased with the root locale and matched as a substring, so "Xiaomi" matches
        // "xiaomi"; a null manufacturer matches no brand.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the permission page; nothing happens when the device has none.
     */
    public void init(Context context) {
        String pkg = context.getPackageName();
        // Only the activity is checked: the subclasses here pass both names together.
        if (vendorActivity != null) {
            Intent intent = new Intent().setClassName(vendorPackage, vendorActivity);
            // The vendors read the package name under different keys.
            intent.putExtra("extra_pkgname", pkg).putExtra("packageName", pkg).putExtra("packagename", pkg);
            if (start(context, intent)) {
                return;
            }
        }
        start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg)));
    }

    public boolean isSupported(Context context) {
        // Before API 23 the overlay permission comes with the install, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private static boolean start(Context context, Intent intent) {
        // A context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // Only these two exceptions are caught, so init() can fall back to the system page;
            // any other exception reaches the caller.
            return false;
        }
    }
}
