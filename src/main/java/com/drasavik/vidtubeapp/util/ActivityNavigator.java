/*
 * Wraps intent starts for the app's screens. The three-argument startActivity is the common path,
 * and the short forms only forward to it with null or the given extras. The result, index,
 * permission and write-settings helpers build their own intents and never add the new-task flag,
 * so they need an Activity or Fragment.
 */
package com.drasavik.vidtubeapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Starts the app's screens. Extras given as a Bundle are copied into the intent; a context that
 * is not an Activity starts the screen in a new task.
 */
public class ActivityNavigator {

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // On Android, starting an activity from an application or service context without
        // FLAG_ACTIVITY_NEW_TASK can throw, so the flag is added for any non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void start(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void start(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void startWithExtras(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void openActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    /**
     * Takes an Activity, so the new-task flag is never added here.
     */
    public static void open(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    /**
     * The target reads the position from the int extra "it_index".
     */
    public static void openWithIndex(Activity activity, Class<?> cls, int index) {
        // No Bundle is copied and no new-task flag is set; the index is the only extra.
        Intent intent = new Intent(activity, cls);
        intent.putExtra("it_index", index);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, Bundle extras, int requestCode) {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only while the fragment is added.
        Intent intent = new Intent(fragment.requireContext(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Started through the fragment so the result reaches the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        // The user's answer arrives in the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Opens the system page where the user lets this app modify system settings.
     */
    public static void openWriteSettings(Activity activity, int requestCode) {
        // The package Uri opens the settings page for this app instead of the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
