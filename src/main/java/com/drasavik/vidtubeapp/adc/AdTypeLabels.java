package com.drasavik.vidtubeapp.adc;

import android.text.TextUtils;

import app.net.ServerConfig;

public class AdTypeLabels {

    //获取广告类型
    public static String getAdTypeName(String adUnitId) {
        // Environment 0, the release one, is matched against the PROD unit IDs and any other value
        // against the SIT IDs. A null or unknown ID returns null.
        if (ServerConfig.environment != 0) {
            if (TextUtils.equals("SPLASH_AD_UNIT_ID_SIT", adUnitId)) return "APP Open";
            else if (TextUtils.equals("VIDEO_FULL_AD_UNIT_ID_SIT", adUnitId)
                    || TextUtils.equals("AUDIO_FULL_AD_UNIT_ID_SIT", adUnitId)) return "Interstitial";
            else if (TextUtils.equals("RV_VIDEO_AD_UNIT_ID_SIT", adUnitId)) return "Rewarded";
        } else {
            if (TextUtils.equals("SPLASH_AD_UNIT_ID_PROD", adUnitId)) return "APP Open";
            else if (TextUtils.equals("VIDEO_FULL_AD_UNIT_ID_PROD", adUnitId)
                    || TextUtils.equals("AUDIO_FULL_AD_UNIT_ID_PROD", adUnitId)) return "Interstitial";
            else if (TextUtils.equals("RV_VIDEO_AD_UNIT_ID_PROD", adUnitId)) return "Rewarded";
        }
        return null;
    }
}
