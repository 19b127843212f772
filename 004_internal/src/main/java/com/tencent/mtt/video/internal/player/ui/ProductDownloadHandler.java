package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;

class ProductDownloadHandler extends Handler {
	final VideoProductDownloadObject owner;

	ProductDownloadHandler(VideoProductDownloadObject owner) {
		this.owner = owner;
	}

	/**
	 * Every message refreshes the operation controller's state. Messages 0 and 1 also clear
	 * mIsClick.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (owner.mMyOpController != null) {
			owner.mMyOpController.refreshState();
		}
		if (msg.what == 0) {
			owner.mIsClick = false;
		} else if (msg.what == 1) {
			owner.mIsClick = false;
		}
	}
}
