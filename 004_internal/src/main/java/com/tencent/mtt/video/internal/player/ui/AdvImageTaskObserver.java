/*
 * Turns a finished image download into a bitmap stored on the owning controller. It then posts
 * message 100 to the controller's handler, so the panel is changed on that handler's thread rather
 * than inside this callback.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.utils.BitmapUtils;
import com.tencent.mtt.video.internal.engine.ImageDownloadTask;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;

class AdvImageTaskObserver extends TaskObserverBase
{

	final BottomBarAdvController owner;

	AdvImageTaskObserver(BottomBarAdvController bottombaradvcontroller) {
		super();
		this.owner = bottombaradvcontroller;
	}

	public void onTaskCompleted(Task task) {
		if (task != null) {
			ImageDownloadTask iTask = (ImageDownloadTask) task;
			byte[] imageData = iTask.getImageData();
			// If decoding throws OutOfMemoryError, no message is sent and the bar keeps its
			// previous content.
			try {
				owner.advImage = BitmapUtils.getBitmaptemp(imageData);
				Message m = owner.imageHandler.obtainMessage(100);
				owner.imageHandler.sendMessage(m);
			} catch (OutOfMemoryError e) {
			}
		}
	}
}
