/*
 * Passes system connectivity changes to registered listeners through one shared receiver instance.
 * registerNetReceiver binds that instance to connectivity broadcasts. Each broadcast resolves the
 * current network type and calls onNetworkLost when there is none, otherwise onNetworkChanged with
 * the type.
 */
package com.drasavik.vidtubeapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.drasavik.vidtubeapp.util.NetworkTypeResolver;

import java.util.ArrayList;
import java.util.List;

import netstate.NetStateListener;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by all static calls through the holder's single instance; addListener skips null and
     * any listener already present by equals.
     */
    public List<NetStateListener> listeners = new ArrayList<>();

    /**
     * The instance is created when this holder class is first loaded, on the first addListener,
     * registerNetReceiver or getInstance call.
     */
    public static class InstanceHolder {
        public static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

        public static NetStateChangeReceiver getInstance() {
            return INSTANCE;
        }
    }

    public static void addListener(NetStateListener listener) {
        if (listener == null) {
            return;
        }
        if (!InstanceHolder.getInstance().listeners.contains(listener)) {
            InstanceHolder.getInstance().listeners.add(listener);
        }
    }

    public static void registerNetReceiver(Context context) {
        final String action = "android.net.conn.CONNECTIVITY_CHANGE";
        IntentFilter intentFilter = new IntentFilter(action);
        // Registered as exported so the system's connectivity broadcast can reach it.
        ContextCompat.registerReceiver(context, InstanceHolder.getInstance(), intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public final void dispatchNetworkChange(NetworkType networkType) {
        if (networkType == NetworkType.NETWORK_NO) {
            for (NetStateListener listener : listeners) {
                listener.onNetworkLost();
            }
        } else {
            for (NetStateListener listener : listeners) {
                listener.onNetworkChanged(networkType);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkType networkType = NetworkTypeResolver.getNetworkType(context);
            networkType.toString();
            dispatchNetworkChange(networkType);
        }
    }
}
