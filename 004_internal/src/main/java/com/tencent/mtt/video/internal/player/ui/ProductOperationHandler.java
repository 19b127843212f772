package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProductOperationHandler extends Handler {
	final VideoProductOperationObject owner;

	ProductOperationHandler(VideoProductOperationObject owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	/**
	 * Message 2 toggles play/pause, 0 opens the OpenUrlParams carried in obj, and 1 shows obj as
	 * text. Message 0 is dropped when there is no operation controller or obj is null. Message 1
	 * requires obj to be a String.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			owner.mMyMediaController.togglePlayPause();
		} else if (msg.what == 0) {
			if (owner.mMyOpController != null && msg.obj != null) {
				VideoProductOperationObject.OpenUrlParams params = (VideoProductOperationObject.OpenUrlParams) msg.obj;
				owner.mMyOpController.onPanelEvent(params.url, params.openType,
						params.params);
			}
		} else if (msg.what == 1) {
			owner.mMyMediaController.makeText((String) msg.obj);
		}
	}
}
