package com.tencent.mtt.video.internal.utils;

import android.os.Build;

public class ScreenUtils {

	public static int getSdkVersion() {
		return SdkUtils.getSdkVersion();
	}

	/** The build's display id, without spaces (the decoder plug-in matches it against its device list). */
	public static String getDisplayVersion() {
		String display = Build.DISPLAY;
		return display == null ? "" : display.replace(" ", "");
	}
}
