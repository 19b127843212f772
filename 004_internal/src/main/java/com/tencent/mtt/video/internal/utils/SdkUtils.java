/*
 * Returns the running platform's API level from Build.VERSION.SDK_INT.
 */
package com.tencent.mtt.video.internal.utils;

import android.os.Build;

public class SdkUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
