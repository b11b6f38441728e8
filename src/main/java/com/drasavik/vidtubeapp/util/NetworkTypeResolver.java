package com.drasavik.vidtubeapp.util;

import android.content.Context;

import com.brarinex.base.util.NetworkUtil;
import com.drasavik.vidtubeapp.receivers.NetworkType;

/**
 * The active connection as the network SDK grades it (NetworkUtil: mobile connections by their
 * radio subtype), as a NetworkType.
 */
public class NetworkTypeResolver {

    public static NetworkType getNetworkType(Context context) {
        switch (NetworkUtil.getNetworkType()) {
            case "none":
                return NetworkType.NETWORK_NO;
            case "wifi":
                return NetworkType.NETWORK_WIFI;
            case "2g":
                return NetworkType.NETWORK_2G;
            case "3g":
                return NetworkType.NETWORK_3G;
            case "4g":
                return NetworkType.NETWORK_4G;
            case "5g":
                return NetworkType.NETWORK_5G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
