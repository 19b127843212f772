/*
 * Tells whether the host app runs under one of two package names, and looks up another installed
 * package without letting PackageManager errors escape.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
	
	private static final String APP_QB = "com.tencent.mtt";
	private static final String APP_DEMO = "com.tencent.x5sdk.demo";
    private static final String APP_DEMO_TEST = "com.tencent.mtt.sdk.test";
    
	public static final String APP_QB_INSET = "com.android.browser";
	public static final String APP_QQ = "com.tencent.mobileqq";
	public static final String APP_QZONE = "com.qzone";
    public static final String APP_WX = "com.tencent.mm";
    

	/**
	 * Compares the application context's package name with APP_QB and APP_QB_INSET; a null context
	 * gives false.
	 */
	public static boolean isQBMode(Context context) {
		return context != null
		        && context.getApplicationContext().getPackageName() != null
		        && (TextUtils.equals(APP_QB, context.getApplicationContext().getPackageName()) || TextUtils
		                .equals(APP_QB_INSET, context.getApplicationContext().getPackageName()));
	}

	/**
	 * Returns null for a null context, an empty package name, or any lookup failure such as the
	 * package not being installed; flag is passed straight to PackageManager.getPackageInfo.
	 */
	public static PackageInfo getInstalledPKGInfo(String pkg,
			Context context, int flag) {
		PackageInfo packageInfo = null;
		if (context == null || TextUtils.isEmpty(pkg)) {
			return packageInfo;
		}
		PackageManager pkgManager = context.getPackageManager();
		try {
			packageInfo = pkgManager.getPackageInfo(pkg, flag);
		} catch (Exception e) {
		}
		
		return packageInfo;		
	}
	
	
}
