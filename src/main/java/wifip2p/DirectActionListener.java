package wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Collection;

/**
 * Wi-Fi P2P events relayed by DirectBroadcastReceiver; also the channel listener passed to
 * WifiP2pManager.initialize.
 */
public interface DirectActionListener extends WifiP2pManager.ChannelListener {

    void onWifiP2pStateChanged(boolean enabled);

    /**
     * devices is null when P2P was switched off.
     */
    void onPeersAvailable(Collection<WifiP2pDevice> devices);

    void onDisconnection();

    void onConnectionInfoAvailable(WifiP2pInfo info);

    void onSelfDeviceAvailable(WifiP2pDevice device);
}
