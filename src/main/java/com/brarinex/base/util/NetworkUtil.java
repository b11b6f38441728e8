/*
 * Answers connectivity questions from the active network reported by the system, always through
 * getActiveInfo. isNetworkAvailable keeps its answer in a shared field that is filled lazily on
 * first use and afterwards changes only when setIsNetworkAvailable is called, while the type
 * checks ask afresh. getNetworkType maps the connection type, and for mobile its radio subtype, to
 * the short label that PayloadUtil sends as netType.
 */
package com.brarinex.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brarinex.base.AppThread;

/**
 * Connectivity checks. isNetworkAvailable answers from a cached value that NetWorkManager
 * refreshes on every system change; the other checks ask the system each time.
 */
public class NetworkUtil {

    /**
     * Null means not read yet; volatile so a value written on one thread is seen by readers on
     * others.
     */
    private static volatile Boolean networkAvailable;

    public static boolean isNetworkAvailable() {
        // Only the first call reads the system; later calls return the cached answer until the
        // next refresh, so it can be stale in between.
        if (networkAvailable == null) {
            setIsNetworkAvailable();
        }
        return networkAvailable;
    }

    /**
     * Re-reads the current state into the cache.
     */
    public static void setIsNetworkAvailable() {
        NetworkInfo info = getActiveInfo();
        // Before AppThread.init there is no info, so false is cached and stays until a later
        // refresh.
        networkAvailable = info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "ethernet", "2g", "3g", "4g", "5g", "none" without a connection, else "unknown".
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile connections are labelled by radio generation, e.g. an LTE subtype gives
                // "4g".
                return getMobileType(info.getSubtype());
            default:
                return "unknown";
        }
    }

    private static String getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Subtypes not listed, such as NETWORK_TYPE_UNKNOWN, give "unknown" rather than
            // "none", since a connection does exist.
            default:
                return "unknown";
        }
    }

    private static NetworkInfo getActiveInfo() {
        Context context = AppThread.getMainContext();
        // Without a context every check reports no connection instead of failing.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
