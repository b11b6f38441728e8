/*
 * Checks whether one fixed app package is installed, and opens an activity through a custom-scheme
 * URI that carries the SDK channel in an extra bundle.
 */
package com.brarinex.base.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;

import java.util.Random;

public class PlayerAppUtil {

    public static boolean isPlayerAppInstalled() {
        final String targetPackage = "com.afmobi.boomplayer";
        if (TextUtils.isEmpty(targetPackage)) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which ends up as false.
            packageInfo = AppThread.getMainContext().getPackageManager().getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    // Opens the player app through its deep link, passing the channel along
    public static void openPlayerApp() {
        try {
            Intent uuIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("channel", MagCoreConfig.channel);
            // A random int in the query makes each launch URI differ.
            Uri data = Uri.parse("bpmain://bpsdkplaykit/controller?unique=" + new Random().nextInt());
            uuIntent.setData(data);
            uuIntent.putExtra("extra", bundle);
            // NEW_TASK lets startActivity work from a non-Activity context.
            uuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles the URI, or anything else fails, the exception is ignored and
            // nothing opens.
            AppThread.getMainContext().startActivity(uuIntent);
        }catch (Exception ignored){

        }
    }

}
