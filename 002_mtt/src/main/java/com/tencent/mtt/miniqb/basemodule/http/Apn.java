/*
 * Answers each network question by fetching the active NetworkInfo anew through
 * getActiveNetworkInfo, which gives null without a stored context or when the lookup throws; every
 * query reads null as not connected. Wi-Fi and mobile are told apart by the network type, mobile
 * generations by the TelephonyManager subtype, and WAP by the APN name. getUploadApn chains these
 * checks in a fixed order for statistics, and getApnName turns an APN type into a short label.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current network, read from ConnectivityManager each time it is asked (after
 * setApplicationContext; before it every answer is "no network").
 */
public class Apn {

    /** APN types (getApnType / getApnTypeS). */
    public static final int APN_UNKNOWN = 0;
    public static final int APN_NET = 1;      // mobile data, direct
    public static final int APN_WAP = 2;      // mobile data through the operator's WAP gateway
    public static final int APN_WIFI = 3;

    /** Network classes sent with statistics (getUploadApn). */
    public static final int UPLOAD_NONE = 0;
    public static final int UPLOAD_WIFI = 1;
    public static final int UPLOAD_2G = 2;
    public static final int UPLOAD_3G = 3;
    public static final int UPLOAD_4G = 4;
    public static final int UPLOAD_OTHER = 5;

    private static Context sContext = null;

    public static void setApplicationContext(Context context) {
        if (context != null) {
            // Stores the application context when the given context has one and falls back to the
            // given context otherwise; a null argument is ignored and keeps the earlier value.
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            // no permission to read the network state
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while a network can be used (connected or connecting). */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // Both isAvailable and isConnectedOrConnecting must hold, so a network that is still
        // connecting counts as available here while isNetworkConnected reports false for it.
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    public static boolean isWifiMode() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // TelephonyManager.NETWORK_TYPE_* of a connected mobile network, or -1
    private static int getMobileSubtype() {
        NetworkInfo info = getActiveNetworkInfo();
        // Wi-Fi and any other non-mobile type give -1, which matches no case in the 2G, 3G or 4G
        // switches, so all three report false.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        return info.getSubtype();
    }

    public static boolean is2GMode() {
        switch (getMobileSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GMode() {
        switch (getMobileSubtype()) {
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
                return true;
            default:
                return false;
        }
    }

    /** 4G and the networks after it. */
    public static boolean is4GMode() {
        switch (getMobileSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GOr2GMode() {
        // True only for a connected mobile subtype listed in the 2G or 3G switch; 4G subtypes,
        // Wi-Fi and no connection give false.
        return is2GMode() || is3GMode();
    }

    public static int getApnType() {
        return getApnTypeS();
    }

    /**
     * APN_WIFI, APN_WAP (a mobile APN whose name ends in "wap"), APN_NET for other mobile data,
     * APN_UNKNOWN without a connection.
     */
    public static int getApnTypeS() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return APN_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APN_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String apnName = info.getExtraInfo();
            // The name is lowercased before the suffix test, so an APN named "Internet.WAP" counts
            // as WAP; a null name falls through to APN_NET.
            if (apnName != null && apnName.toLowerCase().endsWith("wap")) {
                return APN_WAP;
            }
            return APN_NET;
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, ends here just
        // like no connection.
        return APN_UNKNOWN;
    }

    public static String getApnName(int apnType) {
        // APN_UNKNOWN and any int that is not one of the three known types map to "unknown".
        switch (apnType) {
            case APN_WIFI:
                return "wifi";
            case APN_WAP:
                return "wap";
            case APN_NET:
                return "net";
            default:
                return "unknown";
        }
    }

    /** The network class for statistics, UPLOAD_*. */
    public static int getUploadApn() {
        if (!isNetworkConnected()) {
            return UPLOAD_NONE;
        }
        if (isWifiMode()) {
            return UPLOAD_WIFI;
        }
        if (is2GMode()) {
            return UPLOAD_2G;
        }
        if (is3GMode()) {
            return UPLOAD_3G;
        }
        if (is4GMode()) {
            return UPLOAD_4G;
        }
        // Wi-Fi is tested before the mobile generations, and those checks match only a connected
        // mobile network, so any other connected type, or a mobile subtype none of the switches
        // lists, ends at UPLOAD_OTHER.
        return UPLOAD_OTHER;
    }
}
