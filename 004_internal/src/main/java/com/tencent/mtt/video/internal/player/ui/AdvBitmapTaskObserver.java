/*
 * Receives the finished icon download, decodes its bytes into the controller's icon, and posts
 * message 102 so the banner is updated on the handler's thread.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.utils.BitmapUtils;
import com.tencent.mtt.video.internal.engine.DownloadTask;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;

class AdvBitmapTaskObserver extends TaskObserverBase {
    final AdvBannerController owner;

    AdvBitmapTaskObserver(AdvBannerController advbannercontroller) {
        owner = advbannercontroller;
    }

    public void onTaskCompleted(Task task) {
        if (task == null)
            return;
        byte[] binCon = ((DownloadTask) task)
                .getData();
        try {
            owner.icon = BitmapUtils.getBitmaptemp(binCon);
            Message msg = owner.uiHandler.obtainMessage(102);
            owner.uiHandler.sendMessage(msg);
        } catch (OutOfMemoryError e) {
            return;
        }
    }
}
