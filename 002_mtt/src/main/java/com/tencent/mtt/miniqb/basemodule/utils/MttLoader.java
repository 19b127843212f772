package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * What the installed full browser app (package com.tencent.mtt) can take, asked of the package
 * manager. Without that app every answer is false.
 */
public class MttLoader {

    public static final String BROWSER_PACKAGE = "com.tencent.mtt";
    private static final String DOWNLOAD_PROVIDER_AUTHORITY = "com.tencent.downloadprovider.QBDownloadProvider";

    public static boolean isBrowserInstalled(Context context) {
        return PackageUtils.getInstalledPKGInfo(BROWSER_PACKAGE, context, 0) != null;
    }

    /**
     * True when the browser app holds the download provider that download tasks are handed to.
     */
    public static boolean isSupportingDownloadDataSend(Context context) {
        if (!isBrowserInstalled(context)) {
            return false;
        }
        try {
            ProviderInfo provider = context.getPackageManager().resolveContentProvider(DOWNLOAD_PROVIDER_AUTHORITY, 0);
            return provider != null && BROWSER_PACKAGE.equals(provider.packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the browser app has an activity for the download hand-over that
     * IntentUtils.openUrlAndDownloadInQQBrowserWithReport sends (a web url with its referer).
     */
    public static boolean isSupportingDownloadRefer(Context context) {
        if (!isBrowserInstalled(context)) {
            return false;
        }
        try {
            Intent intent = IntentUtils.createDownloadIntent(false, "http://", "http://", null, null, null, null, null);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
