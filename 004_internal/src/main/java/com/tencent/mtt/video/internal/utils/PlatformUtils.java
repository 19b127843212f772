package com.tencent.mtt.video.internal.utils;

import android.content.Context;

public class PlatformUtils {

	static final String FULL_BROWSER_PACKAGE = "com.tencent.mtt";

	/** True when the engine runs inside the standalone full browser app. */
	public static boolean isStandaloneBrowser(Context context) {
		return context != null && FULL_BROWSER_PACKAGE.equals(context.getPackageName());
	}
}
