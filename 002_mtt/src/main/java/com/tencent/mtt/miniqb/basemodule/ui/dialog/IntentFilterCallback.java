/*
 * Declares the callbacks a dialog host implements: starting, pausing and resuming a download,
 * reporting its state and resulting file, sending a resolved intent, and dismissal.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;

import java.io.File;

public interface IntentFilterCallback {

     boolean isDownloadIntercept();
     void onStartDownload(String url , QBDownloadListener downloadListener);
     void onPauseDownload();
     void onResumeDownload();
     /**
      * resolveInfo identifies the activity chosen for the intent; silence is passed through as
      * given.
      */
     void onSendingIntent(Intent intent , ResolveInfo resolveInfo, boolean silence);
     void onDialogDismissed();

     boolean isDownloadStarted();

     boolean isDownloadingPaused();

     File getDownloadedPackage();
}
