/*
 * Holds one shared instance that starts the player service and then lazily creates a Wi-Fi lock
 * and a telephony manager from the main context. The started flag turns later setup calls into
 * no-ops. The lock is only taken and dropped through acquireWifiLock and releaseWifiLock.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.musicplayer.PlayerService;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackWakeLock {
    public static String lockTag = "PlayerService";
    public TelephonyManager telephonyManager;
    public WifiManager.WifiLock wifiLock;
    public WifiManager wifiManager;

    /**
     * Set to true after the first startPlayerService call, whether or not the service actually
     * started.
     */
    public AtomicBoolean started = new AtomicBoolean(false);

    public static PlaybackWakeLock getInstance() {
        return Holder.get();
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first get.
     */
    public static class Holder {
        public final static PlaybackWakeLock INSTANCE = new PlaybackWakeLock();

        public static PlaybackWakeLock get() {
            return INSTANCE;
        }
    }

    public final void acquireOnce(Context context) {
        if (started.get()) {
            return;
        }

        initWifiLock(context);
        initTelephonyManager(context);
    }

    public final void initTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public final void initWifiLock(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(lockTag);
        }
        // With reference counting off, one release undoes any number of acquire calls.
        wifiLock.setReferenceCounted(false);
    }

    public void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
        }
    }

    public void acquireWifiLock() {
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    public void startPlayerService(@NonNull Intent intent, String... serviceAction) {
        Context context = AppThread.getMainContext();
        //启动失败时忽略
        try {
            // Only the first action argument is used; passing none leaves the intent's action
            // unchanged.
            if (serviceAction != null && serviceAction.length > 0) {
                intent.setAction(serviceAction[0]);
            }
            intent.setClass(context, PlayerService.class);
            context.startService(intent);
        } catch (Exception e) {
        }
        //初始化 WifiLock 与 TelephonyManager
        acquireOnce(context);
        // The flag is set after setup, so the first call always runs initWifiLock and
        // initTelephonyManager, even when startService threw.
        started.set(true);
    }
}
