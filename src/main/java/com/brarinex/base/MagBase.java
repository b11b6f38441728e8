/*
 * Static entry point of the SDK. Either ims or initialize records the caller's settings and gaid,
 * then on the first call only sets up the app thread, device ID, default payload, network bridge
 * and network callback before marking initialization done. The remaining public methods call
 * MagCoreChecker.assertInit first, so they depend on one of those routes having run; they update
 * the gaid, check for or launch the player app, and forward tracking events.
 */
package com.brarinex.base;

import android.content.Context;
import android.text.TextUtils;

import com.brarinex.base.common.DeviceIdManager;
import com.brarinex.base.net.ex.NetBridgeManager;
import com.brarinex.base.tracker.EventTracker;
import com.brarinex.base.util.PlayerAppUtil;
import com.brarinex.base.util.NetWorkManager;
import com.brarinex.base.util.PayloadUtil;

import java.util.HashMap;

public class MagBase {

    public static void ms(int code, String name) {
        SdkConfig.versionCode = code;
        SdkConfig.versionName = name;
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param channel 渠道号，标识渠道来源
     * @param token   初始化token
     * @param gaid    gaid
     */
    public static void ims(Context context, String channel, String token, String gaid) {
        // Channel, token and gaid are written before the early return, so a repeated call still
        // replaces them even though setup is skipped.
        boolean alreadyInit = MagCoreChecker.assertFirstInit(context, channel, token);
        MagCoreConfig.channel = channel;
        MagCoreConfig.token = token;
        MagCoreConfig.gaid = gaid;
        if (alreadyInit) {
            // 已经初始化过了
            return;
        }

        //应用线程初始化
        AppThread.init(context);

        //设备ID缓存实例初始化
        DeviceIdManager.getInstance().init();

        //sdk默认参数生成
        SdkConfig.payload = PayloadUtil.createDefault();

        //设备ID生成保存
        MagCoreConfig.deviceId = DeviceIdManager.getInstance().getDeviceId();

        //获取网络请求实例并初始化
        NetBridgeManager.getInstance().init(context);
        // Uses the context held by AppThread rather than the argument, so it depends on
        // AppThread.init having run earlier in this sequence.
        NetWorkManager.registerNetworkCallback(AppThread.getMainContext());

        //初始化操作结束
        MagCoreChecker.initEnd();
    }

    /**
     * Requires completed initialization; the code is only stored in SdkConfig.
     */
    public static void initEnvCode(int envCode) {
        MagCoreChecker.assertInit();
        SdkConfig.envCode = envCode;
    }

    public static void initialize(Context context, String appName, String channel, String gaid) {
        // Version code -1 and name 1.5.2 are set before the first-init check, overwriting any
        // values passed earlier through ms.
        ms(-1, "1.5.2");
        // Passes null as the token; unlike ims, this route stores appName and leaves MagCoreConfig
        // channel and token unassigned.
        boolean assertFirstInit = MagCoreChecker.assertFirstInit(context, channel, null);
        MagCoreConfig.appName = appName;
        MagCoreConfig.gaid = gaid;
        if (assertFirstInit) {
            return;
        }
        //应用线程初始化
        AppThread.init(context);
        //设备ID缓存实例初始化
        DeviceIdManager.getInstance().init();
        //sdk默认参数生成
        SdkConfig.payload = PayloadUtil.createDefault();
        //设备ID生成保存
        MagCoreConfig.deviceId = DeviceIdManager.getInstance().getDeviceId();
        //获取网络请求实例并初始化
        NetBridgeManager.getInstance().init(context);
        NetWorkManager.registerNetworkCallback(AppThread.getMainContext());
        //初始化操作结束
        MagCoreChecker.initEnd();
    }

    public static void updateConfig(String gaid) {
        MagCoreChecker.assertInit();
        // Null, empty or unchanged values leave the stored gaid as it is.
        if (!TextUtils.isEmpty(gaid) && !TextUtils.equals(gaid, MagCoreConfig.gaid)) {
            MagCoreConfig.gaid = gaid;
        }
    }

    public static boolean isBPInstalled() {
        MagCoreChecker.assertInit();
        return PlayerAppUtil.isPlayerAppInstalled();
    }

    public static void launchBP() {
        MagCoreChecker.assertInit();
        PlayerAppUtil.openPlayerApp();
    }


    public static void trackerEvent(String eventPage, String eventId, String eventValue, HashMap<String, Object> items) {
        // Defaults normalOp to true.
        trackerEvent(eventPage, eventId, eventValue, items, true);
    }

    public static void trackerEvent(
            String eventPage, String eventId,
            String eventValue, HashMap<String, Object> items, boolean normalOp) {
        MagCoreChecker.assertInit();
        EventTracker.track(eventPage, eventId, eventValue, items, normalOp);
    }
}
