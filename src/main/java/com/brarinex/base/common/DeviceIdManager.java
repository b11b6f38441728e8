/*
 * Process-wide singleton, held by a static holder class, whose init makes sure the SDK cache
 * directory exists and then loads a device ID from preferences or creates and saves one.
 * getDeviceId returns null until init has run.
 */
package com.brarinex.base.common;

import android.text.TextUtils;

import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.PreferencesHelper;
import com.brarinex.base.util.SdkPathUtil;

import java.io.File;

public class DeviceIdManager {

    private String deviceId;

    public static DeviceIdManager getInstance() {
        return DeviceIdManager.InstanceHolder.getInstance();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void init() {
        createCacheDir();
        loadOrCreateDeviceId();
    }

    private void loadOrCreateDeviceId() {
        // An empty stored value is treated as absent and leads to a new ID.
        deviceId = PreferencesHelper.getString("key_sdk_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            // have created
            return;
        }

        // create and save
        String createDeviceId = AppCommonUtil.newDeviceCode().replace("-", "");
        // The dash-free code is passed through md5Of16, then cached in memory and in preferences,
        // so later inits read back the same ID instead of generating another.
        createDeviceId = AppCommonUtil.md5Of16(createDeviceId);
        deviceId = createDeviceId; // cache by memory
        PreferencesHelper.putString("key_sdk_device_id", deviceId);
    }

    private void createCacheDir() {
        //先检查是否存在缓存目录，没有的话建下
        String cacheDirPath = SdkPathUtil.getCacheDirPath();
        File cacheDir = new File(cacheDirPath);
        // Directory creation is attempted only when the path is missing; an existing directory is
        // left untouched.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private DeviceIdManager() {
    }

    public static class InstanceHolder {

        private static final DeviceIdManager instance = new DeviceIdManager();

        public static DeviceIdManager getInstance() {
            return instance;
        }
    }

}
