/*
 * Works out which runtime permissions the app still lacks, maps small type codes to permission
 * names or to texts for transfer setup, and sends the user to permission requests or system
 * settings. getMissingPermissions is the main path. It checks phone state below Android 10, and
 * media audio and video from Android 13 up. Below 13 it instead checks one storage permission
 * chosen by getStoragePermission, optionally adds notifications, and records the count in
 * PlayerSettings.missingPermissionCount. Codes 711 to 714 select image, audio, video and
 * notification permissions.
 */
package com.drasavik.vidtubeapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priraro.ssp.Magnet;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.PermissionInfoBean;

import settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * A null context returns an empty list without touching the stored count. Example on Android
     * 12 with storage denied and includeNotification true: the list holds one entry,
     * READ_EXTERNAL_STORAGE under scoped storage or WRITE_EXTERNAL_STORAGE otherwise. The
     * notification check always passes below 13.
     */
    public static List<String> getMissingPermissions(Context context, boolean includeNotification) {
        List<String> permissionList = new ArrayList<>(3);
        if(context==null) {
            return permissionList;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(context, Manifest.permission.READ_MEDIA_AUDIO)) {
                permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            }

            if (!hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO)) {
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            // Below Android 13, code 712 never reaches the audio case and resolves to write or
            // read external storage, depending on StoragePaths.isScopedStorage.
            String storagePermission = getStoragePermission(712);
            if (!hasPermission(context, storagePermission)) {
                permissionList.add(storagePermission);
            }
        }

        if (includeNotification) {
            if (!hasNotificationPermission(context)) {
                // Reached only from Android 13 up, since hasNotificationPermission is true below
                // that, so code 714 resolves to POST_NOTIFICATIONS here.
                permissionList.add(getStoragePermission(714));
            }
        }

        // Written on every call with a non-null context, including zero when nothing is missing.
        PlayerSettings.missingPermissionCount = permissionList.size();


        return permissionList;
    }


    /**
     * Codes 1 to 6 get an English title and description. Any other code yields a bean with both
     * fields null.
     */
    public static PermissionInfoBean getPermissionInfo(int type) {
        PermissionInfoBean bean = new PermissionInfoBean(type);

        String title = null;
        String desc = null;

        switch (type) {
            case 1://打开GPS
                title = "Open GPS";
                desc = "Android 6.0 or above requires you to open location service to find devices nearby";
                break;
            case 2://授予位置权限
                title = "Grant location permission";
                desc = "Find nearby devices with Wifi and you can transfer files to them.";
                break;
            case 3://授予附近设备权限
                title = "Grant nearby devices permission";
                desc = "Help you connect to other devices quickly";
                break;
            case 4://打开WLAN
                title = "Open WLAN";
                desc = "WLAN is used to connect to other devices.";
                break;
            case 5://打开蓝牙权限
                title = "Open Bluetooth";
                desc = "Quicken the connection speed";
                break;
            case 6://修改系统设置
                title = "Modify system settings";
                desc = "Create hotspot to connect";
                break;
        }

        bean.setTitle(title);
        bean.setDesc(desc);

        return bean;
    }


    /**
     * Checks run in a fixed order: notifications on Android 13 and later, then
     * WRITE_EXTERNAL_STORAGE without scoped storage, then READ_EXTERNAL_STORAGE below 13, and only
     * then the media permission for the type. An unknown code throws only when it reaches the
     * switch, so 999 below Android 13 returns a storage permission instead.
     */
    public static String getStoragePermission(int type) {
        if (type == 714 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.POST_NOTIFICATIONS;
        }
        if (!StoragePaths.isScopedStorage()) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        switch (type) {
            case 713://视频
                return Manifest.permission.READ_MEDIA_VIDEO;
            case 712://音频
                return Manifest.permission.READ_MEDIA_AUDIO;
            case 711://图片
                return Manifest.permission.READ_MEDIA_IMAGES;
            case 714://通知
                return Manifest.permission.POST_NOTIFICATIONS;
            default:
                throw new IllegalArgumentException("Wrong StorageType !");
        }
    }

    /**
     * Below Android 13, notifications need no runtime grant, so this reports true there.
     */
    public static boolean hasNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Magnet.jumpToOtherProcess is called before any intent is sent. Up to and including Android
     * 6.0, this opens the app details page. Later versions first try a custom permission-detail
     * action with a fixed package name, and fall back to the details page when no activity handles
     * it.
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        Magnet.jumpToOtherProcess();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            openAppSettings(activity, requestCode);
        } else {
            // >23
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", "com.drasavik.vidtubeapp");
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ignored) {
                openAppSettings(activity, requestCode);
            }
        }
    }

    /**
     * Opens this app's details page in system settings; the result comes back under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        // A null or empty list sends no request, so no permission result arrives for that
        // requestCode.
        if (permissions != null && !permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
        }
    }

    public static void requestPermissionsArray(Activity activity, String[] arrPermission, int requestCode) {
        // Unlike the list variant, this reads length directly, so a null array throws.
        if (arrPermission.length > 0) {
            ActivityCompat.requestPermissions(activity, arrPermission, requestCode);
        }
    }


}
