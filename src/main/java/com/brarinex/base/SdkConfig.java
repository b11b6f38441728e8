package com.brarinex.base;

import org.json.JSONObject;

/**
 * SDK-wide settings written by MagBase and TrackerUtil.
 */
public class SdkConfig {
    public static int versionCode;
    public static String versionName;
    /** Fixed device and app fields sent with every upload, built once by PayloadUtil.createDefault. */
    public static JSONObject payload;
    /** 0 is the release environment; any other value is the test environment. */
    public static int envCode;
    /** 0 uploads events as plain JSON, any other value in their secure form. */
    public static int channelMode;
    public static int trackerType;
    public static String trackExtend;
    public static String userId;
    public static String userToken;
}
