package netstate;

import com.drasavik.vidtubeapp.receivers.NetworkType;

/**
 * Told by NetStateChangeReceiver about each connectivity change.
 */
public interface NetStateListener {
    void onNetworkLost();

    void onNetworkChanged(NetworkType type);
}
