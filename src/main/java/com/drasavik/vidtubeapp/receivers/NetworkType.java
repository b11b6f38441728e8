package com.drasavik.vidtubeapp.receivers;

/**
 * Kind of the active connection; NETWORK_NO when there is none.
 */
public enum NetworkType {
    NETWORK_NO,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G,
    NETWORK_5G,
    NETWORK_UNKNOWN
}
