/*
 * Chooses the wup proxy address and keeps all selection state in static fields. A forced address
 * wins, then the address from TbsCommonConfig; only when both are empty is a fallback chain used,
 * and it advances each time getNextWupProxyAddress runs. getWupProxyAddress keeps returning the
 * chosen fallback from mCurrentWupAddress, so moving to the next candidate takes an explicit
 * getNextWupProxyAddress call. The class also holds the https host name verifier captured at class
 * load, checks whether the connected Wi-Fi network is open, and reads its SSID.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.ui.network.NetworkDataManager;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TbsBaseModuleShell;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {

    // 0)Dafault, 1)javaNet, 2)chromNet
    public static final int NETWORK_TYPE_DEFAULT = 0;
    public static final int NETWORK_TYPE_JAVANET = 1;
    public static final int NETWORK_TYPE_CHROMNET = 2;

    public static final int NETWORK_MODULE = 2; // 0 is default | 1 is javaNet |
                                                // 2 is chromNet
    public static final int NET_WORK_SERVER_TYPE_SOCKET = 2;

    public static final String WUP_PROXY_DOMAIN = "wup.service.example";
    public static final String PROXY_DOMAIN = "http://" + WUP_PROXY_DOMAIN + ":8080";

    public static final String[] BACK_UP_WUP_ADDRESS_LIST = {
            "http://203.0.113.1:8080", "http://203.0.113.2:8080", "http://203.0.113.3:8080"
    };

    /**
     * Index of the last backup handed out; -1 means none yet, so the first call returns entry 0.
     */
    public static int sBackupIndex = -1;

    // the process's default https host name verifier as it was when this class was loaded
    private static final HostnameVerifier sPlatformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private static final int mProxyIndex = 0;
    private static String mCurrentWupAddress = "";

    private static int mWupListIndex = -1;
    /**
     * Each of these flags lets its fallback step return a value only once; resetResolvedUseStatus
     * re-arms the resolved-address step.
     */
    private static boolean mProxyDomainUsed = false;
    private static boolean mResolvedWupAddressUsed = false;

    /*
     * 强制wup使用一个确定的地址
     */
    private static String mSetWupAddressByForce = "";

    public static HostnameVerifier getPlatformHostnameVerifier() {
        return sPlatformHostnameVerifier;
    }

    /**
     * Puts the platform's https host name verifier back as the process default, undoing one a
     * library or an earlier connection set in its place.
     */
    public static void restoreHttpsHostNameVerifier() {
        // Compares by reference, so any other verifier object installed as the default is
        // replaced.
        if (sPlatformHostnameVerifier != null
                && HttpsURLConnection.getDefaultHostnameVerifier() != sPlatformHostnameVerifier) {
            HttpsURLConnection.setDefaultHostnameVerifier(sPlatformHostnameVerifier);
        }
    }

    /**
     * A non-empty value overrides every other source in getWupProxyAddress; an empty or null value
     * restores normal selection.
     */
    public static void setWupAddressByForce(String addr) {
        mSetWupAddressByForce = addr;
    }

    /**
     * 获取wup 地址的入口
     */
    public static synchronized String getWupProxyAddress() {

        if (!TextUtils.isEmpty(mSetWupAddressByForce))
            return mSetWupAddressByForce;

        Context context = TbsBaseModuleShell.getCallerContext();
        String wupAddress = null;
        if (null != context) {
            wupAddress = TbsCommonConfig.getInstance(context).getWupProxyAddress();
        }

        if (wupAddress == null || wupAddress.equals("")) {
            // Runs only until the first fallback is chosen; later calls reuse mCurrentWupAddress
            // without advancing the chain.
            while (TextUtils.isEmpty(mCurrentWupAddress)) {
                getNextWupProxyAddress();
            }

            wupAddress = mCurrentWupAddress;
        }
        return wupAddress;
    }

    public static void setForceDirect(boolean isDirect) {

    }

    public static void onConnectivityChanged(int state) {

    }

    /**
     * 当前连接的WiFi是否无加密
     */
    public static boolean isOpenedWifiCheck(Context context) {
        // wifi is the value of Context.WIFI_SERVICE.
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if ((wifiInfo == null) || (TextUtils.isEmpty(wifiInfo.getBSSID())))
            return false;
        List<ScanResult> scanResults;
        try {
            scanResults = wifiManager.getScanResults();
            if (scanResults == null)
                return false;
        } catch (Exception e) {
            return false;
        }

        // Finds the scan entry for the connected access point by BSSID; if none matches, the
        // network is reported as not open.
        for (ScanResult scanResult : scanResults) {
            if ((scanResult != null) && (scanResult.BSSID.equals(wifiInfo.getBSSID())))
                return hasNoSecurity(scanResult);
        }
        return false;

    }

    /**
     * Open means the capabilities string names none of WEP, PSK or EAP: [WPA2-PSK-CCMP][ESS] is
     * secured and [ESS] is open.
     */
    private static boolean hasNoSecurity(ScanResult scanResult) {
        return (!scanResult.capabilities.contains("WEP")) && (!scanResult.capabilities.contains("PSK"))
                && (!scanResult.capabilities.contains("EAP"));
    }

    public static void showWifiLoginNotify(Context context) {

    }

    public static void dismissWifiLoginNotify(Context context) {

    }

    /**
     * 获取当前WiFi的SSID
     */
    public static String getCurrentSSID(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getSSID();
            }
        } catch (Exception e) {
        }
        // Reached when there is no connection info or the lookup throws.
        return "";
    }

    /**
     * Tries each source in order and records the first non-empty one in mCurrentWupAddress:
     * getFromWupList, the proxy domain once, the last resolved address once, each backup in turn,
     * and then PROXY_DOMAIN. From a fresh start the first call gives PROXY_DOMAIN, the next gives
     * the stored resolved address if there is one, then come the three backups, and after that
     * PROXY_DOMAIN on every call. When the config address is set, it is returned and
     * mCurrentWupAddress is left unchanged.
     */
    public static String getNextWupProxyAddress() {
        String wupAddress = null;
        Context context = TbsBaseModuleShell.getCallerContext();
        if (null != context)
            wupAddress = TbsCommonConfig.getInstance(context).getWupProxyAddress();

        if (wupAddress == null || wupAddress.equals("")) {

            wupAddress = getFromWupList();
            if (!TextUtils.isEmpty(wupAddress)) {
                mCurrentWupAddress = wupAddress;
            } else {

                wupAddress = getFromDomainProxy();
                if (!TextUtils.isEmpty(wupAddress)) {
                    mCurrentWupAddress = wupAddress;
                } else {
                    wupAddress = getResolvedIpAddress();
                    if (!TextUtils.isEmpty(wupAddress)) {
                        mCurrentWupAddress = wupAddress;
                    } else {
                        wupAddress = getBackupWupAddress();
                        if (!TextUtils.isEmpty(wupAddress)) {
                            mCurrentWupAddress = wupAddress;
                        } else {
                            mCurrentWupAddress = PROXY_DOMAIN;
                            wupAddress = PROXY_DOMAIN;
                        }
                    }
                }
            }

        }

        return wupAddress;
    }

    @SuppressWarnings("unused")
    public static void resetWupListIndex() {
        mWupListIndex = -1;
    }

    @SuppressWarnings("unused")
    private static String getFromWupList() {
        return null;
    }

    public static void resetResolvedUseStatus() {
        mResolvedWupAddressUsed = false;
    }

    private static String getFromDomainProxy() {
        String wupAddress = "";
        if (!mProxyDomainUsed) {
            mProxyDomainUsed = true;
            wupAddress = PROXY_DOMAIN;
        }
        return wupAddress;
    }

    private static String getResolvedIpAddress() {
        String wupAddress = "";
        if (!mResolvedWupAddressUsed) {
            mResolvedWupAddressUsed = true;

            PublicSettingManager sp = PublicSettingManager.getInstance(TbsBaseModuleShell.getCallerContext());
            // An empty stored value lets getNextWupProxyAddress move on to the backups in the same
            // call.
            wupAddress = sp.getLastResolvedWupAddress();

        }
        return wupAddress;
    }

    /***
     * 依次获取备用wup地址，用完后返回空串
     */
    public static synchronized String getBackupWupAddress() {

        // The index keeps growing past the end, so once the three backups are used every call
        // returns an empty string.
        sBackupIndex++;

        if (sBackupIndex >= BACK_UP_WUP_ADDRESS_LIST.length)
            return "";
        else
            return BACK_UP_WUP_ADDRESS_LIST[sBackupIndex];

    }

    public static ArrayList<String> getSocketServerList() {

        // Type 2 selects the socket servers in NetworkDataManager.
        return NetworkDataManager.getInstance().getServerList(NET_WORK_SERVER_TYPE_SOCKET);

    }
}
