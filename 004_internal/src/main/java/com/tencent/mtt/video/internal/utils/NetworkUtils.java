/*
 * Answers connectivity questions from the NetworkStatus singleton; the Context arguments are not
 * used.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.NetworkStatus;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		return NetworkStatus.getInstance().isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkStatus.getInstance().isWifiNetwork();
	}

	public static boolean isEthernetConnected() {
		return NetworkStatus.getInstance().isEthernet();
	}
}
