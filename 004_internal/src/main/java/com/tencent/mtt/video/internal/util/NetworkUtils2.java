package com.tencent.mtt.video.internal.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class NetworkUtils2 {

	/**
	 * The floating-window hint is needed where the app may not draw over other apps yet (Android
	 * 6 and later without the overlay permission).
	 */
	public static boolean shouldShowFloatWndHint(Context context) {
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;
		return !Settings.canDrawOverlays(context);
	}
}
