/*
 * Turns Wi-Fi system broadcasts into calls on abstract callbacks that a subclass implements: Wi-Fi
 * turned on or off, scan results ready, and network connected or disconnected. Any other action
 * reaches no callback.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import java.util.List;

import wifi.WifiUtils;

public abstract class WifiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        //监听wifi是否打开或关闭
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra gives 0, which matches neither enabled nor disabled, so no callback
            // runs; the same is true for the enabling and disabling states.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (state == WifiManager.WIFI_STATE_ENABLED)
                onWifiEnabled();
            else if (state == WifiManager.WIFI_STATE_DISABLED)
                onWifiDisabled();
        }
        else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // Results are read through WifiUtils at this moment rather than taken from the intent,
            // and the callback accepts null.
            List<ScanResult> scanResults = WifiUtils.getScanResults();
            onScanResultsAvailable(scanResults);
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            //连接
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                // The SSID is fetched separately when the connected state arrives; states other
                // than connected and disconnected are ignored.
                onConnected(WifiUtils.getSsid());
            } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                //断开连接
                onDisconnected();
            }
        }
    }

    public abstract void onScanResultsAvailable(@Nullable List<ScanResult> results);

    public abstract void onConnected(String ssid);

    public abstract void onWifiDisabled();

    public abstract void onDisconnected();

    public abstract void onWifiEnabled();

}
