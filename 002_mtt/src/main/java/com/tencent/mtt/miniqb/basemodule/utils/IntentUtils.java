/*
 * Starts the full browser app from this module, either with a download hand-over built by
 * createDownloadIntent or with the app's own launch intent. The hand-over intent is bound to the
 * browser package and carries the url plus optional download details as extras. Both paths add
 * FLAG_ACTIVITY_NEW_TASK and swallow start failures, so a missing app only means nothing happens.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class IntentUtils {

    /**
     * Extra names under which createDownloadIntent stores the download details for the receiving
     * app.
     */
    private static final String EXTRA_REFERER = "referer";
    private static final String EXTRA_COOKIE = "cookie";
    private static final String EXTRA_FILE_NAME = "fileName";
    private static final String EXTRA_MIME_TYPE = "mimeType";
    private static final String EXTRA_DOWNLOAD = "download";
    private static final String EXTRA_DOWNLOAD_SILENTLY = "downloadSilently";
    private static final String EXTRA_CHANNEL_ID = "ChannelID";
    private static final String EXTRA_POS_ID = "PosID";

    /**
     * Hands the url to the full browser app to download it there (with referer, cookie, file name
     * and type), and counts statKey when the app took it. Nothing happens when the app is not
     * installed or has no activity for it.
     */
    public static void openUrlAndDownloadInQQBrowserWithReport(Context context, boolean silently, String referer,
                                                               String url, String cookie, String fileName,
                                                               String mimeType, String statKey, String channelId,
                                                               String posId) {
        // A null context or empty url returns before any intent is built, so Uri.parse never gets
        // an empty address.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = createDownloadIntent(silently, url, referer, cookie, fileName, mimeType, channelId, posId);
        // Needed because the context may not be an activity, and starting an activity from such a
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Checked first so that a missing or unsupporting app returns quietly, without a stat
            // count.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start also returns before counting, so statKey counts only hand-overs the
            // system accepted.
            return;
        }
        // A null or empty statKey means no count.
        if (!TextUtils.isEmpty(statKey)) {
            TBSStatManager.getInstance().userBehaviorStatistics(statKey);
        }
    }

    /**
     * Opens the full browser app at its start screen; nothing happens when it is not installed.
     */
    public static void startQQBrowser(Context context) {
        if (context == null) {
            return;
        }
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(MttLoader.BROWSER_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    static Intent createDownloadIntent(boolean silently, String url, String referer, String cookie, String fileName,
                                       String mimeType, String channelId, String posId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Binding the package keeps the system from offering other apps for the url.
        intent.setPackage(MttLoader.BROWSER_PACKAGE);
        intent.putExtra(EXTRA_DOWNLOAD, true);
        intent.putExtra(EXTRA_DOWNLOAD_SILENTLY, silently);
        if (!TextUtils.isEmpty(referer)) {
            intent.putExtra(EXTRA_REFERER, referer);
        }
        if (!TextUtils.isEmpty(cookie)) {
            intent.putExtra(EXTRA_COOKIE, cookie);
        }
        if (!TextUtils.isEmpty(fileName)) {
            intent.putExtra(EXTRA_FILE_NAME, fileName);
        }
        if (!TextUtils.isEmpty(mimeType)) {
            intent.putExtra(EXTRA_MIME_TYPE, mimeType);
        }
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        }
        if (!TextUtils.isEmpty(posId)) {
            intent.putExtra(EXTRA_POS_ID, posId);
        }
        return intent;
    }
}
