/*
 * Runs the pause panel's queued steps on the main looper: 1 creates the web proxy, 2 retries
 * showing and 3 builds the panel while ignoring any exception. Every message is dropped once the
 * controller is destroyed.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PausePopHandler extends Handler {
	final PausePopController owner;

	PausePopHandler(PausePopController owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		if (owner.destroyed) {
			return;
		}
		switch (message.what) {
		case 1:
			owner.createWebProxy();
			break;
		case 2:
			owner.retryShow();
			break;
		case 3:
			try {
				owner.show();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}
