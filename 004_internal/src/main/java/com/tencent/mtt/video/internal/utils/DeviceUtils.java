/*
 * Device facts for the player: SDK level through SdkUtils, screen size from the Context's
 * resources, model and ROM strings from Build, and a low-end check through the ActivityManager of
 * VideoManager's application context.
 */
package com.tencent.mtt.video.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.mtt.video.internal.engine.VideoManager;

public class DeviceUtils {

	public static int getSdkInt() {
		return SdkUtils.getSdkVersion();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** The ROM's name: the build's display id and its incremental version. */
	public static String getRomName() {
		// A null DISPLAY becomes empty, so "ABC" and "123" give "ABC_123", and a missing DISPLAY
		// with "123" gives "_123".
		return (Build.DISPLAY == null ? "" : Build.DISPLAY) + "_" + Build.VERSION.INCREMENTAL;
	}

	/** A device the system calls low-RAM, or with less than 1 GiB of memory. */
	public static boolean isLowEndDevice() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		// With no context or no ActivityManager, the device is not treated as low-end.
		if (ctx == null)
			return false;
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		if (am.isLowRamDevice())
			return true;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// A totalMem of 0 is treated as unknown, not low. The threshold is 1073741824 bytes.
		return mi.totalMem > 0 && mi.totalMem < 1024L * 1024L * 1024L;
	}
}
