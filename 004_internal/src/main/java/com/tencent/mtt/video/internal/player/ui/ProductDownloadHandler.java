/*
 * The Handler is built without a Looper, so it runs on the looper of the thread that constructs
 * it. It passes download messages back into the shared fields mMyOpController and mIsClick of
 * VideoProductDownloadObject.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;

class ProductDownloadHandler extends Handler {
	final VideoProductDownloadObject owner;

	ProductDownloadHandler(VideoProductDownloadObject owner) {
		this.owner = owner;
	}

	/**
	 * Every message refreshes the operation controller's state. MSG_ADD_DOWNLOAD_TASK and
	 * MSG_INSTALL_DOWNLOAD_TASK also clear mIsClick.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (owner.mMyOpController != null) {
			owner.mMyOpController.refreshState();
		}
		if (msg.what == VideoProductDownloadObject.MSG_ADD_DOWNLOAD_TASK) {
			owner.mIsClick = false;
		} else if (msg.what == VideoProductDownloadObject.MSG_INSTALL_DOWNLOAD_TASK) {
			owner.mIsClick = false;
		}
	}
}
