/*
 * Classifies the device's active network from ConnectivityManager. Each public method fetches the
 * active NetworkInfo afresh and returns a default when there is none or it is not connected. It
 * then branches on Wi-Fi versus mobile. For a mobile link, getMobileClass maps the telephony
 * subtype to a generation label. Both isConnectedFast and getNetworkClass use that mapping, so
 * changing it changes both results.
 */
package com.jalmevan.appstore.nb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the active network of the device: its type (Wi-Fi or mobile), whether it is fast, and
 * the generation of a mobile network.
 */
public class Connectivity {

    /**
     * Returns null when there is no active network. Every caller checks for null before reading
     * the info.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Only a link that is already connected counts; a Wi-Fi link that is still connecting
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Wi-Fi counts as fast; a mobile network counts as fast from 3G on.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype is a TelephonyManager network type. For example, LTE maps to "4G" and
            // passes, while EDGE maps to "2G" and an unlisted subtype maps to "Unknown", and both
            // of those fail.
            String network_class = getMobileClass(info.getSubtype());
            return network_class.equals("3G") || network_class.equals("4G") || network_class.equals("5G");
        }
        // Any connection type other than Wi-Fi or mobile falls through to here and is not treated
        // as fast.
        return false;
    }

    /**
     * "WIFI" on Wi-Fi, "2G" to "5G" on a mobile network, "-" when not connected, "Unknown" else.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "-";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return getMobileClass(info.getSubtype());
        }
        return "Unknown";
    }

    /**
     * Groups the radio technologies by generation. Any subtype not listed here yields "Unknown",
     * which isConnectedFast treats as slow.
     */
    private static String getMobileClass(int network_type) {
        switch (network_type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }
}
