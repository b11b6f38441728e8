package com.brarinex.base.util;

import com.brarinex.base.AppThread;

import java.io.File;

public class SdkPathUtil {

    /**
     * The SDK's folder inside the app's cache directory; DeviceIdManager creates it.
     */
    public static String getCacheDirPath() {
        return new File(AppThread.getMainContext().getCacheDir(), "mag_base").getAbsolutePath();
    }
}
