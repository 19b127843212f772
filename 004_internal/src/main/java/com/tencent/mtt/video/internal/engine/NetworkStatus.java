/*
 * Each method reads the active network afresh, and the helpers each do their own read, so two
 * questions asked back to back can see different networks. A missing context, a missing
 * connectivity service and a refused permission all read as no connection.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's connection as the player sees it, read from ConnectivityManager at each call.
 * getNetworkType: 0 no connection, 1 mobile (metered, playback asks first), 2 wifi, 6 another
 * connection (ethernet and the like).
 */
public class NetworkStatus {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;
	public static final int TYPE_OTHER = 6;

	private static NetworkStatus sInstance;

	public static synchronized NetworkStatus getInstance() {
		if (sInstance == null)
			sInstance = new NetworkStatus();
		return sInstance;
	}

	NetworkInfo getActiveInfo() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		if (ctx == null)
			return null;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiNetwork() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isEthernet() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET;
	}

	public boolean isMobileNetwork() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean is4G() {
		NetworkInfo info = getActiveInfo();
		// Only the LTE subtype counts; any other mobile subtype, and every non-mobile connection,
		// gives false.
		return isMobileNetwork() && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	/** 1 to 3 for 2G, 3G and 4G mobile connections, 0 when not on a mobile connection. */
	public int getMobileGeneration() {
		NetworkInfo info = getActiveInfo();
		if (!isMobileNetwork())
			return 0;
		// Only the listed 2G subtypes give 1 and only LTE gives 3. Every other subtype, including
		// UMTS, HSPA and any subtype unknown here, falls to 2. For example, EDGE returns 1 and
		// HSPA returns 2.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 3;
		default:
			return 2;
		}
	}

	/**
	 * Mobile is tested before wifi, and any connection that is neither, such as ethernet, becomes
	 * TYPE_OTHER. For example, a connected ethernet link returns 6 and a disconnected device
	 * returns 0.
	 */
	public int getNetworkType() {
		if (!isConnected())
			return TYPE_NONE;
		if (isMobileNetwork())
			return TYPE_MOBILE;
		if (isWifiNetwork())
			return TYPE_WIFI;
		return TYPE_OTHER;
	}
}
