package com.tencent.mtt.video.internal.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mtt.video.internal.engine.NetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * Questions about the host app and the full browser app (package com.tencent.mtt): whether it is
 * installed, and opening a URL in it.
 */
public class AppUtils {

	static final String FULL_BROWSER_PACKAGE = "com.tencent.mtt";

	public static String getHostPackageName() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		return ctx == null ? "" : ctx.getPackageName();
	}

	public static PackageInfo getPackageInfo(String pkg, Context context, int flags) {
		if (context == null || pkg == null)
			return null;
		try {
			return context.getPackageManager().getPackageInfo(pkg, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static boolean isBrowserInstalled(Context context) {
		return getPackageInfo(FULL_BROWSER_PACKAGE, context, 0) != null;
	}

	public static boolean isQbInstalled(Context context) {
		return isBrowserInstalled(context);
	}

	/** Ads may give their own app id; without one the default id is used. */
	public static boolean isDefaultAppIdEnabled() {
		return true;
	}

	public static boolean isWifiActive(Context context) {
		return NetworkStatus.getInstance().isWifiNetwork();
	}

	/** The full-browser download link carries the channel id when the host is not that browser. */
	public static boolean needsChannelId() {
		return !PlatformUtils.isStandaloneBrowser(VideoManager.getInstance().getApplicationContext());
	}

	public static boolean openInBrowser(String url, Context context, String from) {
		return openUrlInQb(context, url, from, null);
	}

	public static boolean openUrlInQb(String url, Context context, String from) {
		return openUrlInQb(context, url, from, null);
	}

	/** Starts the full browser app on url; false when it is not installed or refuses. */
	public static boolean openUrlInQb(Context context, String url, String from, Bundle extras) {
		if (context == null || url == null || !isBrowserInstalled(context))
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(FULL_BROWSER_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromWhere", from);
		if (extras != null)
			intent.putExtras(extras);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
