/*
 * Reads screen size, density and size class from a Context's resources. Each method needs a
 * non-null Context.
 */
package com.tencent.mtt.video.internal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// A density of 0 or less falls back to DENSITY_DEFAULT.
		return dpi > 0 ? dpi : DisplayMetrics.DENSITY_DEFAULT;
	}

	public static boolean isTablet(Context context) {
		// Large and xlarge screen layouts both count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
