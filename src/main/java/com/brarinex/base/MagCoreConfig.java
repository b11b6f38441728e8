package com.brarinex.base;

/**
 * Values the host app and MagBase set at initialisation, read across the SDK.
 */
public class MagCoreConfig {
    public static String appID;
    public static String appName;
    public static String channel;
    public static String token;
    public static String gaid;
    public static String deviceId;
}
