/*
 * Reads the Google advertising ID through Play services and keeps it in MagCoreConfig.gaid and in
 * preferences under "gaid". fetchGaid writes or clears both places. restoreGaid fills an empty
 * in-memory value from preferences. refreshGaid moves the fetch off the main thread before running
 * an optional follow-up.
 */
package com.priraro.ssp.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.PreferencesHelper;

/**
 * 初始化Google广告ID信息
 */
public class GaidHelper {

    /**
     * 获取设备的GAID
     */
    public static void initGaid(Context context){
        fetchGaid(context);
    }

    /**
     * 获取设备的GAID
     */
    private static void fetchGaid(Context context) {
        // Without Play services nothing changes: the in-memory ID and the stored preference stay
        // as they were.
        int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) { //不支持GAID
            return;
        }
        try {
            // getAdvertisingIdInfo blocks and must not run on the main thread; any exception is
            // ignored, which leaves the earlier values in place.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A user who limits ad tracking, or an empty ID, clears both the in-memory value and
            // the stored preference.
            if (advertisingIdInfo == null || advertisingIdInfo.isLimitAdTrackingEnabled() || TextUtils.isEmpty(advertisingIdInfo.getId())) {  //用户限制GAID的使用
                MagCoreConfig.gaid = "";
                PreferencesHelper.remove("gaid");
            } else {
                MagCoreConfig.gaid = advertisingIdInfo.getId();
                PreferencesHelper.putString("gaid", advertisingIdInfo.getId()); //获取Google的GAID广告地址
            }
        } catch (Exception e) {

        }
    }

    /**
     * 如果GAID没有,从SharePreference获取
     */
    public static void restoreGaid(){
        if(AppThread.getMainContext()!=null&&TextUtils.isEmpty(MagCoreConfig.gaid)){ //尝试从SharePreference再次获取
            String oc_uuid = PreferencesHelper.getString("gaid", "");//获取Google的GAID广告地址
            MagCoreConfig.gaid = oc_uuid;
        }
    }

    /**
     * 刷新Google广告的GAID
     */
    public static void refreshGaid(final Context context, final Runnable runnable){
        if(context==null){
            return;
        }
        // On the main thread, the fetch and the runnable move to a new thread; otherwise they run
        // on the calling thread. Either way, the runnable runs after the fetch and never on the
        // main thread.
        if(Looper.myLooper()==Looper.getMainLooper()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initGaid(context);
                    if(runnable!=null){
                        runnable.run();
                    }
                }
            }).start();
        }else{
            initGaid(context);
            if(runnable!=null){
                runnable.run();
            }
        }
    }
}
