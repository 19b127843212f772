/*
 * Turns download requests into named actions on the video controller, packing their arguments into
 * a Bundle. Cancel, install and query send only the download id, whose stored type depends on
 * AppUtils.useStringDownloadId. Add sends the task name, the url and an optional app id. Each
 * method returns whatever invokeAction returns.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.video.internal.player.ui.VideoMediaController;
import com.tencent.mtt.video.internal.util.AppUtils;

public class DownloadTaskHelper {
    public static Object cancelDownloadTask(VideoMediaController params, long downloadId) {
        Bundle extras = new Bundle();
        putDownloadId(downloadId, extras);
        return params.invokeAction("cancelDownloadTask", extras);
    }

    public static Object addDownloadTask(VideoMediaController controller, String url, String title, String appId) {
        Bundle extras = new Bundle();
        extras.putString("task_name", title);
        extras.putString("task_url", url);
        // An empty or null appId is left out of the bundle rather than stored.
        if (!TextUtils.isEmpty(appId)) {
            extras.putString("appid", appId);
        }
        return controller.invokeAction("addDownloadTask", extras);
    }

    private static void putDownloadId(long downloadId, Bundle extras) {
        // The same key holds either a decimal string or a long, so the receiver has to read the
        // matching type.
        if (AppUtils.useStringDownloadId()) {
            extras.putString("download_id", downloadId + "");
        } else {
            extras.putLong("download_id", downloadId);
        }
    }

    public static Object installDownloadTask(VideoMediaController params, long downloadId) {
        Bundle extras = new Bundle();
        putDownloadId(downloadId, extras);
        return params.invokeAction("installDownloadTask", extras);
    }

    public static Object queryDownloadTask(VideoMediaController controller, long taskId) {
        Bundle extras = new Bundle();
        putDownloadId(taskId, extras);
        return controller.invokeAction("queryDownloadTask", extras);
    }
}
