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
	 * MSG_REPLAY toggles play/pause, MSG_OPEN_URL opens the OpenUrlParams carried in obj, and
	 * MSG_SHOW_TOAST shows obj as text. MSG_OPEN_URL is dropped when there is no operation
	 * controller or obj is null. MSG_SHOW_TOAST requires obj to be a String.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == VideoProductOperationObject.MSG_REPLAY) {
			owner.mMyMediaController.togglePlayPause();
		} else if (msg.what == VideoProductOperationObject.MSG_OPEN_URL) {
			if (owner.mMyOpController != null && msg.obj != null) {
				VideoProductOperationObject.OpenUrlParams params = (VideoProductOperationObject.OpenUrlParams) msg.obj;
				owner.mMyOpController.onPanelEvent(params.url, params.openType,
						params.params);
			}
		} else if (msg.what == VideoProductOperationObject.MSG_SHOW_TOAST) {
			owner.mMyMediaController.makeText((String) msg.obj);
		}
	}
}
