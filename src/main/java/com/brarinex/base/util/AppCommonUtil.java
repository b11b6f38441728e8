package com.brarinex.base.util;

import com.brarinex.base.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class AppCommonUtil {

    /**
     * True when MagBase.initEnvCode set anything other than 0 (release).
     */
    public static boolean isTestEnv() {
        return SdkConfig.envCode != 0;
    }

    /**
     * A random UUID in its usual dashed form.
     */
    public static String newDeviceCode() {
        return UUID.randomUUID().toString();
    }

    /**
     * The middle 16 characters (8 to 24) of the lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5Of16(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.substring(8, 24);
        } catch (Exception e) {
            return text;
        }
    }
}
