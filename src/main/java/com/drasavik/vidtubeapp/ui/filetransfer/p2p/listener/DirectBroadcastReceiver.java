/*
 * Listens for Wi-Fi P2P system broadcasts and forwards them to a DirectActionListener: P2P enabled
 * or disabled, peer list changes, connection changes and this device's details. buildIntentFilter
 * returns a filter for exactly the four actions that onReceive handles, so the receiver should be
 * registered with it. For peer and connection changes it makes asynchronous requests on the stored
 * manager and channel. Those results reach the listener from their callbacks, not directly from
 * onReceive.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.p2p.listener;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.core.content.ContextCompat;

import wifip2p.DirectActionListener;

public class DirectBroadcastReceiver extends BroadcastReceiver {

    /**
     * All three fields are public and mutable. The manager and channel are used for the
     * asynchronous peer and connection-info requests, and the listener receives every callback.
     */
    public WifiP2pManager.Channel channel;
    public DirectActionListener listener;
    public WifiP2pManager manager;

    public DirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                   DirectActionListener listener) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.listener = listener;
    }

    /**
     * Reads the listener field when it is called, so the connection-info callback uses whichever
     * listener is set when the result arrives, not the one set when the request was made.
     */
    public static DirectActionListener getListener(DirectBroadcastReceiver snifferReceiver) {
        return snifferReceiver.listener;
    }

    public static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Indicates a change in the Wi-Fi P2P status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        return intentFilter;
    }

    /**
     * Result callback for requestPeers; it passes the device collection straight to the listener.
     */
    public final void onPeersListChanged(WifiP2pDeviceList list) {
        listener.onPeersAvailable(list.getDeviceList());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener every broadcast is dropped, including ones that would otherwise start a
        // request.
        if (listener == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // Determine if Wifi P2P mode is enabled or not, alert
                // the listener.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -100);
                // The -100 default means a missing extra counts as disabled; when disabled, the
                // listener also gets onPeersAvailable(null).
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    listener.onWifiP2pStateChanged(true);
                } else {
                    listener.onWifiP2pStateChanged(false);
                    listener.onPeersAvailable(null);
                }
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                // Request the current peers from the wifi p2p manager. This is an
                // asynchronous call; the result arrives in onPeersListChanged().
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without fine location permission no peer request is made, and the listener
                    // hears nothing about this change.
                    return;
                }
                manager.requestPeers(channel, this::onPeersListChanged);
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A missing NetworkInfo is treated the same as a disconnection.
                if (null == networkInfo || !networkInfo.isConnected()) {
                    listener.onDisconnection();
                } else {
                    manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            getListener(DirectBroadcastReceiver.this).onConnectionInfoAvailable(info);
                        }
                    });
                }
                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                // The device extra is passed through as read, even if it is null.
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                listener.onSelfDeviceAvailable(device);
                break;
            default:
                break;
        }
    }
}
